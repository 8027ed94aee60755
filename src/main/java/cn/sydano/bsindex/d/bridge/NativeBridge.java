package cn.sydano.bsindex.d.bridge;

import cn.sydano.bsbase.callback.ValueCallback;
import cn.sydano.bsbase.core.BaseActivity;

public interface NativeBridge {

    /**
     * Turns a byte array into a String.
     */
    interface Encoder {

        String encode(byte[] data);
    }



    interface Dispatcher {

        void send(BaseActivity baseActivity, ValueCallback javascriptInterface, String executeString);

        /**
         * Varargs forms take any number of strings; called with none, they get an empty array.
         */
        void sendAll(BaseActivity baseActivity, ValueCallback mLocalValueCallback, String... executeStrings);

        void cancel(BaseActivity baseActivity, ValueCallback mLocalValueCallback, String executeString);

        void cancelAll(BaseActivity baseActivity, ValueCallback mLocalValueCallback, String... executeStrings);

    }
}
