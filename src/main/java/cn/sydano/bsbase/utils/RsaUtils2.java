package cn.sydano.bsbase.utils;

/**
 * Another name of the decryption of the recognizer's results (IndexPresenter.encode), kept for the
 * callers that use it: RsaUtils' private key and single-block RSA decryption, read as text. Unlike
 * encode it lets a failure through; its callers catch it.
 */
public class RsaUtils2 {

    public static String decrypt(byte[] encrypted) throws Exception {
        return new String(RsaUtils.decryptRsa(encrypted, RsaUtils.getPrivateKeyBytes()));
    }
}
