/*
 * Declares two notice operations: resend by one id string, and query sent messages by several
 * filter values; each reports through a ValueCallback.
 */
package cn.sydano.bsbase.d;

import cn.sydano.bsbase.callback.ValueCallback;
import cn.sydano.bsbase.core.BaseActivity;

public interface NoticeService {

    void reSendNotice(BaseActivity activity,ValueCallback valueCallback, String params);
    void reAllSendNotice(BaseActivity activity,ValueCallback valueCallback, String... params);
}
