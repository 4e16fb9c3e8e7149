/*
 * Checks that the app's resources load and fit together under Robolectric. Every layout inflates
 * with the app theme in portrait and landscape, every menu inflates, the preference headers and
 * files load with the keys the settings use, and the plane symbol arrays, raw JSON files and flag
 * images are readable. Helpers list file names straight from src/main/res, so the tests run with
 * the module root as working directory, and each name is turned into a resource id that must
 * exist.
 */
package com.dorrinix.ppmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.preference.PreferenceActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    /** A bare PreferenceActivity (it is abstract) to load every preference file into. */
    public static class Screen extends PreferenceActivity {
    }

    /**
     * Lists a resource folder and cuts each file name at its first dot, so "table_item.xml" gives
     * "table_item"; every file in the folder must have a dot, and the folder must exist, or list()
     * gives null.
     */
    private static List<String> names(String dir) {
        List<String> names = new ArrayList<>();
        for (String file : new File("src/main/res/" + dir).list()) {
            names.add(file.substring(0, file.indexOf('.')));
        }
        return names;
    }

    /**
     * Layouts and menus that read theme attributes resolve them from AppTheme, not from the bare
     * application context.
     */
    private static Context themed() {
        return new android.view.ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
    }

    /**
     * getIdentifier returns 0 for an unknown name, so a file without a matching resource fails
     * here with a message such as "layout/table_item".
     */
    private static int id(String name, String type) {
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(name, type, "com.dorrinix.ppmobile");
        assertTrue(type + "/" + name, id != 0);
        return id;
    }

    /**
     * Inflates every file of the folder under the current qualifiers; the return value is not used
     * by the callers.
     */
    private static View inflateAll(String dir) {
        Context context = themed();
        View last = null;
        for (String name : names(dir)) {
            // A throwaway FrameLayout parent with attachToRoot false lets root layout params
            // resolve without adding the view anywhere.
            last = LayoutInflater.from(context).inflate(id(name, "layout"), new FrameLayout(context), false);
        }
        return last;
    }

    @Test
    public void everyLayoutInflatesInBothOrientations() {
        inflateAll("layout");
        // The portrait row has no altitude column, so table_alt must be missing.
        View portraitRow = LayoutInflater.from(themed()).inflate(R.layout.table_item, null);
        assertNull(portraitRow.findViewById(R.id.table_alt));

        // "+land" adds landscape to the current configuration, so the same layout ids now resolve
        // to the layout-land versions.
        RuntimeEnvironment.setQualifiers("+land");
        inflateAll("layout-land");
        View landRow = LayoutInflater.from(themed()).inflate(R.layout.table_item, null);
        assertNotNull(landRow.findViewById(R.id.table_alt));
        View planeInfo = LayoutInflater.from(themed()).inflate(R.layout.plane_info_fragment, null);
        assertNotNull(planeInfo.findViewById(R.id.pif_lv_photos));
        assertNotNull(planeInfo.findViewById(R.id.pif_sb_route));
    }

    @Test
    public void everyMenuInflatesAndTheTableSearchIsASearchView() {
        Context context = themed();
        for (String name : names("menu")) {
            // A fresh MenuBuilder for each file, so the size counts only that file's items.
            MenuBuilder menu = new MenuBuilder(context);
            new SupportMenuInflater(context).inflate(id(name, "menu"), menu);
            assertTrue(name, menu.size() > 0);
        }
        MenuBuilder menu = new MenuBuilder(context);
        new SupportMenuInflater(context).inflate(R.menu.table_activity_menu, menu);
        assertTrue(menu.findItem(R.id.action_search).getActionView() instanceof SearchView);
    }

    @Test
    public void everyPreferenceFileLoadsWithTheKeysTheSettingsLookUp() {
        // Screen gives PreferenceActivity a concrete class so it can be built and used as a host.
        PreferenceActivity activity = Robolectric.buildActivity(Screen.class).create().get();
        List<PreferenceActivity.Header> headers = new ArrayList<>();
        activity.loadHeadersFromResource(R.xml.preference_headers, headers);
        // Nine headers are expected, and each one must open a nested class of SettingsActivity.
        assertEquals(9, headers.size());
        for (PreferenceActivity.Header header : headers) {
            assertTrue(header.fragment.startsWith("com.dorrinix.ppmobile.ui.SettingsActivity$"));
        }
        // All preferences_ files go into the one screen, so findPreference can look up keys from
        // any of them; other xml files are skipped.
        for (String name : names("xml")) {
            if (name.startsWith("preferences_")) {
                activity.addPreferencesFromResource(id(name, "xml"));
            }
        }
        for (String key : new String[]{"pref_account_info", "pref_account_reset", "pref_general_screenlock",
                "pref_updates_notify", "pref_source_radarcape", "pref_source_rcaddress", "pref_resources_root",
                "pref_resources_operators", "pref_resources_silhouettes", "pref_resources_databases",
                "pref_airports_resetcolors", "pref_locations_reset", "pref_table_center", "pref_table_posless"}) {
            assertNotNull(key, activity.findPreference(key));
        }
    }

    @Test
    public void planeSymbolsMapStylesAndFlagsAreReadable() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Resources res = context.getResources();
        // "0", "_default" and "_a" to "_z" make 28 symbols, read as names like "planesymbol_a_x".
        List<String> symbols = new ArrayList<>(Arrays.asList("0", "_default"));
        for (char c = 'a'; c <= 'z'; c++) {
            symbols.add("_" + c);
        }
        for (String s : symbols) {
            int points = res.getIntArray(id("planesymbol" + s + "_x", "array")).length;
            // A symbol needs at least three points, with x and y arrays of the same length.
            assertTrue(s, points >= 3);
            assertEquals(s, points, res.getIntArray(id("planesymbol" + s + "_y", "array")).length);
            // Only the "0" symbol has no nose arrays; the others need equal nose x and y lengths.
            if (!s.equals("0")) {
                assertEquals(s, res.getIntArray(id("planesymbol" + s + "_nose_x", "array")).length,
                        res.getIntArray(id("planesymbol" + s + "_nose_y", "array")).length);
            }
        }
        for (String name : names("raw")) {
            try (InputStream in = res.openRawResource(id(name, "raw"))) {
                // The \A delimiter makes the whole stream one token, so each raw file must parse
                // as a non-empty JSON array; an empty file would make next() throw.
                assertTrue(name, new JSONArray(new Scanner(in).useDelimiter("\\A").next()).length() > 0);
            }
        }
        for (String country : new String[]{"United States", "United Kingdom", "Germany", "France", "Netherlands",
                "Ireland", "Switzerland", "Canada", "Spain", "Italy"}) {
            // Spaces become hyphens, so "United States" opens flags/United-States.png;
            // decodeStream returns null for data it cannot decode.
            try (InputStream in = context.getAssets().open("flags/" + country.replace(" ", "-") + ".png")) {
                assertNotNull(country, BitmapFactory.decodeStream(in));
            }
        }
    }
}
