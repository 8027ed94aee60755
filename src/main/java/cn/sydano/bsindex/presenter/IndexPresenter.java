/*
 * Forwards screen actions to a NoSignModel and turns each model result into a call on the
 * NoSignActivity reached through ref. It also acts as a NativeBridge.Encoder that RSA-decrypts a
 * byte body with the app's private key. The model calls back only on a successful reply, so the
 * activity hooks receive 0, or -3 from dispatch, and are never called on failure.
 */
package cn.sydano.bsindex.presenter;

import cn.sydano.bsbase.SoftReferenceHolder;
import cn.sydano.bsbase.callback.ValueCallback;
import cn.sydano.bsbase.core.BaseActivity;
import cn.sydano.bsbase.utils.LogUtils;
import cn.sydano.bsbase.utils.RsaUtils;
import cn.sydano.bsindex.activity.NoSignActivity;
import cn.sydano.bsindex.d.bridge.NativeBridge;

public class IndexPresenter extends SoftReferenceHolder<NoSignActivity> implements NativeBridge.Encoder {
    private String TAG = "IndexPresenter";
    /**
     * 数据处理类
     */
    private NativeBridge.Dispatcher model = new NoSignModel();

    /**
     * 数据解密
     */
    @Override
    public String encode(byte[] body) {
        // Each step catches its own exception. If the key cannot be read or decryption fails,
        // decode stays empty and an empty string is returned instead of an exception being thrown;
        // new String decodes with the platform default charset.
        byte[] anPrivateKey = new byte[0];
        try {
            anPrivateKey = RsaUtils.getPrivateKeyBytes();
        } catch (Exception e) {
            e.printStackTrace();
        }
        byte[] decode = new byte[0];
        try {
            decode = RsaUtils.decryptRsa(body, anPrivateKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new String(decode);
    }

    /**
     * The params go, in order, to expId, telPhone, expCode, shelfCode and expTypeId (see
     * NoSignModel.editOrder).
     */
    public void submitOrder(BaseActivity activity, String... params) {
        // editOrder calls back only when the reply code is 0, so onSetExpressDone always receives
        // 0.
        model.editOrder(activity, new ValueCallback<Integer>() {
            @Override
            public void accept(Integer code) {
                ref.get().onSetExpressDone(code);
            }
        }, params);
    }

    public void retain(BaseActivity activity, String expCodes) {
        model.retain(activity, new ValueCallback<Integer>() {
            @Override
            public void accept(Integer code) {
                // As with submitOrder, this runs only for a reply code of 0; other codes show the
                // server message in the model instead.
                ref.get().onRetainDone(code);
            }
        }, expCodes);
    }

    /**
     * <p/>
     * 网点派件
     *
     * @param activity activity
     * @param params   参数
     */
    public void dispatch(BaseActivity activity, String... params) {
        // The params are staffId then expCodes. On a -3 item code, onExpatriateDone runs once,
        // with -3.
        model.dispatch(activity, new ValueCallback<Integer>() {
            @Override
            public void accept(Integer code) {
                LogUtils.debug(TAG, "dispatch - return:" + code);
                // The code is 0 for an ordinary success, or -3 when the first expInfo item carries
                // that code. A nonzero reply code or a network error reaches nothing here.
                ref.get().onExpatriateDone(code);
            }
        }, params);
    }

    public void sendBack(BaseActivity activity, String payload) {
        model.sendBack(activity, new ValueCallback<Integer>() {
            @Override
            public void accept(Integer code) {
                // NoSignModel.sendBack calls back only with 0, so resetAndReload runs once for
                // each successful device-leave request.
                if (code == 0) {
                    ref.get().resetAndReload();
                }
            }
        }, payload);
    }
}
