/*
 * Keeps a local table of store phone numbers in an encrypted SQLCipher database, refreshed from
 * the server and searched by full number or trailing digits. The static initializer opens the
 * database once at class load, and every method uses that shared handle. syncPhoneNumbers fetches
 * the list for the logged-in user, parses it and replaces the table's rows; findPhone and
 * searchPhones then read from it.
 */
package cn.sydano.bsbase.utils;

import android.content.ContentValues;

import cn.sydano.bsbase.core.BaseActivity;
import cn.sydano.bsbase.core.BaseApplication;
import cn.sydano.bsbase.core.Defaults;
import cn.sydano.bsbase.http.api.ApiFactory;
import cn.sydano.bsbase.http.api.BaseRetrofitService;
import cn.sydano.bsbase.http.callback.RxCallback;
import cn.sydano.bsbase.model.StorePhone;
import cn.sydano.bsbase.model.User;
import cn.sydano.bsbase.store.StorePhoneHelper;

import java.util.ArrayList;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

import okhttp3.MultipartBody;

import rx.Observable;

/**
 * 门店手机号数据工具类
 */
public class PhoneDbUtils {

    static StorePhoneHelper dbHelper;
    static SQLiteDatabase database;

    static {
        // Runs once at class load, so BaseApplication.getInstance must already be set by then. A
        // writable open is tried first, and a read-only open with the same passphrase is the
        // fallback.
        if (dbHelper == null) {
            dbHelper = new StorePhoneHelper(BaseApplication.getInstance());
        }

        database = null;
        try {
            database = dbHelper.getWritableDatabase("tUDJF1l3");
        } catch (SQLiteException e) {
            database = dbHelper.getReadableDatabase("tUDJF1l3");
        }
    }

    /**
     * 同步门店phone
     */
    public static void syncPhoneNumbers(BaseActivity ctx) {
        LogUtils.error("同步门店手机号");

        // The stored user supplies both ids sent in the form. Without a stored user the sync stops
        // with a login-expired message.
        final User user = SpUtils.getObjectPref("User", ctx, "userInfo", User.class);
        if (user == null) {
            ToastUtils.showMessage("登录过期，请重新登录");
            return;
        }

        ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });

        MultipartBody requestBody = new MultipartBody.Builder()
                .addFormDataPart("_sydano_userId_", user.get_sydano_userId_())
                .addFormDataPart("_sydano_web_", user.get_sydano_web_())
                .build();

        Observable observable = ApiFactory.getInstance().createApi(BaseRetrofitService.class, Defaults.STRING_TYPE).syncStorePhone(requestBody);
        ApiFactory.getInstance().setObservable(ctx, observable, false, false, new RxCallback<String>() {
            @Override
            public void onNext(String rspStr) {
                try {
                    // The response is read as plain text. The list starts right after <phone>" and
                    // ends at the last double quote, so <phone>"138,139" gives ["138","139"]. A
                    // response without the tag leaves the stored table as it is.
                    String startTag = "<phone>\"";
                    if (!rspStr.contains(startTag)) {
                        return;
                    }
                    int start = rspStr.indexOf(startTag) + startTag.length();
                    final int end = rspStr.lastIndexOf("\"");
                    final String phoneStr = rspStr.substring(start, end);
                    final String[] phones = phoneStr.split(",");


                    // The table is cleared before the new list is inserted, so it ends up holding
                    // exactly the server's numbers. An exception thrown earlier, such as end
                    // falling before start in substring, is only logged and leaves the old rows in
                    // place.
                    deleteAllPhones();
                    insertPhones(phones);
                } catch (Exception e) {
                    LogUtils.error("onNext同步手机号出错1：" + e.getMessage());
                }
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils.showMessage("同步手机号出错");
                LogUtils.error("onError同步手机号出错2：" + e.getMessage());
            }

            @Override
            public void onComplete() {
            }
        });
    }


    /**
     * 删除表全部数据
     */
    public static int deleteAllPhones() {
        // A null where clause deletes every row, and the return value is the number of rows
        // removed.
        int ret = database.delete("store_phone2", null, null);
        LogUtils.debug("删除数据库中的所有数据:" + ret);
        return ret;
    }

    /**
     * 逐条插入
     */
    public static long insertPhone(String phone) {
        LogUtils.debug("向数据库中插入一条手机号:" + phone);
        ContentValues values = new ContentValues();
        values.put("phone", phone);

        // Returns the new row id, or -1 when SQLite rejects the row.
        return database.insert("store_phone2", null, values);
    }

    /**
     * 批量插入
     */
    public static long insertPhones(String[] phones) {
        long ret = -1;
        if (phones == null) {
            LogUtils.error("DBUtil 批量insert 参数为空");
            return ret;
        }
        LogUtils.debug("向数据库中批量插入手机号,共" + phones.length + "条:" + phones.toString());

        // All inserts run in one transaction, which commits only if setTransactionSuccessful was
        // reached. An exception mid-batch therefore rolls back the rows already inserted in it.
        // The returned value is the last insert's row id, or -1 for null input.
        database.beginTransaction();

        try {
            for (int i = 0; i < phones.length; i++) {
                ret = insertPhone(phones[i]);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.error("DBUtil 批量insert 异常：" + e.getMessage());
            return ret;
        } finally {
            if (database != null) {
                database.endTransaction();
            }
        }

        return ret;
    }

    /**
     * 根据手机号搜索
     */
    public static String findPhone(String phoneNum) {
        if (StringUtils.isBlank(phoneNum)) {
            LogUtils.error("phoneNum 的值不能是空的");
            return "";
        }

        Cursor cursor = database.query("store_phone2", new String[]{"id", "username", "phone"}, "phone = ?", new String[]{phoneNum}, null, null, null);
        String phone = "";
        // Only exact matches count. With several matching rows, the last row's phone wins, and no
        // match gives an empty string.
        if (cursor.moveToFirst()) {
            do {
                phone = cursor.getString(cursor.getColumnIndex("phone"));
            } while (cursor.moveToNext());
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }

        return phone;
    }


    /**
     * Each searchPhones call clears and refills this same instance, so a list returned earlier
     * changes on the next search.
     */
    static ArrayList<StorePhone> phoneList = new ArrayList<StorePhone>();

    /**
     * 根据尾号搜索
     */
    public static ArrayList<StorePhone> searchPhones(String phoneTailPrefix) {
        // Blank input returns null, not an empty list.
        if (StringUtils.isBlank(phoneTailPrefix)) {
            return null;
        }

        phoneList.clear();

        if (database.isOpen()) {
            LogUtils.debug("数据库已打开");
        }
        // The pattern puts % only in front, so it matches numbers ending with the given digits;
        // 1234 matches any phone whose last four digits are 1234. A % or _ in the input also acts
        // as a wildcard.
        Cursor cursor = database.query("store_phone2", new String[]{"id", "username", "phone"}, "phone like ?", new String[]{"%" + phoneTailPrefix}, null, null, null);
        LogUtils.debug("cursor：" + cursor.toString());

        if (cursor.moveToFirst()) {
            LogUtils.debug("cursor.moveToFirst()：" + cursor.moveToFirst());
            do {
                StorePhone sp = new StorePhone();
                sp.setId(cursor.getInt(cursor.getColumnIndex("id")));
                sp.setUserName(cursor.getString(cursor.getColumnIndex("username")));
                sp.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
                phoneList.add(sp);
            } while (cursor.moveToNext());
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }

        return phoneList;
    }
}
