/*
 * Declares two nested contracts with no implementation here. Encoder turns a byte array into a
 * string. Dispatcher has four operations that each take a BaseActivity and a ValueCallback, plus
 * one string or a varargs list of strings.
 */
package cn.sydano.bsindex.d.bridge;

import cn.sydano.bsbase.callback.ValueCallback;
import cn.sydano.bsbase.core.BaseActivity;

public interface NativeBridge {

    interface Encoder {

        String encode(byte[] data);
    }



    interface Dispatcher {

        void retain(BaseActivity baseActivity, ValueCallback callback, String expCodes);

        void editOrder(BaseActivity baseActivity, ValueCallback callback, String... fields);

        void sendBack(BaseActivity baseActivity, ValueCallback callback, String data);

        void dispatch(BaseActivity baseActivity, ValueCallback callback, String... fields);

    }
}
