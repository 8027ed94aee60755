/*
 * Listener told of an item click: view, position and optional bundle.
 */
package cn.sydano.bsbase.callback;

import android.os.Bundle;
import android.view.View;

public interface ViewItemClickListener {
    void onItemClick(View view, int position, Bundle data);
}
