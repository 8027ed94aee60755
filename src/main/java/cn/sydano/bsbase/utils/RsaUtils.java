/*
 * Decrypts RSA data with a private key built into the class. getPrivateKeyBytes Base64-decodes the
 * embedded PKCS#8 text. decryptRsa turns those bytes into a PrivateKey and runs one PKCS#1 v1.5
 * decryption, and decrypt chains the two.
 */
package cn.sydano.bsbase.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaUtils {

    public static final byte[] separator = "#PART#".getBytes();

    public static byte[] getPrivateKeyBytes() throws Exception {
        String privateKeyString = "MIIEowIBAAKCAQEAwYhk0rW9AmUWBlTuuTI4KxP2lREM16DVIaCz/KFDuDQsKN1SZkkT5ud1i9YK5oShSXOWs67OgexHOQjr+s/9BRVZ7b6KgJMO0TsCd4m2lUPaOqJGMR7OpUhsJgZN0wX0SBwC2KrzO9UYMoZ95rbLPKP/+s7Wj2SdYCIJte9BX6rasbMNcN7mjn1k/GrfYmOPnC3fihGRGXRyP1i7yeSb41SXqV8HdwZ1CLYo1YwVAf8BtuL1f8rSL9dRigLFL/acz7jMmqaNpBxYr4KltTXMaJ2Ha/CZqA5s86uEWEmN6Xddn6s5sHCq36PuAO2Y3QkmID6oFY9gTpgurFGAtHPlEkLZPSUGJhFVFERK3plk18ItQnYQXmY9VmBE8fWzlix+0zMUlQcjK0rB/9dfnBhzqA5rlzsoi+EjL7d8ovlLeY+wgrYUWnSiS3r/BKSv19CH+egR1VPTB0zrHOrbwJbiHi6He4rgWeIHQ6bA2VZNwI1gjordyf3py+c2Jtl9Zr0dv26AZnxgmdiNPeJpUw/AO9Ku4Isbt8UZlJqSdoaMfPT+PzT8ZSb/y6LT2RnNYnITzQBgCCo7mdopILB79ay6mD1WQyM153/bycSIbOrJCUBLbTEtR1/KhSruA6gftOOFhRZ64YKyM60Klu1zAUWd64Z3emspb9sR+2cBpj9fgSzi4kDMehYE81tPAbFJSDj1nJTp1ObcR3KTcSTqslFl8tH4zIv1X2eSDpTKT7ocIn9pyu6Kdhg7ZgfljSQsxYVlA4/RpPk+k+rJGTODDu2sR4c6aUQKdOIEBQeidMKek40OyF9b5DC9WglgOyM8CtR1LhiW/D8vm5g4Cc6j+j8bVHiGC1acttwa124bML6vClLYSUipL1ZoQjvX2CWEVw3zuP9EIhbPEl52c0Ho/0r7Ovq8CCc1XH3xMASdwblwyLVnxVKnjC4GX0Wa+cVYI4AmZd8i4kxboXwJ7mkL8ZSuF3ywNmOZEdP6NuYtGETVEURqzF7JplPMk0IsDqaFg7FEqWvoJG0gSx9Pdrc8c8ZPo3WRIqNSQuuZt+3KVINzmRUbRVObH6WUAgzLZxWUyUUi6iOHHklpCV0JLDtqVKmx4267bUYak1IMGEIrbr3PZmVmZHhbt250TGMduU3MQtrG4gLn7As6h3oAeypOSVuPB51bQyjZlq74SD/YefO7coXsWqYl1g3J9JX6rO9b5E6KN3RG57wHeIFrSISy8lp9cRyIaMSMO47mIzrQmGyK0HZeAeATChr745rBMeGCTZJkY8zvtb/QJV0d1C268T49qnkDvqEeb4RgoWb9tHyBZEuaUzCgb1q0+B5syccSM38affLK8ROrOWxIgQ4xcMn8suBMc/MVYNVr4HchWXxg8s6eKd16nO0UckAPkWd3bR82H0MzGvEZlNkpBWtFDK0atlm3Fc8DGeW7EkSIgzc6iAqV1OlOYnZL+JWYUzPIU3gnKpv4IYM2bGp18lXlUiHDU9EFgfbTkbZfkdNselFlb4W5t27v5qADGxZ61yaAwVpfItTy9jfDMSstZXlyFQsmYHLaOwMOgP1LIF0v";

        // The key is decoded again on every call. Base64.DEFAULT accepts the text with or without
        // line breaks.
        return android.util.Base64.decode(privateKeyString, android.util.Base64.DEFAULT);
    }


    public static byte[] decryptRsa(byte[] encryptedData, byte[] privateKeyBytes) throws Exception {
        // The bytes must be a PKCS#8 encoding, or generatePrivate throws InvalidKeySpecException.
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(privateKeyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PrivateKey privateKey = keyFactory.generatePrivate(keySpec);

        Cipher rsaCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");

        rsaCipher.init(Cipher.DECRYPT_MODE, privateKey);
        // ECB with PKCS1 padding decrypts a single block. The input must fit in one block of the
        // key's modulus size, and longer input throws IllegalBlockSizeException rather than being
        // split.
        return rsaCipher.doFinal(encryptedData);
    }

    /**
     * Another name of the decryption of the recognizer's results (IndexPresenter.encode), kept for the
     * callers that use it: the private key above and single-block RSA decryption, read as text. Unlike
     * encode it lets a failure through; its callers catch it.
     */
    public static String decrypt(byte[] encrypted) throws Exception {
        // new String uses the platform default charset, which is UTF-8 on Android.
        return new String(decryptRsa(encrypted, getPrivateKeyBytes()));
    }
}
