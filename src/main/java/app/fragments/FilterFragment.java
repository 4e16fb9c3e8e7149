/*
 * Builds the filter screen, fills it from the saved model or a fresh default, and copies it back
 * into that model on save. Seek bars and spinners hold positions, not values: a seek bar position
 * is the value divided by its scale, and a spinner position is the value minus its minimum. show
 * and onClick apply these two conversions in opposite directions. Widget lookups go through the
 * view field, so onCreateView must inflate before calling seekBar, selector or numbers.
 */
package app.fragments;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorrinix.ppmobile.R;
import com.dorrinix.ppmobile.util.FilterModel;

import java.util.ArrayList;

/**
 * Edits the saved FilterModel: altitude and speed ranges on seek bars in steps of their scale,
 * each flag with its value. Save writes the file and turns pref_filters_enabled on, which the map,
 * table and sky view read; clear deletes the file and turns it off.
 */
public class FilterFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	/**
	 * Loaded once per view creation; save writes the widgets into this same object before it is
	 * stored.
	 */
	public FilterModel filters;
	public View view;
	public SeekBar altMin, altMax, spdMin, spdMax;
	public TextView altText, spdText;
	public CheckBox inter, mlat, mil, glid, squawk, rep, tag, sh;
	public Spinner interVal, mlatVal, milVal, glidVal, squawkVal, repVal, tagVal;
	public EditText shVal;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.filter_fragment, container, false);
		altText = (TextView) view.findViewById(R.id.filter_alt_text);
		spdText = (TextView) view.findViewById(R.id.filter_spd_text);
		// The bar range is the value range in scale steps, truncated: a maximum of 60000 with a
		// scale of 1000 gives positions 0 to 60.
		altMin = seekBar(R.id.filter_alt_min, FilterModel.ALT_MAX / FilterModel.ALT_SCL);
		altMax = seekBar(R.id.filter_alt_max, FilterModel.ALT_MAX / FilterModel.ALT_SCL);
		spdMin = seekBar(R.id.filter_spd_min, FilterModel.SPD_MAX / FilterModel.SPD_SCL);
		spdMax = seekBar(R.id.filter_spd_max, FilterModel.SPD_MAX / FilterModel.SPD_SCL);
		inter = (CheckBox) view.findViewById(R.id.filter_inter);
		mlat = (CheckBox) view.findViewById(R.id.filter_mlat);
		mil = (CheckBox) view.findViewById(R.id.filter_mil);
		glid = (CheckBox) view.findViewById(R.id.filter_glid);
		squawk = (CheckBox) view.findViewById(R.id.filter_squawk);
		rep = (CheckBox) view.findViewById(R.id.filter_rep);
		tag = (CheckBox) view.findViewById(R.id.filter_tag);
		sh = (CheckBox) view.findViewById(R.id.filter_sh);
		interVal = selector(R.id.filter_inter_val);
		mlatVal = selector(R.id.filter_mlat_val);
		milVal = selector(R.id.filter_mil_val);
		glidVal = selector(R.id.filter_glid_val);
		// Each of these spinners lists every integer from its minimum to its maximum, so a saved
		// value must lie in that range for its position to exist.
		squawkVal = numbers(R.id.filter_squawk_val, FilterModel.SQAWK_MIN, FilterModel.SQUAWK_MAX);
		repVal = numbers(R.id.filter_rep_val, FilterModel.REP_MIN, FilterModel.REP_MAX);
		tagVal = numbers(R.id.filter_tag_val, FilterModel.TAG_MIN, FilterModel.TAG_MAX);
		shVal = (EditText) view.findViewById(R.id.filter_sh_val);
		view.findViewById(R.id.filter_save).setOnClickListener(this);
		view.findViewById(R.id.filter_clear).setOnClickListener(this);

		// A null result falls back to new FilterModel(), whose defaults then fill the widgets.
		filters = FilterModel.getFiltersFromFile(getActivity());
		if (filters == null) {
			filters = new FilterModel();
		}
		show();
		return view;
	}

	public SeekBar seekBar(int id, int max) {
		SeekBar bar = (SeekBar) view.findViewById(id);
		bar.setMax(max);
		bar.setOnSeekBarChangeListener(this);
		return bar;
	}

	/** Positions are the selector values SEL_MIN to SEL_MAX. */
	public Spinner selector(int id) {
		Spinner spinner = (Spinner) view.findViewById(id);
		spinner.setAdapter(ArrayAdapter.createFromResource(getActivity(), R.array.filter_sel_entries,
				android.R.layout.simple_spinner_dropdown_item));
		return spinner;
	}

	/** Position 0 is min. */
	public Spinner numbers(int id, int min, int max) {
		ArrayList<Integer> values = new ArrayList<>();
		// Inclusive bounds: min 0 and max 7 give eight entries, and position p stands for p + min.
		for (int i = min; i <= max; i++) {
			values.add(i);
		}
		Spinner spinner = (Spinner) view.findViewById(id);
		spinner.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, values));
		return spinner;
	}

	/** Min first: the seek bar listener keeps each minimum at or below its maximum. */
	public void show() {
		// Division truncates, so a value between steps is shown one step down: 1250 with scale 500
		// shows position 2, and a later save stores 1000.
		altMin.setProgress(filters.getAltMin() / FilterModel.ALT_SCL);
		altMax.setProgress(filters.getAltMax() / FilterModel.ALT_SCL);
		spdMin.setProgress(filters.getSpdMin() / FilterModel.SPD_SCL);
		spdMax.setProgress(filters.getSpdMax() / FilterModel.SPD_SCL);
		inter.setChecked(filters.getInter());
		// Position is value minus SEL_MIN, the inverse of the addition in onClick.
		interVal.setSelection(filters.getInterVal() - FilterModel.SEL_MIN);
		mlat.setChecked(filters.getMlat());
		mlatVal.setSelection(filters.getMlatVal() - FilterModel.SEL_MIN);
		mil.setChecked(filters.getMil());
		milVal.setSelection(filters.getMilVal() - FilterModel.SEL_MIN);
		glid.setChecked(filters.getGlid());
		glidVal.setSelection(filters.getGlidVal() - FilterModel.SEL_MIN);
		squawk.setChecked(filters.getSquawk());
		squawkVal.setSelection(filters.getSquawkVal() - FilterModel.SQAWK_MIN);
		rep.setChecked(filters.getRep());
		repVal.setSelection(filters.getRepVal() - FilterModel.REP_MIN);
		tag.setChecked(filters.getTag());
		tagVal.setSelection(filters.getTagVal() - FilterModel.TAG_MIN);
		sh.setChecked(filters.getSh());
		shVal.setText(filters.getShVal());
		showRanges();
	}

	public void showRanges() {
		// The labels scale the current positions back to values, so they show what save would
		// store.
		altText.setText(getString(R.string.filter_alt, altMin.getProgress() * FilterModel.ALT_SCL, altMax.getProgress() * FilterModel.ALT_SCL));
		spdText.setText(getString(R.string.filter_spd, spdMin.getProgress() * FilterModel.SPD_SCL, spdMax.getProgress() * FilterModel.SPD_SCL));
	}

	@Override
	public void onClick(View v) {
		// Save reads each widget through the inverse conversions, writes the file, sets the flag
		// and finishes the activity, so the fragment must be attached.
		if (v.getId() == R.id.filter_save) {
			filters.setAlt(altMin.getProgress() * FilterModel.ALT_SCL, altMax.getProgress() * FilterModel.ALT_SCL);
			filters.setSpd(spdMin.getProgress() * FilterModel.SPD_SCL, spdMax.getProgress() * FilterModel.SPD_SCL);
			filters.setInter(inter.isChecked(), interVal.getSelectedItemPosition() + FilterModel.SEL_MIN);
			filters.setMlat(mlat.isChecked(), mlatVal.getSelectedItemPosition() + FilterModel.SEL_MIN);
			filters.setMil(mil.isChecked(), milVal.getSelectedItemPosition() + FilterModel.SEL_MIN);
			filters.setGlid(glid.isChecked(), glidVal.getSelectedItemPosition() + FilterModel.SEL_MIN);
			filters.setSquawk(squawk.isChecked(), squawkVal.getSelectedItemPosition() + FilterModel.SQAWK_MIN);
			filters.setRep(rep.isChecked(), repVal.getSelectedItemPosition() + FilterModel.REP_MIN);
			filters.setTag(tag.isChecked(), tagVal.getSelectedItemPosition() + FilterModel.TAG_MIN);
			filters.setSh(sh.isChecked(), shVal.getText().toString());
			FilterModel.setFiltersToFile(getActivity(), filters);
			setFiltersEnabled(true);
			getActivity().finish();
		} else if (v.getId() == R.id.filter_clear) {
			// Clear removes the file, resets the in-memory model with clearVals and redraws the
			// widgets from it; unlike save, the screen stays open.
			FilterModel.clearFiltersFile(getActivity());
			filters.clearVals();
			show();
			setFiltersEnabled(false);
		}
	}

	public void setFiltersEnabled(boolean enabled) {
		// apply() updates the in-memory preferences at once and writes to disk in the background.
		PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
				.putBoolean("pref_filters_enabled", enabled).apply();
	}

	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		// Moving a bar past its partner drags the partner along. The partner's setProgress calls
		// this method again, but its own condition is then false, so it stops there: altMin moved
		// to 30 while altMax is 20 sets altMax to 30.
		if (bar == altMin && progress > altMax.getProgress()) {
			altMax.setProgress(progress);
		} else if (bar == altMax && progress < altMin.getProgress()) {
			altMin.setProgress(progress);
		} else if (bar == spdMin && progress > spdMax.getProgress()) {
			spdMax.setProgress(progress);
		} else if (bar == spdMax && progress < spdMin.getProgress()) {
			spdMin.setProgress(progress);
		}
		// Runs for programmatic changes too, so show and the partner updates above refresh the
		// labels.
		showRanges();
	}

	@Override
	public void onStartTrackingTouch(SeekBar bar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar bar) {
	}
}
