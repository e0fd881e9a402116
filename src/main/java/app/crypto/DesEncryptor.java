/*
 * Encrypts with DES, building the key through DESKeySpec and SecretKeyFactory. It uses the
 * provider's default mode and padding and needs no IV.
 */
package app.crypto;

import android.support.annotation.NonNull;

import com.elnoren.android.crypto.Ciphertext;
import com.elnoren.android.crypto.Plaintext;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesEncryptor implements Encryptor {

    public byte[] key;

    public DesEncryptor(@NonNull byte[] key) {
        this.key = key;
    }

    @Override
    public @NonNull
    Ciphertext encrypt(@NonNull Plaintext plaintext) throws Exception {
        // The key is cut to its first 8 bytes, and a shorter key throws. Two keys that share their
        // first 8 bytes therefore encrypt the same way.
        DESKeySpec desKeySpec = new DESKeySpec(key);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey secretKey = keyFactory.generateSecret(desKeySpec);
        // The default transformation has to match DesDecryptor, which also asks for plain "DES".
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);
        byte[] bytes = cipher.doFinal(plaintext.getBytes());
        return new Ciphertext(bytes);
    }
}
