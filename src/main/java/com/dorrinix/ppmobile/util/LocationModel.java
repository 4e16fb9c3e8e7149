/*
 * Holds one saved map location (name, latitude, longitude, zoom, optional country and a selection
 * flag for the UI) and converts lists of locations to and from storage. It handles two stores. The
 * current one is a JSON array in the app's private file user_locations.json, read by
 * getLocsFromFile and written by setLocsToFile. The older one is a JSON string under the default
 * shared preference pref_loc_json_array, which uses different key names. updateLegacyPrefs copies
 * the preference into the file and removes the preference only after the file has been read back.
 */
package com.dorrinix.ppmobile.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationModel {

    public final static String TAG = "LocationModel";

    public String mName;
    public float mLat;
    public float mLng;
    public float mZoom;
    public String mCountry;

    /**
     * Held only in memory: neither store reads or writes it, so every loaded location starts
     * unselected.
     */
    public boolean mSelected;

    /**
     * Used by the file parser, which sets the fields one by one as their keys arrive.
     */
    public LocationModel() {
    }

    public LocationModel(String name, float lat, float lng, float zoom, String country) {
        mName = name;
        mLat = lat;
        mLng = lng;
        mZoom = zoom;
        mCountry = country;
    }

    public static void printError(Exception e) {
        Log.e(TAG, "Locations file error", e);
    }

    /**
     * Case-sensitive substring test over the name, the country when one is set, and the getLoc
     * text, so a query such as "51.5" can match on coordinates. mName is read without a null
     * check, so a name must be set before this is called.
     */
    public boolean contains(String str){
        return mName.contains(str)
                || (mCountry != null && mCountry.contains(str))
                || getLoc().contains(str);
    }

    /**
     * Same test as contains, but both sides are lowered with the device locale first, so "LON"
     * matches "London".
     */
    public boolean containsNoCase(String str){
        String lowerCase = str.toLowerCase(Locale.getDefault());
        return mName.toLowerCase(Locale.getDefault()).contains(lowerCase)
                || (mCountry != null && mCountry.toLowerCase(Locale.getDefault()).contains(lowerCase))
                || getLoc().toLowerCase(Locale.getDefault()).contains(lowerCase);
    }

    public String getCountry(){
        return mCountry;
    }

    public float getLat(){
        return mLat;
    }

    public float getLng(){
        return mLng;
    }

    /**
     * Locale.US keeps the decimal separator a dot whatever the device language. For example, lat
     * 51.5, lng -0.12 and zoom 12 give "(51.500°N, -0.120°E) @ 12.0x". South and west show as
     * negative numbers; the letters stay N and E.
     */
    public String getLoc() {
        return String.format(Locale.US, "(%-2.3f°N, %-3.3f°E) @ %2.1fx", mLat, mLng, mZoom);
    }

    public String getName(){
        return mName;
    }

    public boolean getSelected(){
        return mSelected;
    }

    public float getZoom(){
        return mZoom;
    }

    /**
     * Null and the empty string both count as having no country.
     */
    public boolean hasCountry(){
        return (mCountry != null) && (mCountry.length() > 0);
    }

    public boolean hasName(){
        return (mName != null) && (mName.length() > 0);
    }

    public void setCountry(String country){
        mCountry = country;
    }

    public void setLat(float lat){
        mLat = lat;
    }

    public void setLng(float lng){
        mLng = lng;
    }

    public void setName(String name){
        mName = name;
    }

    public void setSelected(boolean selected){
        mSelected = selected;
    }

    public void setZoom(float zoom){
        mZoom = zoom;
    }

    public void toggleSelected(){
        mSelected = !mSelected;
    }

    /**
     * Removes only the file that getLocsFromFile reads; the legacy preference is left as it is.
     */
    public static void clearLocFile(Context context) {
        context.deleteFile("user_locations.json");
    }

    /**
     * Returns an empty list when the file does not exist. Entries missing either "name" or "loc"
     * are dropped. An IOException, which includes malformed JSON, is logged, and the entries read
     * up to that point are returned.
     */
    public static ArrayList<LocationModel> getLocsFromFile(Context context){
        ArrayList<LocationModel> locs = new ArrayList<>();

        FileInputStream fis;
        try {
            fis = context.openFileInput("user_locations.json");
        } catch (FileNotFoundException e) {
            return locs;
        }

        JsonReader jsonReader = new JsonReader(new InputStreamReader(fis, Charset.forName("UTF-8")));
        boolean hasName, hasLoc;
        String key;
        try {
            jsonReader.beginArray();
            while (jsonReader.hasNext()) {
                LocationModel loc = new LocationModel();
                hasName = hasLoc = false;
                jsonReader.beginObject();
                while (jsonReader.hasNext()) {
                    // Consumes a null value that an earlier pass left unread (see the country
                    // case) before the next key name is read.
                    if(jsonReader.peek() == JsonToken.NULL){
                        jsonReader.skipValue();
                        continue;
                    }
                    key = jsonReader.nextName();
                    switch(key){
                        case "name":
                            loc.setName(jsonReader.nextString());
                            hasName = true;
                            break;
                        case "loc":
                            // The array must hold three numbers in the order latitude, longitude,
                            // zoom, which is the order setLocsToFile writes them.
                            jsonReader.beginArray();
                            loc.setLat((float) jsonReader.nextDouble());
                            loc.setLng((float) jsonReader.nextDouble());
                            loc.setZoom((float) jsonReader.nextDouble());
                            jsonReader.endArray();
                            hasLoc = true;
                            break;
                        case "country":
                            // A null country is not consumed here. The NULL check at the top of
                            // the loop skips it on the next pass, and the country stays null.
                            if(jsonReader.peek() != JsonToken.NULL)
                                loc.setCountry(jsonReader.nextString());
                            break;
                        // Unknown keys are skipped, so files with extra fields still load.
                        default:
                            jsonReader.skipValue();
                    }
                }
                jsonReader.endObject();
                if(hasName && hasLoc) // only add to locs if required fields are present
                    locs.add(loc);
            }
            jsonReader.endArray(); // locations array
        } catch (IOException e) {
            printError(e);
        } finally {
            try {
                jsonReader.close();
            } catch (IOException e) {
                printError(e);
            }
            try {
                fis.close();
            } catch (IOException e) {
                printError(e);
            }
        }
        return locs;
    }

    /**
     * Reads the legacy format, with keys loc_name, loc_lat, loc_lng, loc_zoom and an optional
     * loc_country. A missing preference gives an empty list. Any exception while parsing ends the
     * loop, and the locations built before it are returned.
     */
    public static ArrayList<LocationModel> getLocsFromPrefs(Context context){
        ArrayList<LocationModel> locs = new ArrayList<>();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean noJsonPref = !prefs.contains("pref_loc_json_array");

        if(noJsonPref)
            return locs;

        try {
            JSONArray jsonArray = new JSONArray(
                    prefs.getString("pref_loc_json_array", null)
            );

            for(int idx = 0 ; idx < jsonArray.length() ; idx++){
                JSONObject jsonObj = jsonArray.getJSONObject(idx);

                LocationModel newLoc = new LocationModel(
                        jsonObj.getString("loc_name"),
                        (float) jsonObj.getDouble("loc_lat"),
                        (float) jsonObj.getDouble("loc_lng"),
                        (float) jsonObj.getDouble("loc_zoom"),
                        jsonObj.has("loc_country") ? jsonObj.getString("loc_country") : null
                );

                locs.add(newLoc);
            }
        } catch (Exception e) {
        }
        return locs;
    }

    public static boolean hasLegacyPrefs(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context)
                .contains("pref_loc_json_array");
    }

    /**
     * Sorts the caller's list in place with String.compareTo, which is case-sensitive, so "Zurich"
     * sorts before "amsterdam". It then overwrites the whole file. If the file cannot be opened,
     * nothing is written.
     */
    public static void setLocsToFile(Context context, ArrayList<LocationModel> locs) {
        // sort list by name first
        Collections.sort(locs, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                LocationModel l1 = (LocationModel) o1;
                LocationModel l2 = (LocationModel) o2;
                return l1.getName().compareTo(l2.getName());
            }
        });

        FileOutputStream fos;
        try {
            fos = context.openFileOutput("user_locations.json", Context.MODE_PRIVATE);
        } catch (FileNotFoundException e) {
            return;
        }

        JsonWriter jsonWriter = new JsonWriter(new OutputStreamWriter(fos, Charset.forName("UTF-8")));

        try {
            jsonWriter.beginArray(); // all locations
            for(LocationModel loc : locs) {
                jsonWriter.beginObject(); // single location
                jsonWriter.name("name").value(loc.getName());
                jsonWriter.name("loc").beginArray(); // loc properties
                jsonWriter.value(loc.getLat()).value(loc.getLng());
                // A zoom of 0, the default of a field that was never set, is stored as 12.0; any
                // other zoom is written as it is.
                jsonWriter.value(loc.getZoom() == 0.0f
                        ? 12.0
                        : loc.getZoom()
                );
                jsonWriter.endArray(); // loc properties
                // Null and empty countries are both written as JSON null, which getLocsFromFile
                // reads back as a null country.
                if(TextUtils.isEmpty(loc.getCountry()))
                    jsonWriter.name("country").nullValue();
                else
                    jsonWriter.name("country").value(loc.getCountry());
                jsonWriter.endObject(); // single location
            }
            jsonWriter.endArray(); // all locations
        } catch (IOException e) {
            printError(e);
        } finally {
            try {
                // After a write error the document is left open, and close reports it.
                jsonWriter.close();
            } catch (IOException e) {
                printError(e);
            }
            try {
                fos.close();
            } catch (IOException e) {
                printError(e);
            }
        }
    }

    /**
     * Builds the legacy format and stores it as one string that replaces the old one; apply writes
     * it in the background. An entry that throws while being built is left out of the array.
     */
    public static void setLocsToPrefs(Context context, ArrayList<LocationModel> locs) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        JSONArray jsonArray = new JSONArray();

        for(LocationModel loc : locs){
            try {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("loc_name", loc.getName());
                jsonObj.put("loc_lat", loc.getLat());
                jsonObj.put("loc_lng", loc.getLng());
                jsonObj.put("loc_zoom", loc.getZoom());
                // Putting null into a JSONObject removes the key, so a location without a country
                // is stored without loc_country, and getLocsFromPrefs reads it back as null.
                jsonObj.put("loc_country", loc.getCountry()); // country can be null
                jsonArray.put(jsonObj);
            } catch (Exception e) {
            }
        }

        editor.putString("pref_loc_json_array", jsonArray.toString()).apply();
    }

    /**
     * Does nothing when the legacy preference is absent.
     */
    public static void updateLegacyPrefs(Context context) {
        if(LocationModel.hasLegacyPrefs(context)) {
            ArrayList<LocationModel> oldLocs = LocationModel.getLocsFromPrefs(context);

            // write to internal storage, then delete legacy prefs
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // The file is overwritten, so any locations already saved there are replaced by the
            // legacy ones.
            LocationModel.setLocsToFile(context, oldLocs);
            // The preference is removed once the file holds every location, so a later call will
            // not migrate the same data again, and a failed write is tried again.
            if (LocationModel.getLocsFromFile(context).size() == oldLocs.size())
                prefs.edit().remove("pref_loc_json_array").apply();
        }
    }
}
