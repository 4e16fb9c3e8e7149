/*
 * Checks, on real pixels drawn through Robolectric's native graphics mode, that plane icons are
 * keyed by one int packing a marker type and an altitude level, as markerId << TYPE_OFFSET | level
 * << ALT_OFFSET, with INTEREST_MASK as an optional flag. It also checks that icons take the colour
 * of that level, are cached per key, and change size with the type and with the shadow setting.
 */
package com.dorrinix.ppmobile.util;

import static com.dorrinix.ppmobile.util.PlaneIconCache.ALT_OFFSET;
import static com.dorrinix.ppmobile.util.PlaneIconCache.TYPE_OFFSET;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlaneIconCacheTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * The test compares this middle pixel with the expected symbol colour.
	 */
	private static int centre(Bitmap icon) {
		return icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
	}

	@Test
	public void drawsTheSymbolOfTheMarkerIdInTheColourOfTheAltitude() {
		// The table builds the key from the type's MarkerId, "$A" to "$Z".
		int a = new TableCursorTreeAdapter(null, context, null).getMarkerId("$a") << TYPE_OFFSET;
		int b = new TableCursorTreeAdapter(null, context, null).getMarkerId("$B") << TYPE_OFFSET;
		PlaneIconCache cache = new PlaneIconCache(context);
		Bitmap low = cache.getPlaneIcon(a | 3 << ALT_OFFSET);
		assertEquals(PlaneIconCache.altColor[3], centre(low));
		assertEquals(PlaneIconCache.altColor[10], centre(cache.getPlaneIcon(a | 10 << ALT_OFFSET)));
		// The same key must give back the very same Bitmap object, which shows the icon came from
		// the cache and was not drawn again.
		assertSame(low, cache.getPlaneIcon(a | 3 << ALT_OFFSET));
		// Another marker type at the same level must produce a bitmap of a different width.
		assertNotEquals(low.getWidth(), cache.getPlaneIcon(b | 3 << ALT_OFFSET).getWidth());
		// The interest flag replaces the altitude colour with the entry at INDEX_INTEREST.
		assertEquals(PlaneIconCache.altColor[PlaneIconCache.INDEX_INTEREST],
				centre(cache.getPlaneIcon(a | 3 << ALT_OFFSET | PlaneIconCache.INTEREST_MASK)));

		// Without altitude colours every level takes the base colour.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_planes_markeraltcolor", false).commit();
		cache.readPlaneSettings(true);
		// Needed because the level-10 icon was cached above in altColor[10]. Without clearing the
		// cache, that old bitmap would come back and the new setting would not show.
		cache.clearCache();
		assertEquals(PlaneIconCache.altColor[0], centre(cache.getPlaneIcon(a | 10 << ALT_OFFSET)));
	}

	@Test
	public void withoutMarkerShadowsSymbolsGetNoRoomForOne() {
		int a = 1 << TYPE_OFFSET | 3 << ALT_OFFSET;
		// No shadow preference is stored yet, and this icon turns out wider than the plain one
		// below, so shadows are on by default.
		Bitmap shadowed = new PlaneIconCache(context).getPlaneIcon(a);
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_planes_markershadow", false).commit();
		// A new cache is built after the change, so this icon cannot come from the first cache's
		// store.
		Bitmap plain = new PlaneIconCache(context).getPlaneIcon(a);
		assertTrue(plain.getWidth() < shadowed.getWidth());
	}
}
