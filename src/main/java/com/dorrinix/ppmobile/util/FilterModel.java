/*
 * Holds one set of aircraft filter settings, stores it in the app-private file user_filters.json,
 * and turns the stored settings into a condition string. Most filters are a pair of public fields:
 * a boolean that turns the filter on and a value for it, with altitude and speed as min/max
 * ranges. The constructor calls clearVals, so a new instance starts with every filter off and full
 * ranges. setFiltersToFile writes every field as one JSON object inside an array, and
 * getFiltersFromFile reads that layout back. getQuery works from the file rather than from an
 * instance, so only settings saved with setFiltersToFile affect the query.
 */
package com.dorrinix.ppmobile.util;

import android.content.Context;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.JsonWriter;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;

public class FilterModel {

    public static final String TAG = "FilterModel";

    /**
     * Key name and limits for the tag setting; mTagVal starts at TAG_DEFAULT.
     */
    public static final String TAG_ALT = "altitude";
    public static final int TAG_DEFAULT = 0;
    public static final int TAG_MIN = 0;
    public static final int TAG_MAX = 5;

    /**
     * The origin numbers of mlat and FLARM reports, as getQuery writes them into its conditions.
     */
    public static final String VAL_MLAT = "9";
    public static final String VAL_FLARM = "14";
    /**
     * For the mlat, glider, military and interested selectors, value 0 makes getQuery add an
     * "include" condition to the OR group, and any other value adds an "exclude" condition to the
     * AND group.
     */
    public static final int SEL_DEFAULT = 0;
    public static final int SEL_MIN = 0;
    public static final int SEL_MAX = 1;

    public static final int SQUAWK_DEFAULT = 0;
    public static final int SQAWK_MIN = 0;
    public static final int SQUAWK_MAX = 7;

    /**
     * Returned by getAltScl; ALT_MIN and ALT_MAX are the full altitude range that clearVals sets.
     */
    public static final int ALT_SCL = 2000;
    public static final int ALT_MIN = 0;
    /**
     * getQuery writes an upper altitude bound only when mAltMax is below this value.
     */
    public static final int ALT_MAX = 60000;

    public static final int SPD_SCL = 100;
    public static final int SPD_MIN = 0;
    /**
     * Same role for speed as ALT_MAX has for altitude: a mSpdMax of 600 or more gives no upper
     * speed bound.
     */
    public static final int SPD_MAX = 600;

    public static final int REP_DEFAULT = 0;
    public static final int REP_MIN = 0;
    public static final int REP_MAX = 9;

    /**
     * Default two-character value for mShVal, set by clearVals.
     */
    public static final String SH_DEFAULT = "AA";
    public static final int SH_LEN = 2;

    /**
     * From here on, each boolean turns a filter on and the field after it holds its setting;
     * mSquawk, mSh, mTag and mRep are saved and loaded but getQuery does not use them.
     */
    public boolean mSquawk;
    public int mSquawkVal;

    public int mAltMin;
    public int mAltMax;

    public int mSpdMin;
    public int mSpdMax;

    public boolean mInter;
    public int mInterVal;

    public boolean mSh;
    public String mShVal;

    public boolean mTag;
    public int mTagVal;

    public boolean mRep;
    public int mRepVal;

    public boolean mMil;
    public int mMilVal;

    public boolean mGlid;
    public int mGlidVal;

    public boolean mMlat;
    public int mMlatVal;

    /**
     * Once the file is deleted, getFiltersFromFile and getQuery both return null until
     * setFiltersToFile writes it again.
     */
    public static void clearFiltersFile(Context context) {
        context.deleteFile("user_filters.json");
    }

    /**
     * Returns null when the file does not exist. Otherwise it reads the first object of the stored
     * array into a new instance. If any read fails, it logs the error and returns an all-default
     * instance instead of a partly filled one.
     */
    public static FilterModel getFiltersFromFile(Context context) {

        // The new instance already holds the clearVals defaults, so any key missing from the file
        // keeps its default value.
        FilterModel filters = new FilterModel();

        FileInputStream fis;
        JsonReader reader;

        try {
            fis = context.openFileInput("user_filters.json");
        } catch (FileNotFoundException fnf) {
            return null;
        }

        reader = new JsonReader(new InputStreamReader(fis, Charset.forName("UTF-8")));

        try {
            // Expects the layout setFiltersToFile writes: an array holding one object.
            reader.beginArray();
            reader.beginObject();
            while (reader.hasNext()) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    switch (reader.nextName()) {
                        case "altitude_min": {
                            filters.mAltMin = reader.nextInt();
                            break;
                        }
                        case "altitude_max": {
                            filters.mAltMax = reader.nextInt();
                            break;
                        }
                        case "speed_min": {
                            filters.mSpdMin = reader.nextInt();
                            break;
                        }
                        case "speed_max": {
                            filters.mSpdMax = reader.nextInt();
                            break;
                        }
                        case "squawk": {
                            filters.mSquawk = reader.nextBoolean();
                            break;
                        }
                        case "squawk_val": {
                            filters.mSquawkVal = reader.nextInt();
                            break;
                        }
                        case "military": {
                            filters.mMil = reader.nextBoolean();
                            break;
                        }
                        case "military_val": {
                            filters.mMilVal = reader.nextInt();
                            break;
                        }
                        case "interested": {
                            filters.mInter = reader.nextBoolean();
                            break;
                        }
                        case "interested_val": {
                            filters.mInterVal = reader.nextInt();
                            break;
                        }
                        case "glider": {
                            filters.mGlid = reader.nextBoolean();
                            break;
                        }
                        case "glider_val": {
                            filters.mGlidVal = reader.nextInt();
                            break;
                        }
                        case "mlat": {
                            filters.mMlat = reader.nextBoolean();
                            break;
                        }
                        case "mlat_val": {
                            filters.mMlatVal = reader.nextInt();
                            break;
                        }
                        case "rep": {
                            filters.mRep = reader.nextBoolean();
                            break;
                        }
                        case "rep_val": {
                            filters.mRepVal = reader.nextInt();
                            break;
                        }
                        case "tag": {
                            filters.mTag = reader.nextBoolean();
                            break;
                        }
                        case "tag_val": {
                            filters.mTagVal = reader.nextInt();
                            break;
                        }
                        case "sh": {
                            filters.mSh = reader.nextBoolean();
                            break;
                        }
                        case "sh_val": {
                            filters.mShVal = reader.nextString();
                            break;
                        }
                    }
                }
            }
            // Only the first object is read; the array is closed right after it.
            reader.endObject();
            reader.endArray();
        } catch (IOException io) {
            printError(io);
            // Replaces any fields set before the error, so callers never see a half-loaded mix.
            filters = new FilterModel();
        } finally {
            // The reader and the stream are closed in separate try blocks, so a failure closing
            // one does not stop the other from closing or the filters from being returned.
            try {
                reader.close();
            } catch (IOException io) {
                printError(io);
            }
            try {
                fis.close();
            } catch (IOException io) {
                printError(io);
            }
        }

        return filters;
    }

    /**
     * Returns null when no filters file exists. Otherwise the altitude and speed ranges plus every
     * exclusion go into the AND group, and every inclusion goes into the OR group. Example: speed
     * 100..600, military on with value 0, glider on with value 1 gives conditions [altitude>=0,
     * speed>=100, origin!=14] and filterConditions [IsMilitary>0]. The method then returns
     * "((altitude>=0 AND speed>=100 AND origin!=14) AND (IsMilitary>0))".
     */
    public static String getQuery(Context context) {
        FilterModel filters = FilterModel.getFiltersFromFile(context);
        if (filters == null) {
            return null;
        }

        // Range limits and exclusions are joined with AND, inclusions with OR
        ArrayList<String> conditions = new ArrayList<>(6);
        ArrayList<String> filterConditions = new ArrayList<>(4);

        // Example: min 2000 and max 60000 give "altitude>=2000"; min 2000 and max 10000 give
        // "altitude>=2000 AND altitude<=10000".
        conditions.add("altitude>=" + filters.getAltMin() +
                (filters.getAltMax() < FilterModel.ALT_MAX
                        ? " AND altitude<=" + filters.getAltMax() : ""));

        // Same rule for speed: the upper bound is left out when mSpdMax reaches SPD_MAX.
        conditions.add("speed>=" + filters.getSpdMin() +
                (filters.getSpdMax() < FilterModel.SPD_MAX
                        ? " AND speed<=" + filters.getSpdMax() : ""));

        // Value 0 means only aircraft marked interested, "Interested>0", as an OR alternative; any
        // other value excludes them with "Interested<1" in the AND group.
        if (filters.getInter()) {
            String cond = "Interested" + (filters.getInterVal() == 0 ? ">0" : "<1");
            if (filters.getInterVal() == 0) {
                filterConditions.add(cond);
            } else {
                conditions.add(cond);
            }
        }

        if (filters.getMlat()) {
            // Value 0 adds "origin=" plus VAL_MLAT to the OR group; any other value adds
            // "origin!=" plus VAL_MLAT to the AND group.
            String cond = "origin" + (filters.getMlatVal() == 0 ? "=" : "!=") + VAL_MLAT;
            if (filters.getMlatVal() == 0) {
                filterConditions.add(cond);
            } else {
                conditions.add(cond);
            }
        }

        // Same include/exclude split as above, on the IsMilitary column.
        if (filters.getMil()) {
            String cond = "IsMilitary" + (filters.getMilVal() == 0 ? ">0" : "<1");
            if (filters.getMilVal() == 0) {
                filterConditions.add(cond);
            } else {
                conditions.add(cond);
            }
        }

        // Same split as the mlat case, using the FLARM origin number.
        if (filters.getGlid()) {
            String cond = "origin" + (filters.getGlidVal() == 0 ? "=" : "!=") + VAL_FLARM;
            if (filters.getGlidVal() == 0) {
                filterConditions.add(cond);
            } else {
                conditions.add(cond);
            }
        }

        int cms = conditions.size();
        int fcs = filterConditions.size();

        if ((cms + fcs) <= 0) {
            return null;
        }

        String queryOut = "";
        // The outer parentheses are added only when both groups are present, so the two groups
        // combine as (AND-group) AND (OR-group).
        if (cms > 0 && fcs > 0) {
            queryOut = "(";
        }

        // Opens the group's parenthesis before the first condition and closes it after the last,
        // with " AND " between the others; a single condition still gets its own parentheses.
        for (int i = 0; i < cms; i++) {

            if (i == 0) {
                queryOut += "(";
            }
            queryOut += conditions.get(i);
            if (i < (conditions.size() - 1)) {
                queryOut += " AND ";
            } else {
                queryOut += ")";
            }

        }

        // The OR group is joined to the AND group with " AND ", or stands alone when the AND group
        // is empty.
        if (fcs > 0) {
            if (cms > 0) {
                queryOut += " AND ";
            }
            // Inclusions are joined with " OR ", so an aircraft matching any one of them passes.
            for (int j = 0; j < filterConditions.size(); j++) {

                if (j == 0) {
                    queryOut += "(";
                }
                queryOut += filterConditions.get(j);
                if (j < (filterConditions.size() - 1)) {
                    queryOut += " OR ";
                } else {
                    queryOut += ")";
                }

            }
        }

        if (cms > 0 && fcs > 0) {
            queryOut += ")";
        }

        return queryOut;
    }

    /**
     * Logs under the class's simple name, which is the same text as TAG, with the exception's
     * stack trace.
     */
    public static void printError(Exception e) {
        Log.e(FilterModel.class.getSimpleName(), "Filters file error", e);
    }

    /**
     * Overwrites user_filters.json in private mode with every field of the given model. If the
     * file cannot be opened, it returns without writing. The key names must match the cases in
     * getFiltersFromFile, or a saved value will not load back.
     */
    public static void setFiltersToFile(Context context, FilterModel filters) {

        FileOutputStream fos;
        JsonWriter writer;

        try {
            fos = context.openFileOutput("user_filters.json", Context.MODE_PRIVATE);
        } catch (FileNotFoundException fnf) {
            return;
        }

        writer = new JsonWriter(new OutputStreamWriter(fos, Charset.forName("UTF-8")));

        try {
            writer.beginArray();
            writer.beginObject();
            writer.name("altitude_min").value(filters.mAltMin);
            writer.name("altitude_max").value(filters.mAltMax);
            writer.name("speed_min").value(filters.mSpdMin);
            writer.name("speed_max").value(filters.mSpdMax);
            writer.name("squawk").value(filters.mSquawk);
            writer.name("squawk_val").value(filters.mSquawkVal);
            writer.name("military").value(filters.mMil);
            writer.name("military_val").value(filters.mMilVal);
            writer.name("interested").value(filters.mInter);
            writer.name("interested_val").value(filters.mInterVal);
            writer.name("glider").value(filters.mGlid);
            writer.name("glider_val").value(filters.mGlidVal);
            writer.name("mlat").value(filters.mMlat);
            writer.name("mlat_val").value(filters.mMlatVal);
            writer.name("rep").value(filters.mRep);
            writer.name("rep_val").value(filters.mRepVal);
            writer.name("tag").value(filters.mTag);
            writer.name("tag_val").value(filters.mTagVal);
            writer.name("sh").value(filters.mSh);
            writer.name("sh_val").value(filters.mShVal);
            writer.endObject();
            writer.endArray();
        } catch (IOException io) {
            printError(io);
        } finally {
            try {
                // After a write error the document is left open, and close reports it.
                writer.close();
            } catch (IOException io) {
                printError(io);
            }
            try {
                // Closed separately so that a failure closing the writer still lets the file
                // stream be closed.
                fos.close();
            } catch (IOException io) {
                printError(io);
            }
        }

    }

    /**
     * Defaults come from clearVals; getFiltersFromFile depends on this for keys absent from the
     * file.
     */
    public FilterModel () {
        clearVals();
    }

    /**
     * The fixed upper altitude limit, the same value getQuery compares mAltMax against.
     */
    public int getAltULim() {
        return FilterModel.ALT_MAX;
    }

    public int getAltScl() {
        return FilterModel.ALT_SCL;
    }

    public int getAltMin() {
        return mAltMin;
    }

    public int getAltMax() {
        return mAltMax;
    }

    /**
     * The fixed upper speed limit, the same value getQuery compares mSpdMax against.
     */
    public int getSpdULim() { return FilterModel.SPD_MAX; }

    public int getSpdScl() {
        return FilterModel.SPD_SCL;
    }

    public int getSpdMin() {
        return mSpdMin;
    }

    public int getSpdMax() {
        return mSpdMax;
    }

    public boolean getInter() {
        return mInter;
    }

    public int getInterVal() {
        return mInterVal;
    }

    public boolean getSh() {
        return mSh;
    }

    public String getShVal() {
        return mShVal;
    }

    public boolean getTag() {
        return mTag;
    }

    public int getTagVal() {
        return mTagVal;
    }

    public boolean getRep() {
        return mRep;
    }

    public int getRepVal() {
        return mRepVal;
    }

    public boolean getMil() {
        return mMil;
    }

    public int getMilVal() {
        return mMilVal;
    }

    public boolean getGlid() {
        return mGlid;
    }

    public int getGlidVal() {
        return mGlidVal;
    }

    public boolean getMlat() {
        return mMlat;
    }

    public int getMlatVal() {
        return mMlatVal;
    }

    public boolean getSquawk() {
        return mSquawk;
    }

    public int getSquawkVal() {
        return mSquawkVal;
    }

    /**
     * Turns every filter off and sets altitude to 0..60000 and speed to 0..600. Saved that way,
     * getQuery gives "((altitude>=0) AND (speed>=0))" because neither upper bound is written.
     */
    public void clearVals() {
        mSh = false;
        mTag = false;
        mRep = false;
        mMil = false;
        mGlid = false;
        mMlat = false;

        mSquawk = false;
        mInter = false;

        mAltMin = ALT_MIN;
        mAltMax = ALT_MAX;
        mSpdMin = SPD_MIN;
        mSpdMax = SPD_MAX;

        mSquawkVal = SQUAWK_DEFAULT;
        mMlatVal = SEL_DEFAULT;
        mGlidVal = SEL_DEFAULT;
        mMilVal = SEL_DEFAULT;
        mRepVal = REP_DEFAULT;
        mInterVal = SEL_DEFAULT;
        mTagVal = TAG_DEFAULT;
        mShVal = SH_DEFAULT;
    }

    /**
     * The setters store their values with no range check against the MIN/MAX constants.
     */
    public void setSquawk(boolean useSquawk, int val) {
        mSquawk = useSquawk;
        mSquawkVal = val;
    }

    /**
     * A max at or above ALT_MAX leaves altitude open-ended in getQuery.
     */
    public void setAlt(int min, int max) {
        mAltMin = min;
        mAltMax = max;
    }

    public void setSpd (int min, int max) {
        mSpdMin = min;
        mSpdMax = max;
    }

    public void setRep(boolean useRep, int val) {
        mRep = useRep;
        mRepVal = val;
    }

    public void setTag(boolean useTag, int val) {
        mTag = useTag;
        mTagVal = val;
    }

    public void setSh(boolean useSh, String val) {
        mSh = useSh;
        mShVal = val;
    }

    public void setInter(boolean useInter, int val) {
        mInter = useInter;
        mInterVal = val;
    }

    public void setMil(boolean useMil, int val) {
        mMil = useMil;
        mMilVal = val;
    }

    public void setGlid(boolean useGlid, int val) {
        mGlid = useGlid;
        mGlidVal = val;
    }

    /**
     * Value 0 includes mlat reports, and any other value excludes them, once the model is saved
     * and passed through getQuery.
     */
    public void setMlat(boolean useMlat, int val) {
        mMlat = useMlat;
        mMlatVal = val;
    }

}
