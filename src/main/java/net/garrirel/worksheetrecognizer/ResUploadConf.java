/*
 * Holds five public upload-setting strings that start as null, and the constructor then passes the
 * new object to Utils.rL through Init.
 */
package net.garrirel.worksheetrecognizer;

import com.netease.nis.sdkwrapper.Utils;

public class ResUploadConf {
    public String endPoint =null;
    public String upAk = null;
    public String upSk = null;
    public String zipSk = null;
    public String bucketName =null;
    public ResUploadConf()
    {
        Init();
    }

    private void Init()
    {
        Utils.rL(new Object[]{this, 5});
    }
}
