/*
 * Provides one process-wide DES cipher pair that turns strings into Base64 ciphertext and back.
 * The singleton is built when the class loads: the constructor derives a key through
 * SecretKeyFactory and initializes one Cipher for each direction with it. encrypt goes from UTF-8
 * bytes through doFinal to Base64, and decrypt runs the same steps in reverse. Failures in either
 * come out as the original checked exception without being declared.
 */
package net.garrirel.worksheetrecognizer;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesCipher {
    private Cipher encryptor;
    private Cipher decryptor;
    private static DesCipher instance = new DesCipher();
    /**
     * Returns the instance created eagerly during class initialization, so every caller shares the
     * same two Cipher objects.
     */
    public static DesCipher getInstance() {
        return instance;
    }
    /**
     * Checked exceptions from key or cipher setup are only printed, and the constructor then
     * returns normally with whatever fields were assigned before the failure.
     */
    private DesCipher() {
        // Initialization
        SecretKeyFactory factory;
        SecretKey secret;
        DESKeySpec keySpec;
        try {
            // Encryption and decryption use the same key
            keySpec = new DESKeySpec("".getBytes());
            factory = SecretKeyFactory.getInstance("DES");
            secret = factory.generateSecret(keySpec);
            // Initialize DES
            encryptor = Cipher.getInstance("DES");
            decryptor = Cipher.getInstance("DES");
            // Initialize to encryption mode
            encryptor.init(Cipher.ENCRYPT_MODE, secret);
            // Initialize to decryption mode
            decryptor.init(Cipher.DECRYPT_MODE, secret);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Base64.DEFAULT output includes line breaks and a trailing newline, and decrypt decodes that
     * same form. doFinal resets the cipher, so it is ready for the next string.
     */
    public String encrypt(String unencrypted) {
        byte[] utf8;
        byte[] encr;
        try {
            utf8 = unencrypted.getBytes("UTF8");
            encr = encryptor.doFinal(utf8);
            return Base64.encodeToString(encr, Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            throw rethrowUnchecked(e);
        } catch (BadPaddingException e) {
            throw rethrowUnchecked(e);
        } catch (IllegalBlockSizeException e) {
            throw rethrowUnchecked(e);
        }
    }

    /**
     * Failures from doFinal are rethrown as they are. Base64.decode throws
     * IllegalArgumentException on malformed input, and that is not caught here.
     */
    public String decrypt(String encrypted) {
        byte[] dec;
        byte[] utf8;
        try {
            // Decode Base64
            dec = Base64.decode(encrypted, Base64.DEFAULT);
            // Decrypt
            utf8 = decryptor.doFinal(dec);
            return new String(utf8, "UTF8");
        } catch (BadPaddingException e) {
            throw rethrowUnchecked(e);
        } catch (IllegalBlockSizeException e) {
            throw rethrowUnchecked(e);
        } catch (UnsupportedEncodingException e) {
            throw rethrowUnchecked(e);
        }
    }

    // Rethrows a checked exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // At the call sites T is inferred as RuntimeException, so the cast is never checked at run
        // time and the checked exception propagates. The RuntimeException return type lets callers
        // write throw, so the compiler treats each catch branch as ending.
        throw (T) thrown;
    }
}
