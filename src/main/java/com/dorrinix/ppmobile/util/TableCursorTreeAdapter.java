/*
 * Binds an expandable list of aircraft: each group row shows one aircraft's summary and its one
 * child row shows the full detail record. getChildrenCursor fetches that child by querying the
 * provider again for the group row's `_id`. Group rows combine several icon caches: a composite
 * plane icon built from marker, climb state, altitude band, heading and two flags, plus a flag
 * image and an operator or silhouette image. The row whose ICAO text equals mCurrItem is drawn
 * selected, and setCurrentItem moves that selection by rebinding every row.
 */
package com.dorrinix.ppmobile.util;

import android.content.Context;
import android.content.CursorLoader;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorTreeAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrinix.ppmobile.R;
import com.dorrinix.ppmobile.provider.PlaneProvider;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TableCursorTreeAdapter extends CursorTreeAdapter {
	public static final String TAG = "TableCursorTreeAdapter";

	public String mCurrItem;
	public final Context mContext;
	public final LayoutInflater mInflater;
	public final PlaneIconCache planeIconCache;
	public final OperatorIconCache operatorIconCache;
	public final SilhouetteIconCache silhouetteIconCache;
	public final FlagIconCache flagIconCache;
	public final DateFormat dateFormat;
	/**
	 * Pads to three digits, so the landscape altitude 2500' shows as "FL025" and 35000' as
	 * "FL350".
	 */
	public final DecimalFormat df;
	/**
	 * Read once here and final, so the extra landscape columns follow the orientation at
	 * construction time, not later changes.
	 */
	public final boolean mLandscape;

	public TableCursorTreeAdapter(Cursor c, Context ctx, String current) {
		super(c, ctx);

		mCurrItem = current;
		
		mContext = ctx;
		mInflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		planeIconCache = new PlaneIconCache(ctx);
		// Runs after planeIconCache is assigned, so the cache starts empty and uses freshly read
		// settings.
		readPlaneSettings();
		
		operatorIconCache = new OperatorIconCache(ctx);
		silhouetteIconCache = new SilhouetteIconCache(ctx);
		flagIconCache = new FlagIconCache(ctx);

		df = new DecimalFormat("000");
		mLandscape = ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		// Child rows show report time as UTC clock time, and bindChildView appends "U".
		dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	@Override
	public View newGroupView(Context context, Cursor cursor,
			boolean isExpanded, ViewGroup parent) {
		return mInflater.inflate(R.layout.table_item, parent, false);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void bindGroupView(View view, Context context, Cursor cursor,
			boolean isExpanded) {
		final TextView textViewFlightno = (TextView) view
				.findViewById(R.id.table_flightno);
		final TextView textViewRegno = (TextView) view
				.findViewById(R.id.table_regno);
		final TextView textViewIcao = (TextView) view
				.findViewById(R.id.table_icao);

		textViewFlightno.setText(cursor.getString(cursor
				.getColumnIndex("flightno")));
		textViewRegno.setText(cursor.getString(cursor
				.getColumnIndex("registration")));
		textViewIcao.setText(cursor.getString(cursor
				.getColumnIndex("icao")));

		final ImageView imageIcon = (ImageView) view
				.findViewById(R.id.table_symbol);
		final ImageView imageSilhouette = (ImageView) view
				.findViewById(R.id.table_silhouette);
		// Both coordinates exactly 0 pick the gray_20a background, and any other position picks
		// gray_4a.
		if (cursor.getDouble(cursor
				.getColumnIndex("latitude")) == 0.d
				&& cursor.getDouble(cursor
						.getColumnIndex("longitude")) == 0.d) {
			int bgcol = context.getResources().getColor(R.color.gray_20a);
			imageIcon.setBackgroundColor(bgcol);
		} else {
			int bgcol = context.getResources().getColor(R.color.gray_4a);
			imageIcon.setBackgroundColor(bgcol);
		}
		// Used when the MarkerId column is null; a non-null value that fails getMarkerId's pattern
		// gives 0 instead.
		int mkrId = 27;
		if (!cursor.isNull(cursor.getColumnIndex(("MarkerId"))))
			mkrId = getMarkerId(cursor.getString(cursor.getColumnIndex("MarkerId")));
		
		// icon key: marker, climb/descent, flight level band, heading / 6, origin 9 flag, interested flag
		imageIcon
				.setImageBitmap(planeIconCache
						.getPlaneIcon(mkrId << PlaneIconCache.TYPE_OFFSET
								| (((cursor
										.getInt(cursor
												.getColumnIndex("vspeed")) > 0) ? 1
										: ((cursor
												.getInt(cursor
														.getColumnIndex("vspeed")) < 0) ? 2
												: 0)) << PlaneIconCache.CLIMB_OFFSET)
								| ((altToFL(cursor
										.getDouble(cursor
												.getColumnIndex("altitude")))) << PlaneIconCache.ALT_OFFSET)
								| (((int) (cursor
										.getDouble(cursor
												.getColumnIndex("heading")) / 6.)) << PlaneIconCache.HDG_OFFSET)
								| ((cursor
										.getInt(cursor
												.getColumnIndex("origin")) == 9) ? PlaneIconCache.MLAT_MASK
										: 0)
								| ((cursor
										.getInt(cursor
												.getColumnIndex("Interested")) > 0) ? PlaneIconCache.INTEREST_MASK
										: 0)));

		// Spaces in the country name become hyphens to form the flag cache key, so "United States"
		// looks up "United-States".
		final ImageView imageCountry = (ImageView) view
				.findViewById(R.id.table_flag);
		final String flag = cursor.getString(cursor
				.getColumnIndex("Country"));
		if (flag != null && flag.length() > 0) {
			imageCountry.setImageBitmap(flagIconCache.getFlagIcon(flag
					.replace(" ", "-")));
		} else {
			imageCountry.setImageBitmap(null);
		}

		// Tried in order: the operator icon for OperatorFlagCode, then a silhouette for that code,
		// then the operator icon for the first three call-sign letters, then a silhouette for the
		// aircraft type. If all fail, null clears the image.
		Bitmap operatorIcon = null;

		final String opFlag = cursor.getString(cursor
				.getColumnIndex("OperatorFlagCode"));
		if (!TextUtils.isEmpty(opFlag)) {
			operatorIcon = operatorIconCache.getOperatorIcon(opFlag);
			if (operatorIcon == null)
				operatorIcon = silhouetteIconCache.getSilhouetteIcon(opFlag);
		}
		if (operatorIcon == null) {
			final String callSign = cursor.getString(cursor
					.getColumnIndex("flightno"));
			// The call sign must be longer than three characters, so "BAW" alone is skipped, and
			// the "GOTO FMS" text never yields an operator.
			if (!TextUtils.isEmpty(callSign) && callSign.length() > 3
					&& !callSign.equals("GOTO FMS")) {
				operatorIcon = operatorIconCache.getOperatorIcon(callSign
						.substring(0, 3));
			}
		}
		if (operatorIcon == null) {
			final String ptype = cursor.getString(cursor
					.getColumnIndex("type"));
			if (!TextUtils.isEmpty(ptype))
				operatorIcon = silhouetteIconCache.getSilhouetteIcon(ptype);
		}
		imageSilhouette.setImageBitmap(operatorIcon);

		// Matches on the ICAO text just bound. setCurrentItem changes mCurrItem and rebinds rows,
		// clearing the others.
		view.setSelected(textViewIcao.getText().toString().equals(mCurrItem));

		if (mLandscape) {
			TextView textView = (TextView) view.findViewById(R.id.table_alt);
			// Altitude is floored to hundreds of feet, e.g. 35049' gives 350.49, floored to 350,
			// shown as "FL350".
			textView.setText((new StringBuilder("FL"))
					.append(df.format(Math.floor(cursor.getDouble(cursor
							.getColumnIndex("altitude")) / 100.)))
					.toString());

			textView = (TextView) view.findViewById(R.id.table_route);
			textView.setText(cursor.getString(cursor
					.getColumnIndex("route")));

			textView = (TextView) view.findViewById(R.id.table_type);
			textView.setText(cursor.getString(cursor
					.getColumnIndex("type")));
		}
	}

	@Override
	public View newChildView(Context context, Cursor cursor,
			boolean isExpanded, ViewGroup parent) {
		return mInflater
				.inflate(R.layout.table_child, parent, false);
	}

	@Override
	public void bindChildView(View view, Context context, Cursor cursor,
			boolean isLastChild) {
		((TextView) view.findViewById(R.id.tc_icao)).setText(cursor.getString(cursor
				.getColumnIndex("icao")));
		// Kept in a local because the operator column below is derived from the call sign text
		// just set.
		final TextView tv_flight = (TextView) view.findViewById(R.id.tc_flight);
		tv_flight.setText(cursor.getString(cursor
				.getColumnIndex("flightno")));
		((TextView) view.findViewById(R.id.tc_reg)).setText(cursor.getString(cursor
				.getColumnIndex("registration")));
		((TextView) view.findViewById(R.id.tc_squawk)).setText(cursor.getString(cursor
				.getColumnIndex("squawk")));
		((TextView) view.findViewById(R.id.tc_route)).setText(cursor.getString(cursor
				.getColumnIndex("route")));
		
		((TextView) view.findViewById(R.id.tc_op)).setText((tv_flight.getText().length()>2) ? tv_flight.getText().subSequence(0, 3).toString() : "");
		
		((TextView) view.findViewById(R.id.tc_country)).setText(cursor.getString(cursor
				.getColumnIndex("Country")));
		((TextView) view.findViewById(R.id.tc_type)).setText(cursor.getString(cursor
				.getColumnIndex("type")));
		((TextView) view.findViewById(R.id.tc_mil)).setText((cursor.getInt(cursor
				.getColumnIndex("IsMilitary")) > 0) ? "Yes"
				: "No");
		((TextView) view.findViewById(R.id.tc_lat))
				.setText(cursor.getString(cursor
						.getColumnIndex("latitude"))
						+ "°");
		((TextView) view.findViewById(R.id.tc_lng))
				.setText(cursor.getString(cursor
						.getColumnIndex("longitude"))
						+ "°");
		((TextView) view.findViewById(R.id.tc_alt)).setText(cursor.getString(cursor
				.getColumnIndex("altitude"))
				+ "'");
		((TextView) view.findViewById(R.id.tc_hdg)).setText(cursor.getString(cursor
				.getColumnIndex("heading"))
				+ "°");
		((TextView) view.findViewById(R.id.tc_spd)).setText(cursor.getString(cursor
				.getColumnIndex("speed"))
				+ "kts");
		((TextView) view.findViewById(R.id.tc_vspd)).setText(cursor.getString(cursor
				.getColumnIndex("vspeed"))
				+ "fpm");
		((TextView) view.findViewById(R.id.tc_time))
				.setText(dateFormat.format(new Date(cursor.getLong(cursor
						.getColumnIndex("time")) * 1000L))
						+ "U");
		// Zero or negative origin shows "-", and positive values show the number itself.
		final int origin = cursor.getInt(cursor.getColumnIndex("origin"));
		((TextView) view.findViewById(R.id.tc_rep)).setText((origin > 0) ? Integer.toString(origin) : "-");
		final TextView tv_sharers = (TextView) view
				.findViewById(R.id.tc_sharers);
		tv_sharers.setText(cursor.getString(cursor
				.getColumnIndex("sharers")));
		((TextView) view.findViewById(R.id.tc_sh)).setText((tv_sharers.getText().length()>2) ? tv_sharers.getText().subSequence(0, 2).toString() : "");
	}

	/**
	 * Looks the group row up again by position, then runs a synchronous provider query for rows
	 * with the same `_id`. The result is rewound before the first row so the adapter's iteration
	 * starts cleanly. Any exception leaves null, meaning no children.
	 */
	@Override
	public Cursor getChildrenCursor(Cursor groupCursor) {
		final Cursor cGroup = getGroup(groupCursor.getPosition());
		final CursorLoader ret = new CursorLoader(mContext, PlaneProvider.TABLE_URI, null,
				"_id" + "=?",
				new String[] { cGroup.getString(cGroup
						.getColumnIndex("_id")) }, null);
		Cursor newc = null;
		try {
			newc = ret.loadInBackground();
			newc.moveToPosition(-1);
		} catch (Exception e) {
		}

		return newc;
	}

	/**
	 * Accepts only "$" followed by one letter, either case, and maps A..Z to 1..26: "$c" gives 'C'
	 * - 'A' + 1 = 3. Empty, null or any other text gives 0.
	 */
	public int getMarkerId(final String markerId) {
		int val = 0;
		try {
			if (!TextUtils.isEmpty(markerId) && markerId.matches("(?i)\\$[A-Z]")) {
				val = markerId.toUpperCase().charAt(1) - 'A' + 1;
			}
		} catch (NumberFormatException nfe) {
			val = 0;
		}
		return val;
	}

	/**
	 * Examples: 2000' gives band 1; 12000' gives floor(2.4) + 2 = 4; 70000' gives 16, capped to
	 * 14.
	 */
	private int altToFL(final double _alt) {
		int nAlt = 1;

		// band 1 below 2500', then one band per 5000', capped at 14
		if (_alt >= 2500) {
			nAlt = (int) Math.floor(_alt / 5000.) + 2;
		}

		return (nAlt > 14) ? 14 : nAlt;
	}

	/**
	 * Clears cached icons before re-reading settings, so later getPlaneIcon calls rebuild icons
	 * under the new settings instead of returning stale bitmaps.
	 */
	public void readPlaneSettings() {
		if (planeIconCache != null) {
			planeIconCache.clearCache();
			planeIconCache.readPlaneSettings(false);
		}
	}

	/**
	 * notifyDataSetChanged makes every visible group row rebind, so bindGroupView selects the row
	 * matching this ICAO and deselects the rest.
	 */
	public void setCurrentItem(final String icao) {
		mCurrItem = icao;
		notifyDataSetChanged();
	}
}
