/*
 * Finds the app's working folder from the application instance alone, so callers need no Context.
 */
package cn.sydano.bsbase.utils;

import android.content.Context;

import cn.sydano.bsbase.core.BaseApplication;

import java.io.File;

/**
 * Where the app keeps its working files, such as the OCR camera's photo.
 */
public class FileUtils {

    /**
     * The app's own folder on external storage (the internal files folder when there is no
     * external storage), created when missing.
     */
    public static File getStorageDir() {
        Context context = BaseApplication.getInstance();
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        // A failed mkdirs is only logged, and the same File is still returned.
        if (!dir.exists() && !dir.mkdirs()) {
            LogUtils.error("Cannot create " + dir);
        }
        return dir;
    }
}
