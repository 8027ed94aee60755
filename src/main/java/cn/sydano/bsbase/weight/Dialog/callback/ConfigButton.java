/*
 * Callback that receives the builder's ButtonParams, to edit them in place.
 */
package cn.sydano.bsbase.weight.Dialog.callback;

import cn.sydano.bsbase.weight.Dialog.params.ButtonParams;

public interface ConfigButton {
    void onConfig(ButtonParams params);
}
