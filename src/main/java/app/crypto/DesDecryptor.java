/*
 * Decrypts with DES, building the key through DESKeySpec and SecretKeyFactory. The "DES"
 * transformation uses the provider's default mode and padding.
 */
package app.crypto;

import android.support.annotation.NonNull;

import com.elnoren.android.crypto.Ciphertext;
import com.elnoren.android.crypto.Plaintext;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesDecryptor implements Decryptor {

    public byte[] key;

    public DesDecryptor(@NonNull byte[] key) {
        this.key = key;
    }

    @Override
    public @NonNull
    Plaintext decrypt(@NonNull Ciphertext ciphertext) throws Exception {
        // DESKeySpec uses only the first 8 bytes of the key and throws if there are fewer than 8,
        // so extra bytes have no effect.
        DESKeySpec desKeySpec = new DESKeySpec(key);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey secretKey = keyFactory.generateSecret(desKeySpec);
        // Only mode and padding are left to the provider default here, so the data must come from
        // a cipher that uses the same defaults.
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.DECRYPT_MODE, secretKey);
        byte[] bytes = cipher.doFinal(ciphertext.getBytes());
        return new Plaintext(bytes);
    }
}
