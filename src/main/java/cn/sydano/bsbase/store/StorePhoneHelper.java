/*
 * Opens the SQLCipher database store_phone.db at version 1. On first creation it builds the table
 * store_phone2 with an autoincrement id and username and phone text columns. The static names
 * match the table and columns in that create statement.
 */
package cn.sydano.bsbase.store;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class StorePhoneHelper extends SQLiteOpenHelper{
    public static String COLUMN_USERNAME="username";
    public static String COLUMN_PHONE="phone";
    public static String TABLE_NAME="store_phone2";
    public static String DEFAULT_VALUE="";

    /**
     * @param context 上下文
     *
     *                数据库名称 store_phone
     *                当前使用版本号  1
     */
    public StorePhoneHelper(Context context){
        super(context,"store_phone.db",null,1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table store_phone2(id integer primary key autoincrement,username varchar(20) ,phone varchar(20))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
