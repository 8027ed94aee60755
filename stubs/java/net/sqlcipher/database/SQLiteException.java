package net.sqlcipher.database;

/*
 * Stand-in for SQLCipher's SQLiteException (net.sqlcipher, native-only when served): what the
 * stand-in SQLiteOpenHelper throws when android.database.sqlite cannot open the database.
 */
public class SQLiteException extends android.database.sqlite.SQLiteException {

    public SQLiteException(String message, Throwable cause) {
        super(message, cause);
    }
}
