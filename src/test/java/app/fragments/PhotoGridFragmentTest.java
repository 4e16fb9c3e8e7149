/*
 * Drives ImageGridActivity under Robolectric with registration and ICAO extras, and checks the
 * PhotoGridFragment it hosts against a PhotoSite. The tests pump the site with runTasks and close
 * it after each test. open builds and sets up the activity, runs the site's pending tasks, then
 * finds the fragment by its tag. clicked presses a button and returns the data of the VIEW intent
 * that followed. One test covers a two-photo grid, its credit caption, opening a photo with a tap
 * and clearing the thumbnail cache; the other covers the empty layout and its four searches.
 */
package app.fragments;

import static com.dorrinix.ppmobile.ui.PhotoSite.PHOTO2;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dorrinix.ppmobile.R;
import com.dorrinix.ppmobile.ui.ImageGridActivity;
import com.dorrinix.ppmobile.ui.PhotoSite;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PhotoGridFragmentTest {
	final Application app = RuntimeEnvironment.getApplication();
	final PhotoSite site = new PhotoSite();
	ImageGridActivity activity;

	public PhotoGridFragmentTest() throws Exception {
	}

	@After
	public void tearDown() {
		// Releases the PhotoSite that belongs to this test instance once the test has run.
		site.close();
	}

	PhotoGridFragment open(String reg, String icao) {
		Intent intent = new Intent(app, ImageGridActivity.class).putExtra("BUNDLE_REG", reg).putExtra("BUNDLE_ICAO", icao);
		activity = Robolectric.buildActivity(ImageGridActivity.class, intent).setup().get();
		// Runs the site's queued work after setup so the fragment holds the site's answer before
		// the caller inspects it.
		site.runTasks();
		// Gives null if no fragment carries the tag "ImageGridActivity".
		return (PhotoGridFragment) activity.getSupportFragmentManager().findFragmentByTag("ImageGridActivity");
	}

	String clicked(PhotoGridFragment f, int button) {
		f.getView().findViewById(button).performClick();
		// getNextStartedActivity takes the recorded intent off Robolectric's queue, so each call
		// reads only the activity started by this click.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}

	@Test
	public void gridShowsTheThumbnailsWithCreditsAndATapOpensOne() {
		PhotoGridFragment f = open("G-ABCD", "43C123");
		assertEquals(View.GONE, f.progressBar.getVisibility());
		assertEquals(2, f.gridView.getAdapter().getCount());
		View cell = f.gridView.getAdapter().getView(1, null, f.gridView);
		// Binding the cell can queue more work for the site, so its tasks are run again before the
		// caption and image are checked.
		site.runTasks();
		assertEquals("© Joe Bloggs", ((TextView) cell.findViewById(R.id.txtCaption)).getText().toString());
		assertTrue(PhotoSite.shown(cell.findViewById(R.id.imgPhoto)));

		f.gridView.performItemClick(cell, 1, 1);
		assertEquals(PHOTO2, shadowOf(app).getNextStartedActivity().getDataString());

		File thumbs = new File(app.getCacheDir(), "thumbs");
		// One cached file per loaded thumbnail gives two here; the clear_cache menu item must
		// empty the folder and show its toast.
		assertEquals(2, thumbs.list().length);
		shadowOf(activity).clickMenuItem(R.id.clear_cache);
		assertEquals(0, thumbs.list().length);
		assertEquals(app.getString(R.string.clear_cache_complete_toast), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noPhotosOffersFourSearches() {
		PhotoGridFragment f = open("N1", "E48001");
		assertEquals(View.VISIBLE, f.noDataLayout.getVisibility());
		assertEquals(View.GONE, f.gridView.getVisibility());
		assertEquals("http://www.airliners.net/search/photo.search?regsearch=N1", clicked(f, R.id.grid_btn_airliners));
		assertEquals("https://m.planespotters.net/photos/reg/N1", clicked(f, R.id.grid_btn_planespotters));
		assertEquals("https://www.google.com/search?tbm=isch&q=N1", clicked(f, R.id.grid_btn_google));
		assertEquals("https://www.flickr.com/search/?q=N1", clicked(f, R.id.grid_btn_flickr));

		// Without a registration the searches ask for the ICAO address.
		f = open(null, "E48001");
		assertEquals(View.VISIBLE, f.noDataLayout.getVisibility());
		assertEquals("https://www.google.com/search?tbm=isch&q=ICAO E48001", clicked(f, R.id.grid_btn_google));
	}
}
