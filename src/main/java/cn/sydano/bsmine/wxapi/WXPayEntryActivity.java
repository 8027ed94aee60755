/*
 * Activity with no lifecycle overrides. Its only member returns a fixed app id string.
 */
package cn.sydano.bsmine.wxapi;

import android.app.Activity;

/**
 * The screen WeChat hands a payment's result to (it looks for wxapi.WXPayEntryActivity); it also
 * names the app's WeChat app id.
 */
public class WXPayEntryActivity extends Activity {

    public String getAppId() {
        return "YOUR_WECHAT_APP_ID";
    }
}
