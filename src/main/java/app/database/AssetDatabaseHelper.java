/*
 * Supplies a SQLite database copied from a zipped asset rather than built by SQL, upgrades it with
 * SQL scripts stored as assets, and adds views that merge its Planes table with two optional
 * external database files. getWritableDatabase drives the path: openOrExtract opens or unzips the
 * file, a copy below minSupportedVersion is replaced, onUpgrade gathers a chain of scripts through
 * collectUpgradeScripts and sorts them with UpgradeScriptComparator, and the views are rebuilt for
 * whichever external files exist. The open connection is cached in database and reused by both
 * getters until close, which drops the views and detaches the external files. The initializing
 * flag guards against re-entry, and the static external-file fields and flags are shared by every
 * instance.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * A SQLiteOpenHelper that loads a pre-built database from the asset folder.
 * The database must be compressed. Higher version databases can be upgraded
 * provided upgrade scripts are found in the assets/databases folder
 */
public class AssetDatabaseHelper extends SQLiteOpenHelper{

    public static final String TAG = AssetDatabaseHelper.class.getSimpleName();

    public final Context context;
    public final String databaseName;
    public final int version;

    /**
     * Derived from the database name in the constructor; being public and non-final they can be
     * changed before the first open, when extraction, opening and script lookup read them.
     */
    public String assetPath;
    public String databaseDirectory;
    public String upgradeScriptFormat;
    public SQLiteDatabase database = null;
    public final SQLiteDatabase.CursorFactory cursorFactory;
    /**
     * True only while a getter is opening the database; a nested getter call or a close in that
     * window throws IllegalStateException.
     */
    public boolean initializing = false;
    /**
     * Static, so shared by all instances; the constructor sets them only when external storage is
     * mounted read-write, and otherwise they keep values set by an earlier instance.
     */
    public static File basestationFile,
            flightrouteFile;
    /**
     * Also static and recomputed by each constructor; close and getWritableDatabase read them to
     * choose which ATTACH, DETACH and view statements run, so the last constructed instance
     * decides for every instance.
     */
    public static boolean basestationAttached = false, flightrouteAttached = false;

    /**
     * A stored file whose non-zero version is below this is replaced by a fresh extraction rather
     * than upgraded; the default 0 never triggers that.
     */
    public int minSupportedVersion = 0;

    public AssetDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version){
        super(context, name, factory, version);

        // Checked after super, so the base constructor sees the arguments first; a version below 1
        // or a null name is rejected.
        if(version < 1) throw new IllegalArgumentException("Version must be >= 1, was " + version);
        if(name == null) throw new IllegalArgumentException("Databse name cannot be null");

        this.context = context;
        databaseName = name;
        cursorFactory = factory;
        this.version = version;
        // For a name "planes": asset "databases/planes.zip", scripts such as
        // "databases/planes_upgrade_3-4.sql", and the extracted file sits in the app's databases
        // directory under the bare name.
        assetPath = "databases/" + databaseName + ".zip";
        databaseDirectory = context.getApplicationInfo().dataDir + "/databases";
        upgradeScriptFormat = "databases/" + databaseName + "_upgrade_%s-%s.sql";

        // Read-only media pass the outer test but not the inner one, so the external files are set
        // only when storage is writable.
        String state = Environment.getExternalStorageState();
        if(Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)){
            if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
                basestationFile = new File(Environment.getExternalStorageDirectory(),"PPmobile"+ File.separator + "db" + File.separator + "basestation.sqb");
                flightrouteFile = new File(Environment.getExternalStorageDirectory(),"PPmobile"+ File.separator + "db" + File.separator + "flightroute.sqb");
            }
        }

        // A file counts as attached only when it exists and is not a directory.
        basestationAttached = basestationFile!= null && basestationFile.exists() && !basestationFile.isDirectory();
        flightrouteAttached = flightrouteFile!= null && flightrouteFile.exists() && !flightrouteFile.isDirectory();
    }

    /**
     * Unzips only the first entry of the asset archive into databaseDirectory under databaseName,
     * overwriting any existing file; I/O failures are rethrown as DatabaseException carrying the
     * original stack trace.
     */
    public final void extractDatabase(){
        try{
            InputStream source = context.getAssets().open(assetPath);

            File targetDirectory = new File(databaseDirectory + "/");
            // mkdir creates just the last directory level and its result is not checked, so a
            // failure shows up when the output file is opened.
            if(!targetDirectory.exists()) targetDirectory.mkdir();

            ZipInputStream zipIn = new ZipInputStream(source);
            ZipEntry file = zipIn.getNextEntry();

            // An empty archive is rejected; entries after the first are ignored.
            if(file == null) throw new DatabaseException("Archive is missing a SQLite database file");

            OutputStream target = new FileOutputStream(databaseDirectory + "/" + databaseName);
            try{
                byte[] buffer = new byte[1024];
                int length;
                // Copies in 1 KB chunks until read signals the end of the entry.
                while((length = zipIn.read(buffer)) > 0){ target.write(buffer, 0, length);}

                target.flush();
            }finally{
                // Both streams are closed after a read or write error too.
                target.close();
                zipIn.close();
            }
        }catch(FileNotFoundException e){
            // FileNotFoundException covers both a missing asset and an output file that cannot be
            // created, so it is caught before the general IOException.
            DatabaseException exception = new DatabaseException("Missing " + assetPath + " file in assets or target folder not writable");
            exception.setStackTrace(e.getStackTrace());
            throw exception;
        }catch(IOException e){
            DatabaseException exception = new DatabaseException("Unable to extract " + assetPath + " to data directory");
            exception.setStackTrace(e.getStackTrace());
            throw exception;
        }
    }

    /**
     * Walks backward from the target version looking for scripts named current-next: a found
     * script makes its start the new target, and current steps down until it passes min. Example
     * with min 1, target 4 and scripts 3-4 and 1-3 present: 3-4 is added and the target becomes 3,
     * 2-3 is missing, 1-3 is added, current reaches 0 and recursion stops, giving [3-4, 1-3].
     */
    public final void collectUpgradeScripts(int min, int current, int next, ArrayList<String> list){
        String scriptPath = String.format(upgradeScriptFormat, current, next);
        InputStream asset = null;
        try{
            asset = context.getAssets().open(scriptPath);
        } catch(IOException ignore){
        }
        if(asset != null){
            // The asset was opened only to see that it exists.
            try{ asset.close(); } catch(IOException ignore){}
            list.add(scriptPath);
            // Post-decrement: next takes the old current, then current drops by one.
            next = current--;
        }else{
            current--;
        }
        // One recursive call per version step, so depth grows with the gap between min and the
        // target.
        if(current >= min) collectUpgradeScripts(min, current, next, list);
    }

    /**
     * Runs inside the transaction opened by getWritableDatabase, so an exception here rolls the
     * upgrade back and leaves the stored version unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int current, int next){
        // build list of upgrade scripts
        ArrayList<String> list = new ArrayList<>();
        // The search starts at next - 1 so the first candidate is the script that ends exactly at
        // the new version.
        collectUpgradeScripts(current, next - 1, next, list);
        // Only an empty list is rejected; whatever scripts were found are run in order.
        if(list.isEmpty()) throw new DatabaseException("no upgrade script path from " + current + " to " + next);
        // sort list of upgrade scripts by increase in versions
        Collections.sort(list, new UpgradeScriptComparator());
        // run upgrade scripts
        for(String fileName : list){
            try(InputStream script = context.getAssets().open(fileName)){
                // The \A delimiter matches only at the start of input, so next() returns the whole
                // script as one string.
                String sQuery = new Scanner(script).useDelimiter("\\A").next();
                // Statements are split on every semicolon, so a script cannot hold a semicolon
                // inside a literal or trigger body; blank pieces, such as the text after the last
                // semicolon, are skipped.
                if(sQuery != null) for(String s : sQuery.split(";")) if(s.trim().length() > 0) db.execSQL(s);
            } catch(IOException e){
                // An unreadable script is only printed and skipped, so the remaining scripts still
                // run and the version is still stamped.
                e.printStackTrace();
            }
        }
    }

    /**
     * Empty because the schema arrives with the extracted file; the getters here never call it.
     */
    @Override
    public final void onCreate(SQLiteDatabase db){}

    /**
     * Orders script names by their from version, then their to version, so [3-4, 1-3] sorts to
     * [1-3, 3-4]; a name without the _upgrade_N-M pattern throws DatabaseException.
     */
    public class UpgradeScriptComparator implements Comparator{
        public final Pattern scriptPattern = Pattern.compile(".*_upgrade_([0-9]+)-([0-9]+).*");

        @Override
        public int compare(Object o1, Object o2){
            String fileName1 = (String) o1;
            String fileName2 = (String) o2;

            Matcher matcher1 = scriptPattern.matcher(fileName1);
            Matcher matcher2 = scriptPattern.matcher(fileName2);

            if(!matcher1.matches()){
                throw new DatabaseException("Invalid upgrade script file");
            }

            if(!matcher2.matches()){
                throw new DatabaseException("Invalid upgrade script file");
            }

            // Versions compare as integers, so 10-11 sorts after 9-10, unlike a plain string sort.
            int version11 = Integer.valueOf(matcher1.group(1));
            int version12 = Integer.valueOf(matcher2.group(1));
            int version21 = Integer.valueOf(matcher1.group(2));
            int version22 = Integer.valueOf(matcher2.group(2));

            if(version11 == version12){
                if(version21 == version22) return 0;
                else return version21 < version22 ? -1 : 1;
            }else{
                return version11 < version12 ? -1 : 1;
            }
        }
    }

    /**
     * Returns the existing file's connection, re-extracting first when update is true; a missing
     * or unopenable file is extracted and opened again, and null results if that second open also
     * fails.
     */
    public final SQLiteDatabase openOrExtract(boolean update){
        SQLiteDatabase database = openDatabaseFile();
        if(database != null){
            if(update){
                // The file is replaced, so its connection is closed first.
                database.close();
                extractDatabase();
                database = openDatabaseFile();
            }
            return database;
        }

        // openDatabaseFile returned null, meaning the file is absent or unreadable, which is the
        // cue to extract.
        extractDatabase();
        return openDatabaseFile();
    }

    /**
     * Rejected while a getter is initializing, since that getter is still building the connection.
     */
    @Override
    public synchronized void close(){
        if(initializing) throw new IllegalStateException("Closed during initialization");

        if(database != null && database.isOpen()){
            // Each cleanup statement ignores its own error, so close always reaches
            // database.close() and clears the cached field.
            try{database.execSQL("DROP VIEW IF EXISTS [TableInfoView]");} catch(Exception ignored){}
            try{database.execSQL("DROP VIEW IF EXISTS [MarkerInfoView]");} catch(Exception ignored){}
            // The static flag says only that the file existed; an ATTACH may have failed on open,
            // so a failing DETACH is ignored.
            if(basestationAttached) {
                try {
                    database.execSQL("DETACH bs");
                } catch (Exception e) {
                }
            }
            if(flightrouteAttached){
                try{
                    database.execSQL("DETACH fr");
                }catch(Exception e){
                }
            }
            database.close();
            database = null;
        }
    }

    /**
     * Opens the extracted file read-write; any SQLiteException, such as for a missing file,
     * becomes null for openOrExtract to act on.
     */
    public final SQLiteDatabase openDatabaseFile(){
        try{
            return SQLiteDatabase.openDatabase(databaseDirectory + "/" + databaseName, cursorFactory, SQLiteDatabase.OPEN_READWRITE);
        }catch(SQLiteException e){
            return null;
        }
    }

    /**
     * A cached connection is returned even if read-only; otherwise a writable open is tried first,
     * and only on SQLiteException, DatabaseException included, is the file opened read-only from
     * context.getDatabasePath.
     */
    @Override
    public synchronized SQLiteDatabase getReadableDatabase(){
        if(database != null && database.isOpen()) return database;

        if(initializing) throw new IllegalStateException("getReadableDatabase called recursively");

        try{
            return getWritableDatabase();
        } catch(SQLiteException e){
            if(databaseName == null) throw e;
        }

        SQLiteDatabase db = null;
        try{
            initializing = true;
            String path = context.getDatabasePath(databaseName).getPath();
            db = SQLiteDatabase.openDatabase(path, cursorFactory, SQLiteDatabase.OPEN_READONLY);
            // A read-only file cannot be upgraded or stamped, so any version other than the
            // current one is an error.
            if(db.getVersion() != version)
                throw new SQLiteException("Can't upgrade read-only database from version " + db.getVersion() + " to " + version + ": " + path);

            onOpen(db);
            this.database = db;
            return db;
        } finally{
            initializing = false;
            // After a failed open db is not the cached connection, so it is closed here; on
            // success it stays open as database.
            if(db != null && db != this.database) db.close();
        }
    }

    /**
     * Returns the cached connection only if it is open and writable, so a read-only one cached by
     * getReadableDatabase gets replaced.
     */
    @Override
    public synchronized SQLiteDatabase getWritableDatabase(){
        if(database != null && database.isOpen() && !database.isReadOnly()) return database;

        // A getter reached while another open is in progress, such as from onUpgrade or onOpen,
        // fails here instead of recursing.
        if(initializing) throw new IllegalStateException("getWritableDatabase called recursively");

        boolean success = false;
        SQLiteDatabase db = null;
        try{
            initializing = true;
            db = openOrExtract(false);
            int oldVersion = db.getVersion();
            // Example: minSupportedVersion 3 and a stored version 2 cause the file to be
            // overwritten from the asset instead of running scripts; version 0 is exempt.
            if((oldVersion != 0) && (oldVersion < minSupportedVersion)){
                db.close();
                db = openOrExtract(true);
                db.setVersion(version); // re-extracted copy is stamped with the current version
                oldVersion = db.getVersion();
            }
            // Upgrade and version stamp share one transaction, so both happen or neither does.
            if((oldVersion != version)){
                db.beginTransaction();
                try{
                    // A version of 0 gets no scripts, only the stamp below.
                    if(oldVersion != 0){
                        // Throwing here ends the transaction without success, so nothing changes.
                        if(oldVersion > version){
                            throw new SQLiteException("Can't downgrade database from version " + oldVersion + " to " + version + ": " + db.getPath());
                        }
                        onUpgrade(db, oldVersion, version);
                    }
                    db.setVersion(version);
                    db.setTransactionSuccessful();
                }
                finally{
                    db.endTransaction();
                }
            }
            // Dropped first so the views below are rebuilt for the external files present now; the
            // fallback views are created without TEMP and so stay in the file between opens.
            db.execSQL("DROP VIEW IF EXISTS [MarkerInfoView]");
            db.execSQL("DROP VIEW IF EXISTS [TableInfoView]");
            try{
                // The files are attached under the fixed aliases bs and fr, which the view SQL and
                // the DETACH in close rely on; each path is placed inside single quotes.
                if(basestationAttached) db.execSQL("ATTACH '" + basestationFile.getAbsoluteFile() + "' AS " + "bs");
                if(flightrouteAttached) db.execSQL("ATTACH '" + flightrouteFile.getAbsoluteFile() + "' AS " + "fr");
                // Each view prefers a non-empty value from the attached tables and falls back to
                // the Planes column through COALESCE(NULLIF(x,''), y); a UserTag of 'Seen' counts
                // as empty, and Interested becomes 0 when no aircraft row matches.
                if(basestationAttached && flightrouteAttached){
                    // full set
                    db.execSQL("CREATE TEMP VIEW [MarkerInfoView] AS " +
                            "SELECT [pl].[_id],[pl].[icao],[pl].[time],[pl].[latitude],[pl].[longitude],[pl].[heading],[pl].[speed],[pl].[altitude],[pl].[vspeed],[pl].[flightno],COALESCE(NULLIF([bs].[Registration],''),[pl].[registration]) registration,COALESCE(NULLIF(NULLIF([bs].[UserTag],''),'Seen'),[at].[MarkerId]) MarkerId,COALESCE([bs].[Interested]!=0,0) Interested " +
                            "FROM [Planes] AS [pl] " +
                            "LEFT OUTER JOIN [bs].[Aircraft] AS [bs] ON [pl].[icao] = [bs].[ModeS] " +
                            "LEFT OUTER JOIN (SELECT DISTINCT [AircraftType].[Icao],[AircraftType].[MarkerId] FROM [AircraftType]) AS [at] ON COALESCE(NULLIF([bs].[ICAOTypeCode],''),[pl].[type]) = [at].[Icao]");
                    // The cv subquery matches each plane's icaoint against CodeBlockView by bit
                    // mask and groups to one row per icao, supplying Country and IsMilitary.
                    db.execSQL("CREATE TEMP VIEW [TableInfoView] AS " +
                            "SELECT [pl].[_id],[pl].[icao],[pl].[time],[pl].[latitude],[pl].[longitude],[pl].[heading],[pl].[speed],COALESCE(NULLIF([bs].[ICAOTypeCode],''),[pl].[type]) type,COALESCE(NULLIF([fr].[Route],''),[pl].[route]) route,[pl].[squawk],[pl].[altitude],[pl].[vspeed],[pl].[flightno],COALESCE(NULLIF([bs].[Registration],''),[pl].[registration]) registration,[pl].[origin],[pl].[sharers],COALESCE(NULLIF(NULLIF([bs].[UserTag],''),'Seen'),[at].[MarkerId]) MarkerId,COALESCE(NULLIF([bs].[ModeSCountry],''),[cv].[Country]) Country,[cv].[IsMilitary],[bs].[OperatorFlagCode] OperatorFlagCode,COALESCE([bs].[Interested]!=0,0) Interested " +
                            "FROM [Planes] AS [pl] " +
                            "LEFT OUTER JOIN [bs].[Aircraft] AS [bs] ON [pl].[icao] = [bs].[ModeS] " +
                            "LEFT OUTER JOIN [fr].[FlightRoute] AS [fr] ON [pl].[flightno] = [fr].[flight] " +
                            "LEFT OUTER JOIN (SELECT DISTINCT [AircraftType].[Icao],[AircraftType].[MarkerId] FROM [AircraftType]) AS [at] ON COALESCE(NULLIF([bs].[ICAOTypeCode],''),[pl].[type]) = [at].[Icao] " +
                            "LEFT OUTER JOIN (SELECT * FROM (SELECT [pb].[_id],[pb].[icao],[cb].* FROM [Planes] AS [pb] LEFT JOIN [CodeBlockView] AS [cb] ON ([pb].[icaoint] & [cb].[SignificantBitMask]) = [cb].[BitMask] ORDER BY [cb].[SignificantBitMask] ASC) GROUP BY [icao])AS [cv] ON [pl].[icao] = [cv].[icao]");

                }
                else if(basestationAttached){
                    // basestation only
                    db.execSQL("CREATE TEMP VIEW [MarkerInfoView] AS " +
                            "SELECT [pl].[_id],[pl].[icao],[pl].[time],[pl].[latitude],[pl].[longitude],[pl].[heading],[pl].[speed],[pl].[altitude],[pl].[vspeed],[pl].[flightno],COALESCE(NULLIF([bs].[Registration],''),[pl].[registration]) registration,COALESCE(NULLIF(NULLIF([bs].[UserTag],''),'Seen'),[at].[MarkerId]) MarkerId,COALESCE([bs].[Interested]!=0,0) Interested " +
                            "FROM [Planes] AS [pl] " +
                            "LEFT OUTER JOIN [bs].[Aircraft] AS [bs] ON [pl].[icao] = [bs].[ModeS] " +
                            "LEFT OUTER JOIN (SELECT DISTINCT [AircraftType].[Icao],[AircraftType].[MarkerId] FROM [AircraftType]) AS [at] ON COALESCE(NULLIF([bs].[ICAOTypeCode],''),[pl].[type]) = [at].[Icao]");
                    // Same as the full set except route comes only from Planes, since fr is not
                    // attached.
                    db.execSQL("CREATE TEMP VIEW [TableInfoView] AS " +
                            "SELECT [pl].[_id],[pl].[icao],[pl].[time],[pl].[latitude],[pl].[longitude],[pl].[heading],[pl].[speed],COALESCE(NULLIF([bs].[ICAOTypeCode],''),[pl].[type]) type,[pl].[route],[pl].[squawk],[pl].[altitude],[pl].[vspeed],[pl].[flightno],COALESCE(NULLIF([bs].[Registration],''),[pl].[registration]) registration,[pl].[origin],[pl].[sharers],COALESCE(NULLIF(NULLIF([bs].[UserTag],''),'Seen'),[at].[MarkerId]) MarkerId,COALESCE(NULLIF([bs].[ModeSCountry],''),[cv].[Country]) Country,[cv].[IsMilitary],[bs].[OperatorFlagCode] OperatorFlagCode,COALESCE([bs].[Interested]!=0,0) Interested " +
                            "FROM [Planes] AS [pl] " +
                            "LEFT OUTER JOIN [bs].[Aircraft] AS [bs] ON [pl].[icao] = [bs].[ModeS] " +
                            "LEFT OUTER JOIN (SELECT DISTINCT [AircraftType].[Icao],[AircraftType].[MarkerId] FROM [AircraftType]) AS [at] ON COALESCE(NULLIF([bs].[ICAOTypeCode],''),[pl].[type]) = [at].[Icao] " +
                            "LEFT OUTER JOIN (SELECT * FROM (SELECT [pb].[_id],[pb].[icao],[cb].* FROM [Planes] AS [pb] LEFT JOIN [CodeBlockView] AS [cb] ON ([pb].[icaoint] & [cb].[SignificantBitMask]) = [cb].[BitMask] ORDER BY [cb].[SignificantBitMask] ASC) GROUP BY [icao])AS [cv] ON [pl].[icao] = [cv].[icao]");
                }
                else if(flightrouteAttached){
                    // flightroute only
                    db.execSQL("CREATE VIEW [MarkerInfoView] AS " +
                            "SELECT [pl].[_id],[pl].[icao],[pl].[time],[pl].[latitude],[pl].[longitude],[pl].[heading],[pl].[speed],[pl].[altitude],[pl].[vspeed],[pl].[flightno],[pl].[registration],[at].[MarkerId],0 Interested " +
                            "FROM [Planes] AS [pl] " +
                            "LEFT OUTER JOIN (SELECT DISTINCT [AircraftType].[Icao],[AircraftType].[MarkerId] FROM [AircraftType]) AS [at] ON [pl].[type] = [at].[Icao]");
                    // Without bs, type, registration and MarkerId come straight from Planes and
                    // OperatorFlagCode is NULL.
                    db.execSQL("CREATE TEMP VIEW [TableInfoView] AS " +
                            "SELECT [pl].[_id],[pl].[icao],[pl].[time],[pl].[latitude],[pl].[longitude],[pl].[heading],[pl].[speed],[pl].[type],COALESCE(NULLIF([fr].[Route],''),[pl].[route]) route,[pl].[squawk],[pl].[altitude],[pl].[vspeed],[pl].[flightno],[pl].[registration],[pl].[origin],[pl].[sharers],[at].[MarkerId],[cv].[Country],[cv].[IsMilitary],NULL OperatorFlagCode,0 Interested " +
                            "FROM [Planes] AS [pl] " +
                            "LEFT OUTER JOIN [fr].[FlightRoute] AS [fr] ON [pl].[flightno] = [fr].[flight] " +
                            "LEFT OUTER JOIN (SELECT DISTINCT [AircraftType].[Icao],[AircraftType].[MarkerId] FROM [AircraftType]) AS [at] ON [pl].[type] = [at].[Icao] " +
                            "LEFT OUTER JOIN (SELECT * FROM (SELECT [pb].[_id],[pb].[icao],[cb].* FROM [Planes] AS [pb] LEFT JOIN [CodeBlockView] AS [cb] ON ([pb].[icaoint] & [cb].[SignificantBitMask]) = [cb].[BitMask] ORDER BY [cb].[SignificantBitMask] ASC) GROUP BY [icao])AS [cv] ON [pl].[icao] = [cv].[icao]");
                }
            }catch(Exception e){
                // Any failure above, including a failed ATTACH, removes partly created views so
                // the finally block can create the plain versions.
                db.execSQL("DROP VIEW IF EXISTS [MarkerInfoView]");
                db.execSQL("DROP VIEW IF EXISTS [TableInfoView]");
            }finally{
                // plain views without attached databases, if none were created above
                db.execSQL("CREATE VIEW IF NOT EXISTS [MarkerInfoView] AS " +
                        "SELECT [pl].[_id],[pl].[icao],[pl].[time],[pl].[latitude],[pl].[longitude],[pl].[heading],[pl].[speed],[pl].[altitude],[pl].[vspeed],[pl].[flightno],[pl].[registration],[at].[MarkerId],0 Interested " +
                        "FROM [Planes] AS [pl] " +
                        "LEFT OUTER JOIN (SELECT DISTINCT [AircraftType].[Icao],[AircraftType].[MarkerId] FROM [AircraftType]) AS [at] ON [pl].[type] = [at].[Icao]");
                db.execSQL("CREATE VIEW IF NOT EXISTS [TableInfoView] AS " +
                        "SELECT [pl].[_id],[pl].[icao],[pl].[time],[pl].[latitude],[pl].[longitude],[pl].[heading],[pl].[speed],[pl].[type],[pl].[route],[pl].[squawk],[pl].[altitude],[pl].[vspeed],[pl].[flightno],[pl].[registration],[pl].[origin],[pl].[sharers],[at].[MarkerId],[cv].[Country],[cv].[IsMilitary],NULL OperatorFlagCode,0 Interested " +
                        "FROM [Planes] AS [pl] " +
                        "LEFT OUTER JOIN (SELECT DISTINCT [AircraftType].[Icao],[AircraftType].[MarkerId] FROM [AircraftType]) AS [at] ON [pl].[type] = [at].[Icao] " +
                        "LEFT OUTER JOIN (SELECT * FROM (SELECT [pb].[_id],[pb].[icao],[cb].* FROM [Planes] AS [pb] LEFT JOIN [CodeBlockView] AS [cb] ON ([pb].[icaoint] & [cb].[SignificantBitMask]) = [cb].[BitMask] ORDER BY [cb].[SignificantBitMask] ASC) GROUP BY [icao])AS [cv] ON [pl].[icao] = [cv].[icao]");
            }
            // Reached only after every opening step succeeds; success then lets the finally block
            // move this connection into the cache.
            onOpen(db);
            success = true;
            return db;
        } finally{
            initializing = false;
            // The previously cached connection, such as a read-only one, is closed before the new
            // one replaces it; on failure only the new connection is closed.
            if(success){
                if(database != null) database.close();
                database = db;
            }else if(db != null){
                db.close();
            }
        }
    }
}
