/*
 * Declares the requests of the mine module: saving, updating and deleting whitelist entries,
 * fetching info, requesting a code and querying records. Each call takes the calling BaseActivity
 * and a ValueCallback, and passes any extra arguments as strings in a fixed order.
 */
package cn.sydano.bsmine.model;

import cn.sydano.bsbase.callback.ValueCallback;
import cn.sydano.bsbase.core.BaseActivity;

public interface MineModel {
    void addWhiteInfo(BaseActivity activity, ValueCallback callback, String... values);
    void updateWhiteInfo(BaseActivity activity, ValueCallback callback, String... values);
    String getInfo(BaseActivity activity, ValueCallback callback);
    String deleteWhiteInfo(BaseActivity activity, ValueCallback callback, String... values);
    public String requestCode(BaseActivity activity, ValueCallback callback,String codeType);
    String queryRecords(BaseActivity activity, ValueCallback callback, String... values);
}
