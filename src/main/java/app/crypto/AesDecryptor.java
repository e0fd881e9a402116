/*
 * Decrypts a Ciphertext with AES using the key given at construction. A new Cipher is built for
 * each call, so one instance holds no cipher state between calls.
 */
package app.crypto;

import android.support.annotation.NonNull;

import com.elnoren.android.crypto.Ciphertext;
import com.elnoren.android.crypto.Plaintext;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesDecryptor implements Decryptor {

    public byte[] key;

    public AesDecryptor(@NonNull byte[] key) {
        this.key = key;
    }

    @Override
    public @NonNull
    Plaintext decrypt(@NonNull Ciphertext ciphertext) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // AES accepts only 16-, 24- or 32-byte keys. Any other length makes init throw.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        byte[] bytes = cipher.doFinal(ciphertext.getBytes());
        return new Plaintext(bytes);
    }
}
