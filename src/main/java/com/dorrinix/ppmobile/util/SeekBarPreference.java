/*
 * A preference that keeps an int chosen on a seek bar in its widget layout, and commits the value
 * only when the finger lifts.
 */
package com.dorrinix.ppmobile.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import com.dorrinix.ppmobile.R;

/**
 * A preference that stores an int from 0 to android:max (100 if not given), chosen on a seek bar
 * and shown as its summary.
 */
public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {

    public final int mMax;
    public int mValue;

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The maximum comes from the android:max attribute in the preference XML.
        mMax = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max", 100);
        setWidgetLayoutResource(R.layout.seekbar_preference);
    }

    @Override
    public Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, 0);
    }

    @Override
    public void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // When restoring, mValue is still 0 at this point, so that is the fallback if nothing has
        // been persisted.
        setValue(restorePersistedValue ? getPersistedInt(mValue) : (Integer) defaultValue);
    }

    public void setValue(int value) {
        mValue = value;
        // Each set both persists the value and refreshes the summary, so storage and display stay
        // in step.
        persistInt(value);
        setSummary(Integer.toString(value));
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);
        SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekbar);
        seekBar.setMax(mMax);
        // The max and position are applied again on every bind, because the view may be recycled.
        seekBar.setProgress(mValue);
        seekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (callChangeListener(seekBar.getProgress())) {
            // Saved only when a change listener accepts it; a rejected value leaves the stored one
            // unchanged.
            setValue(seekBar.getProgress());
        }
    }
}
