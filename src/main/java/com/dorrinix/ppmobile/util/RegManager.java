/*
 * Decides whether the app is registered by comparing a stored registration number against a value
 * derived from the device. calcSerial picks an identifier (the hardware serial, else the Secure
 * ANDROID_ID, else a random UUID kept in a file named INSTALLATION) and hashes it with the native
 * calcDigest; checkReg feeds that into the native calcReg and compares the result with the stored
 * number. getRegState checks the default shared preferences in a fixed order to return one of four
 * states, and getRegString and getRegStringHTML format the same three values for display. The
 * native methods need the library loaded in the static block.
 */
package com.dorrinix.ppmobile.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.Locale;
import java.util.UUID;

public class RegManager {
    public static final String TAG = "RegManager";

    /**
     * getRegState reaches a higher value only when every earlier check passes, so the number rises
     * as the disclaimer, registration and authentication steps are satisfied.
     */
    public static final int REG_STATE_DISCLAIMER = 0;
    public static final int REG_STATE_UNREG = 1;
    public static final int REG_STATE_REG = 2;
    public static final int REG_STATE_AUTH = 3;

    public static final String PREF_DISCLAIMER = "pref_disclaimer";
    public static final String PREF_REGISTRATION_NUMBER = "pref_registration_number";
    public static final String PREF_AUTHENTICATION_CODE = "pref_authentication_code";

    /**
     * An ANDROID_ID equal to this constant is treated as unusable and sends calcSerial to the
     * installation file.
     */
    public static final String EMULATOR_ANDROID_ID = "9774d56d682e549c";
    public static final String INSTALLATION = "INSTALLATION";
    /**
     * Filled lazily by id() from the INSTALLATION file and reused afterwards; calcSerial keeps its
     * own copy in InstallationIdHolder, but both read the same file, so once it exists they hold
     * the same UUID.
     */
    public static       String sID = null;

    /**
     * Matched by substring after lowercasing, so a serial such as ABCDEF99 counts as bad.
     */
    public static final String[] BAD_SERIAL_PATTERNS = {"1234567", "abcdef", "dead00beef"};

    /**
     * Matched by whole-string equality after lowercasing: Alps is bad, Alps2 is not.
     */
    public static final String[] BAD_MANUFACTURER_PATTERNS = {
            "alps", "assistant", "jaiyu", "jyt", "maysun", "msun", "qumo", "unknown", "wst"
    };

    /**
     * Returns a digest of the first usable identifier: Build.SERIAL unless empty, "unknown" or
     * matching a bad pattern; then ANDROID_ID unless empty, the emulator value, only zeros and
     * dashes, from a listed manufacturer or not 16 characters long; then the installation UUID. A
     * listed manufacturer rejects even a well-formed ANDROID_ID. While these sources stay the
     * same, repeated calls give the same number, which checkReg relies on.
     */
    public static int calcSerial(Context context) {
        String serial = null;
        try {
            // Reading the field can fail with NoSuchFieldError on a platform without it; serial
            // then stays null, which isEmpty treats as empty, so the fallback path runs.
            serial = Build.SERIAL;
        } catch (NoSuchFieldError ignored) {}
        if (TextUtils.isEmpty(serial) || "unknown".equals(serial) || isBadSerial(serial)) {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            String manufacturer = Build.MANUFACTURER;
            if (TextUtils.isEmpty(id) ||
                    EMULATOR_ANDROID_ID.equals(id) ||
                    isBadDeviceId(id) ||
                    isBadManufacturer(manufacturer) ||
                    id.length() != 16) {
                // Fall back to a per-installation random id, cached separately from sID
                synchronized (InstallationIdHolder.class) {
                    // Checked under the lock on InstallationIdHolder.class, so concurrent first
                    // calls create and read the file once and later calls skip disk access.
                    if (InstallationIdHolder.installationId == null) {
                        File installation = new File(context.getFilesDir(), INSTALLATION);
                        try {
                            // An existing file is never overwritten, so the UUID persists across
                            // launches as long as the app's files directory is kept.
                            if (!installation.exists())
                                InstallationIdHolder.writeInstallationFile2(installation);
                            InstallationIdHolder.installationId = InstallationIdHolder.readInstallationFile2(installation);
                        } catch (Exception e) {
                            // I/O failures are rethrown unchecked, so calcSerial and callers such
                            // as getRegState can throw RuntimeException instead of returning.
                            throw new RuntimeException(e);
                        }
                    }
                    id = InstallationIdHolder.installationId;
                }
            }
            serial = id;
        }
        // The chosen string's UTF-8 bytes go to calcDigest; its result is what the display methods
        // show after the PM prefix and what checkReg passes to calcReg.
        return calcDigest(serial.getBytes(Charset.forName("UTF-8")));
    }

    public static int getReg(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // -1 marks that no number is stored; the display methods print NONE for it.
        return sharedPreferences.getInt(PREF_REGISTRATION_NUMBER, -1);
    }

    public static String getAuth(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Empty string when absent; the display methods print NONE for an empty code.
        return sharedPreferences.getString(PREF_AUTHENTICATION_CODE, "");
    }

    /**
     * Checks run in order: no accepted disclaimer gives DISCLAIMER, a missing or mismatching
     * registration number gives UNREG, then a stored authentication code of any value gives AUTH,
     * otherwise REG. Because the disclaimer check comes first, a valid registration is not
     * reported until the disclaimer flag is true.
     */
    public static synchronized int getRegState(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (!sharedPreferences.getBoolean(PREF_DISCLAIMER, false)) {
            return REG_STATE_DISCLAIMER;
        }

        if (!sharedPreferences.contains(PREF_REGISTRATION_NUMBER)) {
            return REG_STATE_UNREG;
        }
        else if (!checkReg(context)) {
            return REG_STATE_UNREG;
        }
        else {
            // Only the presence of the code is tested; its content is not compared with anything
            // here.
            if (!sharedPreferences.contains(PREF_AUTHENTICATION_CODE)) {
                return REG_STATE_REG;
            }
            else {
                return REG_STATE_AUTH;
            }
        }
    }

    public static synchronized String getRegString(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        int reg = sharedPreferences.getInt(PREF_REGISTRATION_NUMBER, -1);
        String auth = sharedPreferences.getString(PREF_AUTHENTICATION_CODE, "");
        StringBuilder builder = new StringBuilder();
        // Example line: Serial Number: PM12345 when calcSerial returns 12345, or PM-12345 for a
        // negative digest; Locale.US keeps the digits ASCII whatever the device locale.
        builder.append(String.format(Locale.US, "Serial Number: PM%d", calcSerial(context)));
        builder.append("\n");
        builder.append(String.format(Locale.US, "Registration Number: %s", (reg == -1) ? "NONE" : Integer.toString(sharedPreferences.getInt(PREF_REGISTRATION_NUMBER, -1))));
        builder.append("\n");
        builder.append(String.format(Locale.US, "Authentication Code: %s", (auth.equals("")) ? "NONE" : sharedPreferences.getString(PREF_AUTHENTICATION_CODE, "")));

        return builder.toString();
    }

    /**
     * Same three fields as getRegString, with bold labels and <br /> separators instead of
     * newlines.
     */
    public static String getRegStringHTML(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        int reg = sharedPreferences.getInt(PREF_REGISTRATION_NUMBER, -1);
        String auth = sharedPreferences.getString(PREF_AUTHENTICATION_CODE, "");
        StringBuilder builder = new StringBuilder();
        builder.append(String.format(Locale.US, "<b>Serial Number:</b> PM%d", calcSerial(context)));
        builder.append("<br />");
        builder.append(String.format(Locale.US, "<b>Registration Number:</b> %s", (reg == -1) ? "NONE" : Integer.toString(sharedPreferences.getInt(PREF_REGISTRATION_NUMBER, -1))));
        builder.append("<br />");
        builder.append(String.format(Locale.US, "<b>Authentication Code:</b> %s", (auth.equals("")) ? "NONE" : sharedPreferences.getString(PREF_AUTHENTICATION_CODE, "")));

        return builder.toString();
    }

    /**
     * Recomputes the expected number from the device on every call and compares it with the stored
     * one reduced modulo 65536.
     */
    public static synchronized boolean checkReg(Context context) {
        int calc = calcReg(calcSerial(context));
        // Only the low 16 bits of a non-negative stored number count: 131077 % 65536 is 5, so it
        // matches when calcReg returns 5. With nothing stored, getReg gives -1, and -1 % 65536 is
        // -1 in Java.
        return (calc == getReg(context) % 65536);
    }

    /**
     * Returns the installed package's versionName, or 1.0.0 when the package lookup throws
     * NameNotFoundException.
     */
    public static String getVersion(Context context) {
        String VERSION = "1.0.0";
        try {
            PackageInfo packageinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            VERSION = packageinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.getMessage();
        }
        return VERSION;
    }

    /**
     * An empty or null manufacturer counts as bad, which also sends calcSerial to the installation
     * UUID.
     */
    public static boolean isBadManufacturer(String value) {
        if (!TextUtils.isEmpty(value)) {
            value = value.toLowerCase();
            for (String badPattern : BAD_MANUFACTURER_PATTERNS) {
                if (value.equals(badPattern)) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * An empty or null serial counts as bad; otherwise any listed pattern found anywhere in the
     * lowercased value marks it bad.
     */
    public static boolean isBadSerial(String value) {
        if (!TextUtils.isEmpty(value)) {
            value = value.toLowerCase();
            for (String badPattern : BAD_SERIAL_PATTERNS) {
                if (value.contains(badPattern)) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }

    public static boolean isBadDeviceId(String value) {
        if (TextUtils.isEmpty(value)) {
            return true;
        } else {
            // Rejects ids made only of zeros, dashes and surrounding whitespace: 0000-0000 becomes
            // blanks, trims to empty and is bad, while 0000a000 keeps the a and passes.
            return TextUtils.isEmpty(value
                    .replace('0', ' ')
                    .replace('-', ' ').trim());
        }
    }

    /**
     * True from API 26 onward, since N_MR1 is API 25.
     */
    public static boolean isO() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1;
    }

    /**
     * Implemented in the native library loaded by the static block; calcSerial hashes the
     * identifier bytes through it.
     */
    @SuppressWarnings("SameParameterValue")
    public static native int calcDigest(byte[] array);

    /**
     * Native mapping from the calcSerial value to the expected registration number that checkReg
     * compares.
     */
    public static native int calcReg(int serial);

    /**
     * Returns the installation UUID, creating the INSTALLATION file on first use; the class-level
     * lock means sID is filled once.
     */
    public static synchronized String id(Context context) {
        if (sID == null) {
            File installation = new File(context.getFilesDir(), INSTALLATION);
            try {
                if (!installation.exists())
                    writeInstallationFile(installation);
                sID = readInstallationFile(installation);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return sID;
    }

    /**
     * Reads the whole file into a buffer sized by its length and decodes it with the platform
     * default charset; UUID text is ASCII, so the charset does not alter it.
     */
    @SuppressWarnings("SameParameterValue")
    public static String readInstallationFile(File installation) throws IOException {
        RandomAccessFile f = new RandomAccessFile(installation, "r");
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        return new String(bytes);
    }

    /**
     * Writes a fresh random UUID string as the file's entire content, replacing anything already
     * there.
     */
    public static void writeInstallationFile(File installation) throws IOException {
        FileOutputStream out = new FileOutputStream(installation);
        String id = UUID.randomUUID().toString();
        out.write(id.getBytes());
        out.close();
    }

    /**
     * Holds the installation id copy that calcSerial fills and reads, guarded there by locking on
     * this class.
     */
    public static class InstallationIdHolder {
        public static String installationId;

        /**
         * Same read as readInstallationFile, with the file also closed in finally when reading
         * fails.
         */
        public static String readInstallationFile2(File installation) throws IOException {
            final RandomAccessFile f = new RandomAccessFile(installation, "r");
            try {
                final byte[] bytes = new byte[(int) f.length()];
                f.readFully(bytes);
                f.close();
                return new String(bytes);
            }
            finally {
                f.close();
            }
        }

        /**
         * Same write as writeInstallationFile, closing the stream in finally and ignoring a
         * failure during close.
         */
        public static void writeInstallationFile2(File installation) throws IOException {
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(installation);
                String id = UUID.randomUUID().toString();
                out.write(id.getBytes());
            }
            finally {
                if (out != null) {
                    try {
                        out.close();
                    }
                    catch (IOException ignored) {}
                }
            }
        }
    }


    static {
        // Runs when the class is first initialized; if loading fails, that first use throws
        // UnsatisfiedLinkError and later uses fail with NoClassDefFoundError.
        System.loadLibrary("reg_manager");
    }


}
