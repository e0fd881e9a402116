/*
 * Encrypts with DES in CBC mode with PKCS5 padding. The caller supplies the key and IV bytes and
 * must give the same ones to the decryptor.
 */
package app.crypto;

import android.support.annotation.NonNull;

import com.elnoren.android.crypto.Ciphertext;
import com.elnoren.android.crypto.Plaintext;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DesCbcEncryptor implements Encryptor {

    public byte[] key;
    public byte[] iv;

    public DesCbcEncryptor(@NonNull byte[] key, @NonNull byte[] iv) {
        this.key = key;
        this.iv = iv;
    }

    @Override
    public @NonNull
    Ciphertext encrypt(@NonNull Plaintext plaintext) throws Exception {
        SecretKeySpec keySpec = new SecretKeySpec(key, "DES");
        // The same IV bytes are used on every call, so equal plaintexts encrypted with one
        // instance give equal ciphertexts.
        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
        // The output is padded up to a multiple of 8 bytes. For example, 8 input bytes become 16,
        // because a full padding block is added.
        byte[] bytes = cipher.doFinal(plaintext.getBytes());
        return new Ciphertext(bytes);
    }
}
