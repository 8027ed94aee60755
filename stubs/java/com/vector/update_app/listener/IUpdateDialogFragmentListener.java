package com.vector.update_app.a;

/*
 * Stand-in for the AppUpdate library's update dialog listener (com.vector.update_app, not served),
 * under the shrunk names its callers use.
 */

import com.vector.update_app.UpdateAppBean;

public interface c {

    /**
     * The user dismissed the "new version" dialog without updating.
     */
    void a(UpdateAppBean bean);
}
