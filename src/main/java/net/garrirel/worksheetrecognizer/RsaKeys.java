/*
 * Static pass-throughs to RsaUtils, one giving the private key bytes and one decrypting with a
 * given key, passing on any exception unchanged.
 */
package net.garrirel.worksheetrecognizer;

import cn.sydano.bsbase.utils.RsaUtils;

/**
 * Another name of RsaUtils' private key and RSA decryption, kept for ResUploader.
 */
class RsaKeys {

    static byte[] getPrivateKey() throws Exception {
        return RsaUtils.getPrivateKeyBytes();
    }

    static byte[] decryptWithPrivateKey(byte[] data, byte[] privateKey) throws Exception {
        return RsaUtils.decryptRsa(data, privateKey);
    }
}
