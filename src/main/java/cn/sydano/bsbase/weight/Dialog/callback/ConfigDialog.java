/*
 * Callback that receives the builder's DialogParams, to edit them in place.
 */
package cn.sydano.bsbase.weight.Dialog.callback;

import cn.sydano.bsbase.weight.Dialog.params.DialogParams;

public interface ConfigDialog {
    void onConfig(DialogParams params);
}
