/*
 * Encrypts a Plaintext with AES using the key given at construction. A new Cipher is built on
 * every call, so there is no shared cipher state.
 */
package app.crypto;

import android.support.annotation.NonNull;

import com.elnoren.android.crypto.Ciphertext;
import com.elnoren.android.crypto.Plaintext;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesEncryptor implements Encryptor {

    public byte[] key;

    public AesEncryptor(@NonNull byte[] key) {
        this.key = key;
    }

    @Override
    public @NonNull
    Ciphertext encrypt(@NonNull Plaintext plaintext) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        // With PKCS5 padding the output is rounded up to the next 16-byte block. For example, 20
        // input bytes give 32 output bytes.
        byte[] bytes = cipher.doFinal(plaintext.getBytes());
        return new Ciphertext(bytes);
    }
}
