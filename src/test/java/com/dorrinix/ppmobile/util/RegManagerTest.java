/*
 * Exercises the registration state and the device serial it depends on. The state moves from
 * disclaimer to unregistered once the disclaimer flag is stored. A stored number whose code
 * checkReg rejects leaves the state unregistered, but the number still appears in the registration
 * text. The serial is the calcDigest of the first source accepted, in order: Build.SERIAL, then
 * ANDROID_ID, then an id kept in the installation file and cached in InstallationIdHolder.
 */
package com.dorrinix.ppmobile.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class RegManagerTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The installation id is held statically and would carry over between tests; clearing it
        // makes each test read or create it afresh.
        RegManager.InstallationIdHolder.installationId = null;
        ShadowBuild.setManufacturer("Acme");
    }

    @Test
    public void registrationStateNeverPassesTheLicence() {
        // With no preferences stored, the disclaimer has not been accepted yet.
        assertEquals(RegManager.REG_STATE_DISCLAIMER, RegManager.getRegState(context));
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(RegManager.PREF_DISCLAIMER, true).commit();
        assertEquals(RegManager.REG_STATE_UNREG, RegManager.getRegState(context));

        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt(RegManager.PREF_REGISTRATION_NUMBER, 4711)
                .putString(RegManager.PREF_AUTHENTICATION_CODE, "made-up").commit();
        // The made-up code is rejected, so the state must stay unregistered even though a number
        // is stored.
        assertFalse(RegManager.checkReg(context));
        assertEquals(RegManager.REG_STATE_UNREG, RegManager.getRegState(context));
        assertTrue(RegManager.getRegString(context).contains("Registration Number: 4711"));
    }

    @Test
    public void serialComesFromTheFirstGoodSource() {
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "R58M12XYZ");
        int fromBuild = RegManager.calcSerial(context);
        // A second call must give the same value, so the serial is stable while the source is
        // unchanged.
        assertEquals(fromBuild, RegManager.calcSerial(context));
        assertEquals(RegManager.calcDigest("R58M12XYZ".getBytes(StandardCharsets.UTF_8)), fromBuild);

        // A bad serial falls back to a good ANDROID_ID.
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "ABCDEF0001");
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcd12");
        assertEquals(RegManager.calcDigest("0123456789abcd12".getBytes(StandardCharsets.UTF_8)),
                RegManager.calcSerial(context));

        // A bad ANDROID_ID falls back to the installation file, which stays the same.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, RegManager.EMULATOR_ANDROID_ID);
        int fromFile = RegManager.calcSerial(context);
        // The fallback id is persisted in the app's files directory.
        File installation = new File(context.getFilesDir(), RegManager.INSTALLATION);
        assertTrue(installation.exists());
        // Clearing the cached id forces the next call to go back to the file, so the equal result
        // shows the id survives there.
        RegManager.InstallationIdHolder.installationId = null;
        assertEquals(fromFile, RegManager.calcSerial(context));
        // The file-based id must differ from the digest of the build serial.
        assertNotEquals(fromBuild, fromFile);
    }
}
