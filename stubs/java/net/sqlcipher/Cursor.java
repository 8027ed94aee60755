package net.sqlcipher;

/*
 * Stand-in for SQLCipher's Cursor (net.sqlcipher; the served build needs native libraries that do
 * not load on the JVM). It wraps the cursor of android.database.sqlite and reads through it.
 */
public class Cursor extends android.database.CursorWrapper {

    public Cursor(android.database.Cursor cursor) {
        super(cursor);
    }
}
