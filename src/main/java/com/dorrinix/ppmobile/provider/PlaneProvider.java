/*
 * Exposes the app's plane database through Android content URIs. A static UriMatcher maps each
 * path to an integer code, and each operation switches on that code to pick a table or view. For
 * numeric-id paths it also adds a key condition taken from the second path segment. onCreate must
 * run first because every data operation reads databaseHelper, which it sets. Writes go only to
 * the Planes table, while queries read several tables and views, and write methods call
 * notifyChange so cursors registered by query reload.
 */
package com.dorrinix.ppmobile.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import app.database.AssetDatabaseHelper;

public class PlaneProvider extends ContentProvider {
	
	public static final String TAG = PlaneProvider.class.getSimpleName(); 
	
	public static final Uri PLANES_URI = Uri.parse("content://com.dorrinix.ppmobile/planes");
	public static final Uri MARKERS_URI = Uri.parse("content://com.dorrinix.ppmobile/markers");
	public static final Uri TABLE_URI = Uri.parse("content://com.dorrinix.ppmobile/table");
	public static final Uri AIRPORTS_URI = Uri.parse("content://com.dorrinix.ppmobile/airports");
	public static final Uri AIRPORT_INFO_URI = Uri.parse("content://com.dorrinix.ppmobile/airportinfo");
	public static final Uri OPERATORS_URI = Uri.parse("content://com.dorrinix.ppmobile/operators");
	public static final Uri AT_VIEW_URI = Uri.parse("content://com.dorrinix.ppmobile/atview");
	
	/**
	 * Holds one column that sets displayed to 1 and is used by the DISPLAYED update; it is a
	 * single shared static instance, so callers must not change it.
	 */
	public static final ContentValues DISPLAYED_VALUES = new ContentValues(1);
	static {
		DISPLAYED_VALUES.put("displayed", 1);
	}

	public PlaneDatabaseHelper databaseHelper;
	
	//Uri Matchers
	private static final int PLANES 		= 1;
	/**
	 * These are the codes returned by URI_MATCHER; each path ending in # matches a numeric id
	 * segment.
	 */
	private static final int PLANE_ID 		= 2;
	private static final int DISPLAYED  	= 3;
	private static final int AIRPORTS  		= 4;
	private static final int AIRPORT_ID  	= 5;
	private static final int MARKERS  		= 6;
	private static final int MARKER_ID  	= 7;
	private static final int TABLE  		= 8;
	private static final int TABLE_ID  		= 9;
	private static final int AIRPORT_INFO  	= 10;
	private static final int AIRPORT_INFO_ID= 11;
	private static final int OPERATORS  	= 12;
	private static final int OPERATOR_ID  	= 13;
	private static final int AT_VIEW	  	= 14;
	private static final int AT_VIEW_ID    = 15;
	
	public static final UriMatcher URI_MATCHER;
	
	static
	{
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URI_MATCHER.addURI( "com.dorrinix.ppmobile", "planes", PLANES);
		URI_MATCHER.addURI( "com.dorrinix.ppmobile", "planes/#", PLANE_ID);
		// Because # matches only digits, planes/displayed gets its own code instead of being read
		// as a PLANE_ID.
		URI_MATCHER.addURI( "com.dorrinix.ppmobile", "planes/displayed", DISPLAYED);
		URI_MATCHER.addURI( "com.dorrinix.ppmobile", "airports", AIRPORTS);
		URI_MATCHER.addURI( "com.dorrinix.ppmobile", "airports/#", AIRPORT_ID);
		URI_MATCHER.addURI( "com.dorrinix.ppmobile", "markers", MARKERS);
		URI_MATCHER.addURI( "com.dorrinix.ppmobile", "markers/#", MARKER_ID);
		URI_MATCHER.addURI( "com.dorrinix.ppmobile", "table", TABLE);
		URI_MATCHER.addURI( "com.dorrinix.ppmobile", "table/#", TABLE_ID);
		URI_MATCHER.addURI( "com.dorrinix.ppmobile", "airportinfo", AIRPORT_INFO);
		URI_MATCHER.addURI( "com.dorrinix.ppmobile", "airportinfo/#", AIRPORT_INFO_ID);
		URI_MATCHER.addURI( "com.dorrinix.ppmobile", "operators", OPERATORS);
		URI_MATCHER.addURI( "com.dorrinix.ppmobile", "operators/#", OPERATOR_ID);
		URI_MATCHER.addURI( "com.dorrinix.ppmobile", "atview", AT_VIEW);
		URI_MATCHER.addURI( "com.dorrinix.ppmobile", "atview/#", AT_VIEW_ID);
	}


	/**
	 * Database helper backing this provider
	 */
	public static class PlaneDatabaseHelper extends AssetDatabaseHelper{
		
		public PlaneDatabaseHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, null, version);
			minSupportedVersion = 14;
		}
		
	}
	
	public PlaneProvider() {
		}

	/**
	 * Merges a batch of plane rows in one transaction and returns how many were new. For each row
	 * it first updates the stored row with the same icao whose time is older, and only when that
	 * touches nothing does it insert with conflicts ignored. Example: a batch with one icao
	 * already stored under an older time and one unknown icao updates the first in place, inserts
	 * the second and returns 1.
	 */
	@Override
	public int bulkInsert(Uri uri, ContentValues[] valuesArray) {
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		db.beginTransaction();
		int inserted = 0;   // number of rows newly inserted
		try {
			for (ContentValues values : valuesArray) {
				// only refresh an existing row if the incoming data is newer
				if (db.update("Planes", values, "icao=? AND time<?",
						new String[]{values.getAsString("icao"), values.getAsString("time")}) == 0) {
					try {
						// insertWithOnConflict returns -1 when the row is ignored, so only real
						// inserts raise the count; a constraint exception skips just that row and
						// the loop goes on.
						if (db.insertWithOnConflict("Planes", null, values, SQLiteDatabase.CONFLICT_IGNORE) > 0L) {
							inserted++;
						}
					} catch (SQLiteConstraintException e) {
						// ignored, row is skipped
					}
				}
				// If another thread is waiting, this commits the rows so far and restarts the
				// transaction, so a long batch does not hold the database the whole time.
				db.yieldIfContendedSafely();
			}
			// This is reached only if no SQLException left the loop; otherwise endTransaction
			// rolls back whatever was not yet committed.
			db.setTransactionSuccessful();
		} catch (SQLException e) {
		} finally {
			db.endTransaction();
		}
		// Notifications go out even when nothing was inserted, and the marker and table URIs are
		// notified too so cursors registered on them reload after plane changes.
		getContext().getContentResolver().notifyChange(uri, null);
		getContext().getContentResolver().notifyChange(MARKERS_URI, null);
		getContext().getContentResolver().notifyChange(TABLE_URI, null);
		return inserted;
	}
	
	/**
	 * Deletes from Planes by the caller's selection alone, or for planes/<id> with the id ANDed in
	 * front. Example: planes/42 with selection "displayed=1" becomes "_id=42 AND (displayed=1)".
	 * Any other URI throws IllegalArgumentException.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		int rows = 0;   // numbers of rows deleted
		// match against list of supported Uri
		switch (URI_MATCHER.match(uri))
		{
			case PLANES:
				break;
			case PLANE_ID:
				String id = uri.getPathSegments().get(1);
				selection = BaseColumns._ID + "=" + id + (
				(!TextUtils.isEmpty(selection)) ? " AND (" + selection + ')' : "");
				break;
			default:
				throw new IllegalArgumentException("Unsupported URI: " +
				uri);
		}
		// delete the records
		rows = db.delete("Planes", selection, selectionArgs);
		// notify all listeners of changes and return itemCount
		getContext().getContentResolver().notifyChange(uri, null);
		return rows;
	}

	/**
	 * Returns a dir type for collection paths and an item type for id paths; planes/displayed has
	 * no case here, so it throws like an unmatched URI.
	 */
	@Override
	public String getType(Uri uri) {
		switch (URI_MATCHER.match(uri)) {
			case PLANES:
				return "vnd.android.cursor.dir/vnd.coaa.ppmobile";
			case PLANE_ID:
				return "vnd.android.cursor.item/vnd.coaa.ppmobile";
			case AIRPORTS:
				return "vnd.android.cursor.dir/vnd.coaa.ppmobile";
			case AIRPORT_ID:
				return "vnd.android.cursor.item/vnd.coaa.ppmobile";
			case MARKERS:
				return "vnd.android.cursor.dir/vnd.coaa.ppmobile";
			case MARKER_ID:
				return "vnd.android.cursor.item/vnd.coaa.ppmobile";
			case TABLE:
				return "vnd.android.cursor.dir/vnd.coaa.ppmobile";
			case TABLE_ID:
				return "vnd.android.cursor.item/vnd.coaa.ppmobile";
			case AIRPORT_INFO:
				return "vnd.android.cursor.dir/vnd.coaa.ppmobile";
			case AIRPORT_INFO_ID:
				return "vnd.android.cursor.item/vnd.coaa.ppmobile";
			case OPERATORS:
				return "vnd.android.cursor.dir/vnd.coaa.ppmobile";
			case OPERATOR_ID:
				return "vnd.android.cursor.item/vnd.coaa.ppmobile";
			case AT_VIEW:
				return "vnd.android.cursor.dir/vnd.coaa.ppmobile";
			case AT_VIEW_ID:
				return "vnd.android.cursor.item/vnd.coaa.ppmobile";
			default:
				throw new IllegalArgumentException("Unsupported URI: " + uri);
				}
	}

	/**
	 * Inserts one Planes row and returns PLANES_URI with the new row id appended, notifying only
	 * that row's URI.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		long rowID = db.insertWithOnConflict("Planes", null, values, SQLiteDatabase.CONFLICT_IGNORE);
		Uri newUri = ContentUris.withAppendedId(PLANES_URI, rowID);
		// An ignored conflict gives -1, so a row that clashes with an existing one is reported as
		// a failed insert through SQLException.
		if (rowID > 0) //uri with id appended
		{
			getContext().getContentResolver().notifyChange(newUri, null);
		}
		else //no id 
		{
			throw new SQLException("Failed to insert row into " + uri);
		}
		return newUri;
	}

	/**
	 * Sets databaseHelper, which every data method reads, naming the database and passing schema
	 * version 14.
	 */
	@Override
	public boolean onCreate() {
		Context context = getContext();
		databaseHelper = new PlaneDatabaseHelper(context, "PPDatabase", null, 14);
		return true;
	}

	/**
	 * Picks the table or view from the URI code, then for id paths adds a key condition from the
	 * second path segment; appendWhere text is ANDed with the caller's selection. A URI that
	 * matches no code leaves no table set.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
			// Using SQLiteQueryBuilder instead of query() method
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			switch (URI_MATCHER.match(uri)) {
			case PLANES:
			case PLANE_ID:
				queryBuilder.setTables("Planes");
				break;
			case AIRPORTS:
			case AIRPORT_ID:
				queryBuilder.setTables("Airport");
				break;
			case MARKERS:
			case MARKER_ID:
				queryBuilder.setTables("MarkerInfoView");
				// falls through to the table view
			case TABLE:
			case TABLE_ID:
				queryBuilder.setTables("TableInfoView");
				break;
			case AIRPORT_INFO:
			case AIRPORT_INFO_ID:
				queryBuilder.setTables("AirportInfoView");
				break;
			case OPERATORS:
			case OPERATOR_ID:
				queryBuilder.setTables("Operator");
				break;
			case AT_VIEW:
			case AT_VIEW_ID:
				queryBuilder.setTables("AircraftTypeView");
				break;
			default:
				break;
			}
			// restrict to a single row when an id is given
			switch(URI_MATCHER.match(uri))
			{
			case AIRPORT_ID:
				// Airport, operator and aircraft type paths filter on their own key columns rather
				// than _id.
				queryBuilder.appendWhere( "AirportId" + "=" +	uri.getPathSegments().get(1));
				break;
			case TABLE_ID:
				queryBuilder.appendWhere( BaseColumns._ID + "=" +	uri.getPathSegments().get(1));
				break;
			case MARKER_ID:
				queryBuilder.appendWhere( BaseColumns._ID + "=" +	uri.getPathSegments().get(1));
				break;
			case AIRPORT_INFO_ID:
				queryBuilder.appendWhere( BaseColumns._ID + "=" +	uri.getPathSegments().get(1));
				break;
			case OPERATOR_ID:
				queryBuilder.appendWhere( "OperatorId" + "=" +	uri.getPathSegments().get(1));
				break;
			case AT_VIEW_ID:
				queryBuilder.appendWhere( "AircraftTypeId" + "=" +	uri.getPathSegments().get(1));
				break;
			case PLANE_ID:
				queryBuilder.appendWhere( BaseColumns._ID + "=" + uri.getPathSegments().get(1));
			default:
			}

			// The returned cursor is registered on the request URI, so a notifyChange on that URI,
			// such as the ones the write methods send, tells it to reload.
			Cursor cursor = queryBuilder.query(db, 
										projection,
										selection,
										selectionArgs,
										null, // group by
										null, // having
										sortOrder);
										// register for change notifications and return cursor
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
			return cursor;
	}

	/**
	 * Updates Planes by selection or by id, or marks planes as displayed; other URIs throw.
	 * Returns the affected row count and notifies the request URI.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		int rows;   // numbers of rows affected by update
		// match against list of supported Uri
		switch (URI_MATCHER.match(uri))
		{
			case PLANES:    // update all matching planes
				rows = db.update("Planes", values, selection, selectionArgs);
				break;
			case PLANE_ID:    // update a particular plane by id
				String id = uri.getPathSegments().get(1);
				selection = BaseColumns._ID + "=" + id + (
				(!TextUtils.isEmpty(selection)) ? " AND (" + selection + ')' : "");
				rows = db.update("Planes", values, selection, selectionArgs);
				break;
			case DISPLAYED:    // mark up to 150 random undisplayed planes as displayed
			{
				// selection must be non-null here because its length is read, so pass an empty
				// string for no filter. Example: with selection "" the where clause is just icao
				// IN up to 150 random undisplayed icaos, so at most 150 rows get displayed=1 per
				// call. selectionArgs bind only placeholders in the caller's part.
				String subQuery = new StringBuilder()
						.append(selection)
						.append(selection.length() > 0 ?
								" AND " : "").append("icao")
						.append(" IN (SELECT ")
						.append("icao")
						.append(" FROM ")
						.append("Planes")
						.append(" WHERE ")
						.append("displayed")
						.append("=0")
						.append(" ORDER BY RANDOM() LIMIT 150)")
					.toString();
				
				// DISPLAYED_VALUES replaces the caller's values, so the values argument has no
				// effect on this path.
				rows = db.update("Planes", DISPLAYED_VALUES,
						subQuery, selectionArgs);
				break;
			}
			default:    // no other Uri supports updates
				throw new IllegalArgumentException("Unknown URI " + uri);
					}
					// Sent after every update that returns normally, even when rows is 0.
					getContext().getContentResolver().notifyChange(uri, null);
					return rows;
	}
}
