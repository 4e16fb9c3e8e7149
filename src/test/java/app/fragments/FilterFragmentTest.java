/*
 * Drives the filters screen under Robolectric, saving and then clearing filters and checking the
 * filter file, the enabled flag and the widgets.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.dorrinix.ppmobile.R;
import com.dorrinix.ppmobile.ui.FiltersActivity;
import com.dorrinix.ppmobile.util.FilterModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FilterFragmentTest {
	private final Context context = RuntimeEnvironment.getApplication();

	private static FilterFragment open() {
		// setup runs the activity up to resumed, so the fragment exists and its views are bound.
		return (FilterFragment) Robolectric.buildActivity(FiltersActivity.class).setup().get()
				.getSupportFragmentManager().findFragmentById(R.id.locations_container);
	}

	private boolean enabled() {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_filters_enabled", false);
	}

	@Test
	public void saveWritesTheFiltersAndTurnsThemOnAndClearTurnsThemOff() {
		FilterFragment screen = open();
		// Slider positions are steps: 12 is saved as 24000, so each step is 2000 as these asserts
		// show.
		screen.altMax.setProgress(10);
		// A minimum above the maximum takes the maximum along.
		screen.altMin.setProgress(12);
		screen.mil.setChecked(true);
		screen.milVal.setSelection(1);
		screen.view.findViewById(R.id.filter_save).performClick();

		// Saving writes the file, sets pref_filters_enabled and finishes the activity, as the next
		// asserts show.
		FilterModel saved = FilterModel.getFiltersFromFile(context);
		assertEquals(24000, saved.getAltMin());
		assertEquals(24000, saved.getAltMax());
		assertTrue(saved.getMil());
		assertEquals(1, saved.getMilVal());
		assertTrue(enabled());
		assertTrue(screen.getActivity().isFinishing());

		// A fresh screen reads the saved file, so the pushed-along maximum comes back as 12.
		screen = open();
		assertEquals(12, screen.altMax.getProgress());
		assertEquals(1, screen.milVal.getSelectedItemPosition());
		screen.view.findViewById(R.id.filter_clear).performClick();
		// Clearing removes the saved filters, so reading the file gives null.
		assertNull(FilterModel.getFiltersFromFile(context));
		assertFalse(enabled());
		// After clearing, the maximum slider goes back to the top of its range.
		assertEquals(FilterModel.ALT_MAX / FilterModel.ALT_SCL, screen.altMax.getProgress());
		assertFalse(screen.mil.isChecked());
	}
}
