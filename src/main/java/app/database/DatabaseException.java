/*
 * Unchecked SQLiteException subtype for extraction, upgrade and script-name failures.
 */
package app.database;

import android.database.sqlite.SQLiteException;

public class DatabaseException extends SQLiteException{

    public DatabaseException(String message){
        super(message);
    }
}
