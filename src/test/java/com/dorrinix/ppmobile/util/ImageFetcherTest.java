/*
 * Serves a 1000 × 750 PNG from a local HTTP server and opens ImageDetailActivity on its URL. The
 * test checks how the picture is scaled, that a second load comes from the memory cache, and that
 * a new screen reads the disk cache. shown polls because decoding happens off the main thread.
 * page finds the ImageDetailFragment and returns its image view. requests counts server hits, so
 * one hit across three loads shows the later two were cached.
 */
package com.dorrinix.ppmobile.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.dorrinix.ppmobile.ui.ImageDetailActivity;
import com.dorrinix.ppmobile.ui.ImageDetailFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import standin.FeedServer;

@RunWith(RobolectricTestRunner.class)
public class ImageFetcherTest {

	private static Bitmap shown(ImageView view) throws InterruptedException {
		// Waits up to 400 × 25 ms = 10 s, idling the main looper so the posted bitmap is set on
		// the view.
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Drawable d = view.getDrawable();
			if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null) {
				return ((BitmapDrawable) d).getBitmap();
			}
			Thread.sleep(25);
		}
		throw new AssertionError("no picture");
	}

	private static ImageDetailActivity open(String url) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageDetailActivity.class)
				.putExtra("extra_urls", new String[] {url});
		return Robolectric.buildActivity(ImageDetailActivity.class, intent).setup().get();
	}

	private static ImageView page(ImageDetailActivity activity) {
		shadowOf(Looper.getMainLooper()).idle();
		// findFirst().get() throws if no ImageDetailFragment is attached yet.
		return ((ImageDetailFragment) activity.getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof ImageDetailFragment).findFirst().get()).imageView;
	}

	@Test
	public void detailPageLoadsThePictureScaledAndLaterLoadsComeFromTheCache() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(1000, 750, BufferedImage.TYPE_INT_RGB), "png", png);
		Path empty = Files.createTempFile("empty", ".txt");
		// The FeedServer constructor takes two paths; the same empty temporary file is passed for
		// both.
		FeedServer server = new FeedServer(empty, empty);
		AtomicInteger requests = new AtomicInteger();
		// Each fetch of the photo is counted before the PNG bytes are returned.
		server.handle("/photo.png", "image/png", () -> {
			requests.incrementAndGet();
			return png.toByteArray();
		});
		try {
			ImageDetailActivity activity = open(server.url("/photo.png"));
			Bitmap first = shown(page(activity));
			// Halved while both sides stay at least the requested size.
			int size = activity.imageFetcher.mImageWidth;
			// For example, with a size of 300: 1000 × 750 halves to 500 × 375, with both sides
			// still at least 300, and halving again would give 250, so 500 lies in [300, 600).
			assertEquals(true, first.getWidth() >= size && first.getWidth() < 2 * size);
			// The same sample factor applies to both sides: 1000 / 500 = 750 / 375 = 2.
			assertEquals(1000 / first.getWidth(), 750 / first.getHeight());

			ImageView again = new ImageView(activity);
			activity.imageFetcher.loadImage(server.url("/photo.png"), again);
			// The cached bitmap is set at once, without idling, and is the same object as the
			// first one.
			assertSame(first, ((BitmapDrawable) again.getDrawable()).getBitmap());

			// A new screen has an empty memory cache and reads the disk cache.
			assertEquals(first.getWidth(), shown(page(open(server.url("/photo.png")))).getWidth());
			// Three loads, one request: the disk cache answered the third.
			assertEquals(1, requests.get());
		} finally {
			// Stopped in finally so the server stops even when an assertion fails.
			server.stop();
		}
	}
}
