/*
 * Callback that receives one string result through onResult.
 */
package cn.sydano.bsbase.callback;

public interface StringCallback {
         void onResult(String result);
}
