/*
 * Builds and caches plane marker bitmaps for a map view. A caller packs type, climb state,
 * altitude level, heading, mlat and interest flags into one int. getPlaneIcon masks that int with
 * mKeyAnd and, on a cache miss, draws a rotated, scaled and colored polygon from integer-array
 * resources, then stores the bitmap in an LruCache keyed by the masked value. drawText composes
 * the icon with the enabled text lines of a PlaneRecord and returns the icon center as a
 * fractional anchor. readPlaneSettings loads the preference-driven fields that both steps read,
 * and the constructor runs it before anything else uses them.
 */
package com.dorrinix.ppmobile.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.LruCache;

import app.data.PlaneRecord;

import com.dorrinix.ppmobile.R;

import java.util.Locale;

public class PlaneIconCache {
	
	public static final float TEXT_OUTLINE_WIDTH = 3.0f;

	//Bitmask for type-icon: |TTTTTT|
	public static final int TYPE_OFFSET = 26;
	/**
	 * Type occupies bits 26-31, so it can hold 0..63, but getPlaneIcon uses it to index resIdX,
	 * which has 28 entries (0..27).
	 */
	public static final int TYPE_MASK =   0b111111 << TYPE_OFFSET;
	// Bitmask for plane-heading: |HHHHHH|
	public static final int HDG_OFFSET = 14;
	/**
	 * Heading occupies bits 14-19; getHdg multiplies the value by 6, so each step is 6 degrees (15
	 * gives 90).
	 */
	public static final int HDG_MASK = 0b111111 << HDG_OFFSET;
	// Bitmask for climb
	public static final int CLIMB_OFFSET = 24;
	public static final int CLIMB_MASK = 0b11 << CLIMB_OFFSET;    //Bits 24-25 encode the climb state; 0 means no nose is drawn.
	// Bitmask for plane-altitude. 16 levels: |AAAA|
	public static final int ALT_OFFSET = 20;
	/**
	 * Altitude level in bits 20-23 indexes altColor[0..15]; when altitude coloring is off,
	 * readPlaneSettings removes these bits from the key, so such icons use altColor[0].
	 */
	public static final int ALT_MASK = 0b1111 << ALT_OFFSET;
	// Bitmask for mlat-bit
	public static final int MLAT_OFFSET = 13;
	public static final int MLAT_MASK = 1 << MLAT_OFFSET;
	//Bitmask for interest-bit
	public static final int INTEREST_OFFSET = 12;
	public static final int INTEREST_MASK = 1 << INTEREST_OFFSET;

	// Colors by altitude level, followed by the mlat color and the interest color.
	public static final int[] altColor = {
			-256, -16777046, -16776961, -16768257,
			-16733441, -16711681, -11141206, -5570731, -256,
			-22016, -43776, -65536, -65536,
			-65536, -65536, -5592406, -1};
	/**
	 * With 17 entries, INDEX_MLAT is 15 and INDEX_INTEREST is 16; readPlaneSettings overwrites
	 * these two slots and slot 0, and because the array is static the new colors apply to every
	 * instance.
	 */
	public static final int INDEX_MLAT = altColor.length-2;
	public static final int INDEX_INTEREST = altColor.length-1;
	
	/**
	 * readPlaneSettings sets mScale to SCALE_DEFAULT + (markersize - 3) * SCALE_INCREMENT, so the
	 * default size 3 gives 1.35 and size 5 gives 1.55.
	 */
	public static final float SCALE_DEFAULT = 1.35f;
	public static final float SCALE_INCREMENT = 0.1f;
	
	public final Resources res;
	public final Paint p;
	public final Paint pt;
	/**
	 * Default black paint with a 4dp shadow layer, drawn beneath the colored fill; this is why
	 * shadowed icons get a 4dp margin on every side.
	 */
	public final Paint ps;
	/**
	 * getPlaneIcon and drawText share this canvas and retarget it with setBitmap for each draw, so
	 * calls to them must not overlap.
	 */
	public final Canvas c;
	
	public final LruCache<Integer, Bitmap> mMemoryCache;
	
	public int[] resIdX;
	public int[] resIdY;
	public int[] resNoseIdX;
	public int[] resNoseIdY;
	/**
	 * These statics are shared by all instances, so the last readPlaneSettings call sets them for
	 * every cache.
	 */
	public static float mDens;
	public static float mScale;
	public static float mScaleDens;
	public static int mTextColor;
	public static int mBgColor;
	/**
	 * 3dp, used both as the text outline stroke width and as the left and bottom text margin.
	 */
	public final float mWidthDens;
	public boolean mTxtFlight;
	public boolean mTxtHdg;
	public boolean mTxtAlt;
	/**
	 * mTxtCount is the number of enabled text items; mTxtLines is how many lines they are drawn on
	 * after pairing.
	 */
	public int mTxtCount;
	public int mTxtLines;
	public boolean mTxtIcao;
	public boolean mTxtReg;
	public boolean mTxtSpd;
	public boolean mTxtTag; 
	public boolean mTxtType;
	public boolean mTxtSquawk; 
	public boolean mTxtRoute;

	/**
	 * AND-mask applied to the packed info before the cache lookup; clearing bits here makes icons
	 * that differ only in those bits share one cached bitmap.
	 */
	public int mKeyAnd;
	public boolean mAltColor;
	public boolean mVspeed;
	/**
	 * Shadows are drawn only when this and mAllowShadow are both true.
	 */
	public boolean mMapView = true;
	public boolean mAllowShadow;
	public boolean mMlatColor;
	public boolean mInterestColor;
	
	public final Context context;
	
	/**
	 * Only the first count entries of lines are filled.
	 */
	public class TextLines {
		public String[] lines;
		public int count;
	}
	
	/**
	 * anchorX and anchorY are the icon center as fractions (0..1) of the bitmap's width and
	 * height.
	 */
	public class IconInfo {
		public final Bitmap bitmap;
		public final float anchorX;
		public final float anchorY;

		public IconInfo(Bitmap bitmap, float anchorX, float anchorY) {
			this.bitmap = bitmap;
			this.anchorX = anchorX;
			this.anchorY = anchorY;
		}
	}
	
	/**
	 * mDens and pt must exist before readPlaneSettings runs, because it computes mScaleDens from
	 * mDens and sets pt's text size.
	 */
	public PlaneIconCache(Context context) {
		this.context = context;
		res = context.getResources();

		mDens = res.getDisplayMetrics().density;

		p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
		p.setStrokeWidth(1.0f);
		pt = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
		pt.setStrokeWidth(1.0f);
		c = new Canvas();
		ps = new Paint();
		ps.setShadowLayer(4.0f * mDens, 0.0f, 0.0f, Color.BLACK);

		mWidthDens = 3.0f * mDens;

		// Shadows are on unless readPlaneSettings finds them turned off.
		mAllowShadow = true;
		readPlaneSettings(true);
		getResIds();

		// Get max available VM memory, exceeding this amount will throw an
		// OutOfMemory exception. Stored in kilobytes as LruCache takes an
		// int in its constructor.
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		// Use 1/16th of the available memory for this memory cache.
		final int cacheSize = maxMemory / 16;
		// Capacity and sizes are in kilobytes: a 256 MB heap gives 262144 KB, so the cache holds
		// 16384 KB of bitmaps.
		mMemoryCache = new LruCache<Integer, Bitmap>(cacheSize) {
			@Override
			public int sizeOf(Integer key, Bitmap bitmap) {
				// The cache size will be measured in kilobytes rather than
				// number of items.
				return bitmap.getByteCount() / 1024;
			}
		};
	}
	
	private int getType(int planeInfo) {
		return (planeInfo & TYPE_MASK) >>> TYPE_OFFSET;
	}
	
	private int getHdg(int planeInfo) {
		return 6 * ((planeInfo & HDG_MASK) >>> HDG_OFFSET);
	}
	
	/**
	 * The interest color wins over the mlat color, which wins over the altitude level; each needs
	 * both its bit and its preference.
	 */
	private int getAlt(int planeInfo) {
		return drawInterest(planeInfo) ? altColor.length-1 : 
				drawMlat(planeInfo) ? altColor.length-2 : 
				(planeInfo & ALT_MASK) >>> ALT_OFFSET;
	}
	
	private int getClimb(int planeInfo) {
		return (planeInfo & CLIMB_MASK) >>> CLIMB_OFFSET;
	}

	private boolean getMlat(int planeInfo) {
		return (planeInfo & MLAT_MASK) == MLAT_MASK;
	}
	
	private boolean drawMlat(int planeInfo) {
		return (planeInfo & MLAT_MASK) == MLAT_MASK && mMlatColor;
	}

	private boolean getInterest(int planeInfo) {
		return (planeInfo & INTEREST_MASK) == INTEREST_MASK;
	}

	private boolean drawInterest(int planeInfo) {
		return (planeInfo & INTEREST_MASK) == INTEREST_MASK && mInterestColor;
	}

	/**
	 * The array index is the type value: 0 is the plain symbol, 1..26 the lettered symbols and 27
	 * the default. The nose arrays hold 0 at index 0 because getPlaneIcon reads noses only when
	 * type > 0.
	 */
	private void getResIds() {
		resIdX  = new int[] {
				R.array.planesymbol0_x,
				R.array.planesymbol_a_x,
				R.array.planesymbol_b_x,
				R.array.planesymbol_c_x,
				R.array.planesymbol_d_x,
				R.array.planesymbol_e_x,
				R.array.planesymbol_f_x,
				R.array.planesymbol_g_x,
				R.array.planesymbol_h_x,
				R.array.planesymbol_i_x,
				R.array.planesymbol_j_x,
				R.array.planesymbol_k_x,
				R.array.planesymbol_l_x,
				R.array.planesymbol_m_x,
				R.array.planesymbol_n_x,
				R.array.planesymbol_o_x,
				R.array.planesymbol_p_x,
				R.array.planesymbol_q_x,
				R.array.planesymbol_r_x,
				R.array.planesymbol_s_x,
				R.array.planesymbol_t_x,
				R.array.planesymbol_u_x,
				R.array.planesymbol_v_x,
				R.array.planesymbol_w_x,
				R.array.planesymbol_x_x,
				R.array.planesymbol_y_x,
				R.array.planesymbol_z_x,
				R.array.planesymbol_default_x };
		resIdY  = new int[] {
				R.array.planesymbol0_y,
				R.array.planesymbol_a_y,
				R.array.planesymbol_b_y,
				R.array.planesymbol_c_y,
				R.array.planesymbol_d_y,
				R.array.planesymbol_e_y,
				R.array.planesymbol_f_y,
				R.array.planesymbol_g_y,
				R.array.planesymbol_h_y,
				R.array.planesymbol_i_y,
				R.array.planesymbol_j_y,
				R.array.planesymbol_k_y,
				R.array.planesymbol_l_y,
				R.array.planesymbol_m_y,
				R.array.planesymbol_n_y,
				R.array.planesymbol_o_y,
				R.array.planesymbol_p_y,
				R.array.planesymbol_q_y,
				R.array.planesymbol_r_y,
				R.array.planesymbol_s_y,
				R.array.planesymbol_t_y,
				R.array.planesymbol_u_y,
				R.array.planesymbol_v_y,
				R.array.planesymbol_w_y,
				R.array.planesymbol_x_y,
				R.array.planesymbol_y_y,
				R.array.planesymbol_z_y,
				R.array.planesymbol_default_y };
		resNoseIdX  = new int[] {
				0,
				R.array.planesymbol_a_nose_x,
				R.array.planesymbol_b_nose_x,
				R.array.planesymbol_c_nose_x,
				R.array.planesymbol_d_nose_x,
				R.array.planesymbol_e_nose_x,
				R.array.planesymbol_f_nose_x,
				R.array.planesymbol_g_nose_x,
				R.array.planesymbol_h_nose_x,
				R.array.planesymbol_i_nose_x,
				R.array.planesymbol_j_nose_x,
				R.array.planesymbol_k_nose_x,
				R.array.planesymbol_l_nose_x,
				R.array.planesymbol_m_nose_x,
				R.array.planesymbol_n_nose_x,
				R.array.planesymbol_o_nose_x,
				R.array.planesymbol_p_nose_x,
				R.array.planesymbol_q_nose_x,
				R.array.planesymbol_r_nose_x,
				R.array.planesymbol_s_nose_x,
				R.array.planesymbol_t_nose_x,
				R.array.planesymbol_u_nose_x,
				R.array.planesymbol_v_nose_x,
				R.array.planesymbol_w_nose_x,
				R.array.planesymbol_x_nose_x,
				R.array.planesymbol_y_nose_x,
				R.array.planesymbol_z_nose_x,
				R.array.planesymbol_default_nose_x };
		resNoseIdY  = new int[] {
				0,
				R.array.planesymbol_a_nose_y,
				R.array.planesymbol_b_nose_y,
				R.array.planesymbol_c_nose_y,
				R.array.planesymbol_d_nose_y,
				R.array.planesymbol_e_nose_y,
				R.array.planesymbol_f_nose_y,
				R.array.planesymbol_g_nose_y,
				R.array.planesymbol_h_nose_y,
				R.array.planesymbol_i_nose_y,
				R.array.planesymbol_j_nose_y,
				R.array.planesymbol_k_nose_y,
				R.array.planesymbol_l_nose_y,
				R.array.planesymbol_m_nose_y,
				R.array.planesymbol_n_nose_y,
				R.array.planesymbol_o_nose_y,
				R.array.planesymbol_p_nose_y,
				R.array.planesymbol_q_nose_y,
				R.array.planesymbol_r_nose_y,
				R.array.planesymbol_s_nose_y,
				R.array.planesymbol_t_nose_y,
				R.array.planesymbol_u_nose_y,
				R.array.planesymbol_v_nose_y,
				R.array.planesymbol_w_nose_y,
				R.array.planesymbol_x_nose_y,
				R.array.planesymbol_y_nose_y,
				R.array.planesymbol_z_nose_y,
				R.array.planesymbol_default_nose_y };
}

	//Removes all icons from the cache.
	public void clearCache() {
		mMemoryCache.evictAll();
	}

	/**
	 * Draws the enabled text lines of the plane below its icon.
	 * 
	 * @param planeBmp
	 *            icon of the plane
	 * @param rec
	 *            the plane whose text is drawn
	 * @return the combined icon and the anchor position of the plane icon in it
	 */
	public IconInfo drawText(Bitmap planeBmp, PlaneRecord rec) {
		// With no text enabled, the plain icon is returned, anchored at its center.
		if (mTxtCount == 0) {
			return new IconInfo(planeBmp, 0.5f, 0.5f);
		}

		TextLines tl = makeText(rec);
		if (tl.count == 0)
			return new IconInfo(planeBmp, 0.5f, 0.5f);

		// Picks the longest line by character count, keeping the first one on ties; its measured
		// bounds set the bitmap width.
		int maxLength = 0;
		int index = 0;
		for (int i = 0; i < tl.count; i++) {
			if (tl.lines[i].length() > maxLength) {
				maxLength = tl.lines[i].length();
				index = i;
			}

		}
		pt.setStyle(Paint.Style.FILL_AND_STROKE);
		// The ascent is negative, so -ascent is the text height above the baseline; adding 2dp
		// spaces the lines apart.
		final float textHeight = -pt.getFontMetrics().ascent + 2.0f * mDens;
		final Rect bounds = new Rect();
		pt.getTextBounds(tl.lines[index], 0, maxLength, bounds);
		// Widens the bitmap when the text plus a 3dp margin on both sides is wider than the icon.
		final int width = Math.max(planeBmp.getWidth(), bounds.right + (int) (2.0f * mWidthDens));
		final int height = planeBmp.getHeight() + (int) textHeight * tl.count + 1;

		final Bitmap newBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		c.setBitmap(newBmp);
		c.drawBitmap(planeBmp, 0, 0, pt);

		// ANDing the alpha byte with 0xe0 makes the outline slightly translucent; opaque white
		// becomes 0xe0ffffff.
		pt.setColor(mBgColor & 0xe0ffffff);
		pt.setStyle(Paint.Style.STROKE);
		pt.setStrokeWidth(mWidthDens);
		for (int i = 0; i < tl.count; i++) {
			// Lines are laid out upward from the bottom margin, so the last line sits lowest and
			// line i is (count - i - 1) line heights above it. The outline pass runs before the
			// fill pass so that the fill lies on top.
			c.drawText(tl.lines[i], mWidthDens, newBmp.getHeight() - mWidthDens - (tl.count - i - 1) * textHeight, pt);
		}
		pt.setColor(mTextColor);
		pt.setStyle(Paint.Style.FILL);
		for (int i = 0; i < tl.count; i++) {
			c.drawText(tl.lines[i], mWidthDens, newBmp.getHeight() - mWidthDens - (tl.count - i - 1) * textHeight, pt);
		}

		// The icon sits at the top-left, so a 40x40 icon in a 100x80 bitmap gives an anchor of
		// (0.2, 0.25).
		return new IconInfo(newBmp,
							planeBmp.getWidth() * 0.5f / newBmp.getWidth(),
							planeBmp.getHeight() * 0.5f / newBmp.getHeight());
	}

	/**
	 * Collects the enabled fields in a fixed order: flight, route, ICAO, registration, type,
	 * altitude, heading, speed, squawk and tag.
	 */
	private TextLines makeText(PlaneRecord rec) {
		int idx = 0;
		// The array size equals the number of enabled flags, so idx ends exactly at mTxtCount.
		final String[] lines = new String[mTxtCount];

		final String[] text = new String[mTxtLines];

		if (mTxtFlight)
			lines[idx++] = rec.getFlightNo();
		if (mTxtRoute)
			lines[idx++] = rec.getRoute();
		if (mTxtIcao)
			lines[idx++] = rec.getICAO();
		if (mTxtReg)
			lines[idx++] = rec.getReg();
		if (mTxtType)
			lines[idx++] = rec.getType();
		if (mTxtAlt) {
			// getAlt() / 100 is shown as three digits, so 35000 gives "F350" and 3500 gives
			// "F035".
			int lvl = (int) (rec.getAlt() / 100.0);
			lines[idx++] = String.format(Locale.US, "F%03d", lvl);
		}
		if (mTxtHdg)
			lines[idx++] = String.format(Locale.US, "%03d°", (int) rec.getHead());
		if (mTxtSpd)
			lines[idx++] = String.format(Locale.US, "G%03d", (int) rec.getSpeed());
		if (mTxtSquawk)
			lines[idx++] = String.format(Locale.US, "%04d", rec.getSquawk());
		if (mTxtTag)
			lines[idx++] = rec.getSymbol() < 27 && rec.getSymbol() > 0 ? String.format("$%C", 'A' + rec.getSymbol() - 1) : "";

		// With more than two items, items are paired onto one line, joined by two spaces after a
		// non-empty first item. For example, flight "ABC123", an empty route and ICAO "4CA1B2"
		// give "ABC123  " and then "4CA1B2  ", since an unpaired last item also gets the
		// separator.
		if (mTxtCount > 2) {
			int i = 0;
			idx = 0;
			while (i < mTxtCount) {
				boolean firstEmpty = TextUtils.isEmpty(lines[i]);
				boolean secondEmpty = (i+1 >= mTxtCount) || TextUtils.isEmpty(lines[i + 1]);
				StringBuilder txt = new StringBuilder();
				txt.append(lines[i]);
				if (!firstEmpty)
					txt.append("  ");
				if ((i+1) < mTxtCount)
					txt.append(lines[i + 1]);

				// A pair is dropped only when both of its items are empty.
				if (!firstEmpty | !secondEmpty)
					text[idx++] = txt.toString();
				i += 2;
			}

		} else {
			idx = 0;
			// With one or two items, mTxtLines equals mTxtCount, so each item is checked and only
			// non-empty ones are kept, in order.
			for (int i = 0; i < text.length; i++)
				if (!TextUtils.isEmpty(lines[i]))
					text[idx++] = lines[i];
		}

		TextLines tl = new TextLines();
		tl.lines = text;
		tl.count = idx;
		return tl;
	}

	/**
	 * Loads (and builds) a planeicon.
	 * <p>
	 * Rotates and colorizes the icon, depending on given arguments.
	 * If an icon is found in cache, it will be retrieved from there.
	 * If an icon is not found in cache, it will be build from scratch and put in cache.
	 *
	 * @param planeInfoDensityIndependent packed plane information (type, climb, altitude, heading, mlat and interest bits)
	 * @return icon of the plane (may be retrieved from cache)
	 */
	public Bitmap getPlaneIcon(int planeInfoDensityIndependent) {
		
		// Bits cleared by mKeyAnd are ignored, so icons that differ only in those bits share one
		// cache entry.
		final int planeInfo = planeInfoDensityIndependent & mKeyAnd;
		//The key to retrieve a bitmap from cache. 
		final int key = planeInfo; 
		if (mMemoryCache.get(key) == null) {
			
			final int type = getType(planeInfo);
			final int[] x = res.getIntArray(resIdX[type]);
			final int[] y = res.getIntArray(resIdY[type]);
			final int climb = getClimb(planeInfo);
			// Type 0 is never rotated, and it also never gets a nose.
			final int heading = type > 0 ? getHdg(planeInfo) : 0; //Rotation of standard plane symbol not necessary.
			
			final Path r = new Path();
			// The y values are negated because canvas y grows downward, which turns the shape's
			// upward axis into screen up.
			r.moveTo(x[0], -y[0]);
			for (int i = 1; i < x.length; i++)
				r.lineTo(x[i], -y[i]);
			r.close();

			final Matrix m = new Matrix();
			// The shape is rotated about its resource origin first and then scaled by mScaleDens,
			// so both path and nose use the same transform.
			m.setRotate(heading);
			m.postScale(mScaleDens, mScaleDens);
			r.transform(m);

			final RectF bounds = new RectF();
			r.computeBounds(bounds, true);
			// Shifts the shape so its bounding box starts at (1,1), which leaves a one-pixel
			// border for the black stroke.
			r.offset(1.0f - bounds.left, 1.0f - bounds.top);
			
			//Size of the icon to be created
			Bitmap planeIcon;
			// The 4dp shift and the 8dp added to each dimension leave room for the shadow blur on
			// all sides.
			if (mAllowShadow && mMapView) {
				r.offset(4.0f*mDens, 4.0f*mDens);
				planeIcon = Bitmap.createBitmap((int) Math.ceil(bounds.width()+2.0f+mDens*8.0f), (int) Math.ceil(bounds.height()+2.0f + mDens*8.0f), Bitmap.Config.ARGB_8888);
			}
			else {
				final int w = (int) Math.ceil(bounds.width() + 2.0f);
				final int h = (int) Math.ceil(bounds.height()) + 2;
				planeIcon = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			}
			c.setBitmap(planeIcon);
			
			//Icon with shadow
			p.setStyle(Paint.Style.FILL);
			if (mAllowShadow && mMapView) {
				c.drawPath(r, ps);
			}
			//Icon without shadow
			final int alt = getAlt(planeInfo);
			// The fill is drawn first and the black stroke on top; in shadow mode, the shadow path
			// goes beneath both.
			p.setColor(altColor[alt]);
			c.drawPath(r, p);
			p.setStyle(Paint.Style.STROKE);
			p.setColor(Color.BLACK);
			c.drawPath(r, p);

			// add a "nose" for climb and descend
			if (climb != 0 && type > 0) {
				final int nx[] = res.getIntArray(resNoseIdX[type]);
				final int ny[] = res.getIntArray(resNoseIdY[type]);
				final Path nose = new Path();
				nose.moveTo(nx[0], -ny[0]);
				for (int i = 1; i < nx.length; i++) {
					nose.lineTo(nx[i], -ny[i]);
				}
				nose.close();
				nose.transform(m);
				if (mAllowShadow && mMapView) {
					nose.offset(1.0f + 4.0f*mDens - bounds.left, 1.0f + 4.0f*mDens - bounds.top);
				} else {
					nose.offset(1.0f - bounds.left, 1.0f - bounds.top);
				}
				p.setStyle(Paint.Style.FILL);
				// Climb value 1 draws a cyan nose, and 2 or 3 draw a dark brownish-red one.
				p.setColor(climb == 1 ? Color.CYAN : Color.rgb(128, 64, 64));
				c.drawPath(nose, p);
				p.setStyle(Paint.Style.STROKE);
				p.setMaskFilter(null);
				p.setColor(Color.BLACK);
				c.drawPath(nose, p);
			}

			mMemoryCache.put(key, planeIcon);
		}
		
		// Looks up the same masked key that was just stored.
		return mMemoryCache.get(planeInfoDensityIndependent & mKeyAnd);
	}

	/**
	 * Reads marker and text preferences into the fields used for drawing. Cached bitmap keys do
	 * not encode colors, scale or shadow, so existing icons keep their old look until clearCache
	 * empties the cache.
	 */
	public void readPlaneSettings(boolean mapView) {
		if (context == null) {
			// If there is no context, we can't get all the necessary data.
			return;
		}
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

		// The preference is stored with 3 as the default size, so subtracting 3 turns it into an
		// offset from SCALE_DEFAULT.
		int markerScaleIndex = prefs.getInt("pref_planes_markersize", 3) - 3;

		mMapView = mapView;
		mScale = SCALE_DEFAULT + markerScaleIndex * SCALE_INCREMENT;
		mAltColor = prefs.getBoolean("pref_planes_markeraltcolor", true);
		altColor[0] = prefs.getInt("pref_planes_markerbasecolor", context.getResources().getColor(R.color.yellow));
		mMlatColor = prefs.getBoolean("pref_planes_markermlat", true);
		mInterestColor = prefs.getBoolean("pref_planes_markerinterest", true);
		altColor[PlaneIconCache.INDEX_MLAT] = prefs.getInt("pref_planes_markermlatcolor", context.getResources().getColor(R.color.grey_mlat));
		altColor[PlaneIconCache.INDEX_INTEREST] = prefs.getInt("pref_planes_markerinterestcolor", context.getResources().getColor(R.color.white));
		mTextColor = prefs.getInt("pref_planes_markertextcolor", 0xff0022ff);
		mBgColor = prefs.getInt("pref_planes_markertextbgcolor", Color.WHITE);
		mAllowShadow = prefs.getBoolean("pref_planes_markershadow", true);

		mVspeed = prefs.getBoolean("pref_planes_markervspeed", true);
		// Create a mask for the Key, so that it's unnecessary to store a
		// couple of different values in cache (because of e.g. option for
		// an Alt-color).
		mKeyAnd = 0xffffffff;
		mTxtFlight = prefs.getBoolean("pref_planes_txtflight", true);
		mTxtIcao = prefs.getBoolean("pref_planes_txticao", false);
		mTxtReg = prefs.getBoolean("pref_planes_txtreg", false);
		mTxtAlt = prefs.getBoolean("pref_planes_txtalt", false);
		mTxtHdg = prefs.getBoolean("pref_planes_txthdg", false);
		mTxtSpd = prefs.getBoolean("pref_planes_txtspd", false);
		mTxtType = prefs.getBoolean("pref_planes_txttype", false);
		mTxtTag = prefs.getBoolean("pref_planes_txttag", false);
		mTxtRoute = prefs.getBoolean("pref_planes_txtroute", false);
		mTxtSquawk = prefs.getBoolean("pref_planes_txtsquawk", false);

		int numberOfEnabledText = 0;
		numberOfEnabledText += mTxtFlight ? 1 : 0;
		numberOfEnabledText += mTxtIcao ? 1 : 0;
		numberOfEnabledText += mTxtReg ? 1 : 0;
		numberOfEnabledText += mTxtAlt ? 1 : 0;
		numberOfEnabledText += mTxtHdg ? 1 : 0;
		numberOfEnabledText += mTxtSpd ? 1 : 0;
		numberOfEnabledText += mTxtType ? 1 : 0;
		numberOfEnabledText += mTxtTag ? 1 : 0;
		numberOfEnabledText += mTxtRoute ? 1 : 0;
		numberOfEnabledText += mTxtSquawk ? 1 : 0;
		mTxtCount = numberOfEnabledText;

		// When more than two items are enabled they are paired, so 5 items need ceil(5 / 2) = 3
		// lines.
		if (numberOfEnabledText > 2)
			numberOfEnabledText = Double.valueOf(Math.ceil(numberOfEnabledText / 2.0)).intValue();
		mTxtLines = numberOfEnabledText;

		// With altitude coloring off, the level bits are cleared, so icons use altColor[0] unless
		// the mlat or interest color applies.
		if (!mAltColor)
			mKeyAnd ^= ALT_MASK;
		if (!mVspeed)
			mKeyAnd ^= CLIMB_MASK;

		// Scale times density, so 1.35 at density 2.0 gives 2.7, and text size becomes 9.2 * 2.7 =
		// 24.84 px.
		mScaleDens = mScale * mDens;
		pt.setTextSize(9.2f * mScaleDens);
	}
	
}
