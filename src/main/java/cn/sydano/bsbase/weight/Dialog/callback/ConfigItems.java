/*
 * Callback that receives the builder's ItemsParams, to edit them in place.
 */
package cn.sydano.bsbase.weight.Dialog.callback;

import cn.sydano.bsbase.weight.Dialog.params.ItemsParams;

public interface ConfigItems {
    void onConfig(ItemsParams params);
}
