/*
 * Builds the image pager activity from an intent that carries a URL array and a start index, then
 * drains the main looper so the pager's fragments are attached before anything is read. The page
 * helper asks the pager's adapter for the item at the current position, so each check reads the
 * page on screen. Taps on that page's image are each followed by a dispatched system UI visibility
 * change, and only then is the action bar's state checked.
 */
package com.dorrinix.ppmobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageDetailActivityTest {

	@Test
	public void pagesFromTheTappedPhotoAndATapTogglesTheActionBar() {
		String[] urls = {"http://127.0.0.1:9/a.jpg", "http://127.0.0.1:9/b.jpg", "http://127.0.0.1:9/c.jpg"};
		// Three URLs give three pages, and the index extra of 1 makes the middle one the first
		// page shown.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageDetailActivity.class)
				.putExtra("extra_urls", urls).putExtra("extra_image", 1);
		ImageDetailActivity activity = Robolectric.buildActivity(ImageDetailActivity.class, intent).setup().get();
		// Idling lets pending fragment work finish, so page() finds the attached fragment for the
		// current item.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, activity.viewPager.getAdapter().getCount());
		assertEquals(1, activity.viewPager.getCurrentItem());
		assertEquals(urls[1], page(activity).imageUrl);
		// Passing false jumps straight to the last page; the following idle attaches that page's
		// fragment.
		activity.viewPager.setCurrentItem(2, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(urls[2], page(activity).imageUrl);

		// The bar starts hidden; each image tap flips it, but the change is seen only after the
		// pager receives the new visibility.
		assertFalse(activity.getActionBar().isShowing());
		page(activity).imageView.performClick();
		// The system reports the new visibility to the pager's listener.
		activity.viewPager.dispatchSystemUiVisibilityChanged(activity.viewPager.getSystemUiVisibility());
		assertTrue(activity.getActionBar().isShowing());
		page(activity).imageView.performClick();
		activity.viewPager.dispatchSystemUiVisibilityChanged(activity.viewPager.getSystemUiVisibility());
		assertFalse(activity.getActionBar().isShowing());
	}

	@Test
	public void withoutPhotosThePagerIsEmpty() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageDetailActivity.class);
		ImageDetailActivity activity = Robolectric.buildActivity(ImageDetailActivity.class, intent).setup().get();
		// With no URL extra the adapter reports zero pages.
		assertEquals(0, activity.viewPager.getAdapter().getCount());
	}

	/** The fragment of the page shown. */
	static ImageDetailFragment page(ImageDetailActivity activity) {
		// Casts the pager's adapter and takes the item at the current position; the test relies on
		// getting the attached fragment back, since it reads its URL and clicks its image view.
		return (ImageDetailFragment) ((ImageDetailActivity.ImagePagerAdapter) activity.viewPager.getAdapter())
				.instantiateItem(activity.viewPager, activity.viewPager.getCurrentItem());
	}
}
