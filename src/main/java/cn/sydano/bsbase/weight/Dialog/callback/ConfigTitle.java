/*
 * Callback that receives the builder's TitleParams, to edit them in place.
 */
package cn.sydano.bsbase.weight.Dialog.callback;

import cn.sydano.bsbase.weight.Dialog.params.TitleParams;

public interface ConfigTitle {
    void onConfig(TitleParams params);
}
