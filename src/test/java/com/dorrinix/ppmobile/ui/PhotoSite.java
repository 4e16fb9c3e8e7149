/*
 * Gives photo tests a local page and prefilled thumbnails. A FeedServer answers the registration
 * path with a page listing two photos and their credits, and the photo address preference points
 * at that path. A test creates an instance before building its activity, so the preference,
 * executor and cache are in place when the screen first reads them. After each step that starts
 * loading, the test calls runTasks, and it calls close at the end to stop the server.
 */
package com.dorrinix.ppmobile.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.dorrinix.ppmobile.util.ImageCache;
import com.dorrinix.ppmobile.util.ImageFetcher;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayDeque;

import javax.imageio.ImageIO;

import standin.FeedServer;
import standin.PhotoPage;

/**
 * The photo page stand-in, with two photos for G-ABCD, at pref_photos_address. Their thumbnails
 * are in the disk cache, so none is fetched from outside. Background tasks wait until run.
 */
public final class PhotoSite implements AutoCloseable {
	public static final String PHOTO = "https://t.plnspttrs.net/12345/1234567_abcdef.jpg";
	public static final String PHOTO2 = "https://t.plnspttrs.net/12346/1234568_abcdef.jpg";

	/**
	 * Each task an AsyncTask submits is appended here and runs only when runTasks polls it, oldest
	 * first.
	 */
	public final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
	public final FeedServer server;

	public PhotoSite() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File empty = File.createTempFile("empty", ".txt");
		// The same empty temporary file is given for both paths the server takes.
		server = new FeedServer(empty.toPath(), empty.toPath());
		server.handle("/photos/reg/G-ABCD", "text/html", () -> PhotoPage.page(PHOTO, "Jane Doe", PHOTO2, "Joe Bloggs"));
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("pref_photos_address", server.url("/photos/reg/")).commit();
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A blank 300 by 200 PNG supplies the bytes for both thumbnails.
		ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", png);
		// The cache is written with each photo URL as its key, so fetches for those URLs find
		// bytes on disk.
		ImageCache thumbs = new ImageCache(new ImageCache.ImageCacheParams(app, "thumbs"));
		thumbs.addToDiskCache(PHOTO, png.toByteArray());
		thumbs.addToDiskCache(PHOTO2, png.toByteArray());
	}

	public void runTasks() {
		shadowOf(Looper.getMainLooper()).idle();
		// Runs one task at a time with an idle after each, so a task queued by another task's
		// result is also run before this returns.
		while (!tasks.isEmpty()) {
			tasks.poll().run();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The picture itself, loaded, not the loading image. */
	public static boolean shown(ImageView view) {
		// Null means nothing is set yet, and an AsyncDrawable means the fetch has not delivered
		// its bitmap.
		return view.getDrawable() != null && !(view.getDrawable() instanceof ImageFetcher.AsyncDrawable);
	}

	@Override
	public void close() {
		server.stop();
	}
}
