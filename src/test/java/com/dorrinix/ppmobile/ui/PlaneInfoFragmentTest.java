/*
 * Tests the plane detail fragment by inserting rows straight into PlaneProvider, opening
 * PlaneInfoActivity with an ICAO code and a registration, and reading the fragment's views, mostly
 * as strings joined by bars. A PhotoSite is built with each test instance, so its page and task
 * queue exist before any activity starts. open drains those tasks so lookups and photos have
 * finished before assertions, and tearDown stops the site's server. The landscape qualifier swaps
 * the single captioned photo for a photo list.
 */
package com.dorrinix.ppmobile.ui;

import static com.dorrinix.ppmobile.ui.PhotoSite.PHOTO2;
import static com.dorrinix.ppmobile.ui.PhotoSite.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.dorrinix.ppmobile.R;
import com.dorrinix.ppmobile.provider.PlaneProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PlaneInfoFragmentTest {
	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Field initialisers run in the constructor, which is why it declares the exception PhotoSite
	 * can throw.
	 */
	final PhotoSite site = new PhotoSite();

	public PlaneInfoFragmentTest() throws Exception {
	}

	@After
	public void tearDown() {
		site.close();
	}

	void insert(String icao, String flight, String reg, String type, String route, int origin, String sharers) {
		ContentValues v = new ContentValues();
		v.put("icao", icao);
		// The same address parsed as hexadecimal; for example 43C123 becomes 4440355.
		v.put("icaoint", Integer.parseInt(icao, 16));
		v.put("flightno", flight);
		v.put("registration", reg);
		v.put("type", type);
		v.put("route", route);
		v.put("origin", origin);
		v.put("sharers", sharers);
		v.put("latitude", 50.24);
		v.put("longitude", 1.04);
		v.put("altitude", 35000.0);
		v.put("heading", 123.5);
		v.put("speed", 450.0);
		v.put("vspeed", -640);
		// A squawk of 7 is shown zero-padded as 0007.
		v.put("squawk", 7);
		// Seconds since midnight, so 47655 is shown as 13:14:15U.
		v.put("time", 13 * 3600 + 14 * 60 + 15);
		app.getContentResolver().insert(PlaneProvider.PLANES_URI, v);
	}

	PlaneInfoFragment open(String icao, String reg) {
		Intent intent = new Intent(app, PlaneInfoActivity.class).putExtra("BUNDLE_ICAO", icao).putExtra("BUNDLE_REG", reg);
		PlaneInfoActivity activity = Robolectric.buildActivity(PlaneInfoActivity.class, intent).setup().get();
		// Tasks run after setup, so the lookups and photo loads the fragment started have
		// finished.
		site.runTasks();
		return (PlaneInfoFragment) activity.getSupportFragmentManager().findFragmentByTag("PlaneInfoActivity");
	}

	static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	static void bmp(String dir, String name) throws Exception {
		// Writes a blank 40 by 20 BMP under PPmobile on external storage; the icon assertions
		// below expect such files for the operator and the type.
		File file = new File(Environment.getExternalStorageDirectory(), "PPmobile/" + dir + "/" + name + ".bmp");
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "bmp", file);
	}

	@Test
	public void showsThePlaneFromTheProviderWithItsPhoto() throws Exception {
		// External storage is marked as mounted before the files are written and read.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		bmp("operators", "BAW");
		bmp("silhouettes", "A320");
		// A UK military address; the destination is given by its IATA code.
		insert("43C123", "BAW123", "G-ABCD", "A320", "egll-cdg", 15, "ABX");
		PlaneInfoFragment f = open("43C123", "G-ABCD");

		// The lower-case route is shown as upper-case ICAO codes with the IATA code and city for
		// each end.
		assertEquals("BAW123 (G-ABCD)|BAW123|G-ABCD|43C123|0007|EGLL (LHR)|London|LFPG (CDG)|Paris",
				String.join("|", text(f.tagView), text(f.flightNoView), text(f.regView), text(f.icaoView),
						text(f.squawkView), text(f.fromIataView), text(f.fromView), text(f.toIataView), text(f.toView)));
		// Progress must lie within 5 of 50 for this position on this route.
		assertTrue(Math.abs(f.routeSeekBar.getProgress() - 50) < 5);
		assertEquals("Blue Albion Airways|United Kingdom|Airbus A320|YES|Large Jet x2", String.join("|", text(f.opView),
				text(f.regcoView), (String) f.typeSpinner.getAdapter().getItem(0), text(f.milView), text(f.utagView)));
		assertNotNull(f.opIconView.getDrawable());
		assertNotNull(f.regcoIconView.getDrawable());
		assertNotNull(f.typeIconView.getDrawable());
		// Each value carries its unit suffix, and origin 15 is shown as Radarcape.
		assertEquals("50.24°|1.04°|35000.0'|123.5°|450.0kts|-640fpm|13:14:15U|Radarcape|AB|ABX",
				String.join("|", text(f.latView), text(f.lngView), text(f.altView), text(f.hdgView), text(f.spdView),
						text(f.vspdView), text(f.timeView), text(f.repView), text(f.shView), text(f.sharersView)));

		// Portrait shows the first photo with its credit; a tap opens the gallery.
		assertTrue(f.singlePhotoMode && shown(f.photoView));
		assertEquals("© Jane Doe", text(f.captionView));
		// The tap starts the grid activity for the same registration.
		f.photoView.performClick();
		Intent gallery = shadowOf(app).getNextStartedActivity();
		assertEquals(ImageGridActivity.class.getName(), gallery.getComponent().getClassName());
		assertEquals("G-ABCD", gallery.getStringExtra("BUNDLE_REG"));
	}

	@Test
	public void unknownValuesShowAsTheyAreAndNoPhotosHideThePhotoArea() {
		// No country, operator, type, route or photos are known for this plane.
		insert("E48001", "", "N1", "ZZZZ", "", 10, "");
		PlaneInfoFragment f = open("E48001", "N1");
		// Empty values are shown as they are: no flight leaves only the bracketed registration,
		// the unknown type code appears as is, and origin 10 reads Unknown.
		assertEquals("(N1)||ZZZZ|No|Unknown|No Category", String.join("|", text(f.tagView), text(f.regcoView),
				(String) f.typeSpinner.getAdapter().getItem(0), text(f.milView), text(f.repView), text(f.utagView)));
		assertEquals(View.GONE, f.routeARow.getVisibility());
		assertEquals(View.GONE, f.photoView.getVisibility());
		assertEquals(View.GONE, f.captionView.getVisibility());

		// Landscape, a plane the provider does not hold and no registration: the list is hidden.
		RuntimeEnvironment.setQualifiers("+land");
		// With a null registration there is nothing to list, so the spacer shows in the list's
		// place.
		f = open("FFFFFF", null);
		assertEquals("Unknown", text(f.utagView));
		assertEquals(View.GONE, f.photoList.getVisibility());
		assertEquals(View.VISIBLE, f.spacerA.getVisibility());
	}

	@Test
	public void landscapeListsThePhotosAndATapOpensOne() {
		RuntimeEnvironment.setQualifiers("+land");
		// This ICAO code is not in the provider; the photos come from the registration alone.
		PlaneInfoFragment f = open("400001", "G-ABCD");
		assertEquals(2, f.photoList.getAdapter().getCount());
		View row = f.photoList.getAdapter().getView(1, null, f.photoList);
		// getView starts a thumbnail fetch, so the queued tasks are run again before the row is
		// read.
		site.runTasks();
		assertEquals("© Joe Bloggs", text(row.findViewById(R.id.txtCaption)));
		assertTrue(shown(row.findViewById(R.id.imgPhoto)));

		// Tapping a list row opens that photo's URL as a VIEW intent.
		f.photoList.performItemClick(row, 1, 1);
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(PHOTO2, view.getDataString());
	}
}
