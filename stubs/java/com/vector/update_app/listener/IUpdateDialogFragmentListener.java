package com.vector.update_app.listener;

/*
 * Stand-in for the AppUpdate library's update dialog listener IUpdateDialogFragmentListener
 * (com.vector.update_app, not served).
 */

import com.vector.update_app.UpdateAppBean;

public interface IUpdateDialogFragmentListener {

    /**
     * The user dismissed the "new version" dialog without updating.
     */
    void onUpdateNotifyDialogCancel(UpdateAppBean bean);
}
