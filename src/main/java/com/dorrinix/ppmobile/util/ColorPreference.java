/*
 * Keeps its summary in step with the stored colour. It registers as a shared-preference listener
 * when attached, and onSetInitialValue runs the same handler. This sets the summary at start and
 * after any write to its key, including the one from its own dialog. The names and colours arrays
 * are matched by index, so they must share length and order.
 */
package com.dorrinix.ppmobile.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

import com.dorrinix.ppmobile.R;

import java.util.Locale;

/**
 * A preference that stores a colour as an int, chosen by name from the marker colours in a dialog
 * and shown by name as its summary. A reset that removes the key shows android:defaultValue again.
 */
public class ColorPreference extends Preference implements DialogInterface.OnClickListener,
        SharedPreferences.OnSharedPreferenceChangeListener {

    public final String[] mNames;
    public final int[] mColors;
    public int mDefault;

    public ColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mNames = context.getResources().getStringArray(R.array.marker_color_names);
        mColors = context.getResources().getIntArray(R.array.marker_color_values);
    }

    @Override
    public Object onGetDefaultValue(TypedArray a, int index) {
        // Called only when the XML gives a default; otherwise mDefault stays 0, which the handler
        // then uses for a missing key.
        mDefault = a.getColor(index, 0);
        return mDefault;
    }

    @Override
    public void onAttachedToHierarchy(PreferenceManager preferenceManager) {
        super.onAttachedToHierarchy(preferenceManager);
        getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // Neither argument is used and the default is never persisted; only the summary is
        // refreshed.
        onSharedPreferenceChanged(getSharedPreferences(), getKey());
    }

    @Override
    public void onClick() {
        new AlertDialog.Builder(getContext()).setTitle(getTitle()).setItems(mNames, this)
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A change listener that returns false vetoes the write, and the summary stays as it was.
        if (callChangeListener(mColors[which])) {
            persistInt(mColors[which]);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if (getKey().equals(key)) {
            int value = getPersistedInt(mDefault);
            // Fallback when no named colour matches. The alpha is dropped, so 0xFF336699 shows as
            // #336699.
            String name = String.format(Locale.US, "#%06X", value & 0xFFFFFF);
            // There is no break, so if a colour is listed twice the last name wins.
            for (int i = 0; i < mColors.length; i++) {
                if (mColors[i] == value) {
                    name = mNames[i];
                }
            }
            setSummary(name);
        }
    }
}
