/*
 * Decrypts with an RSA private key, using the provider's default padding for "RSA". The encrypting
 * side must use the same padding.
 */
package app.crypto;

import android.support.annotation.NonNull;

import com.elnoren.android.crypto.Ciphertext;
import com.elnoren.android.crypto.Plaintext;

import java.security.PrivateKey;

import javax.crypto.Cipher;

public class RsaDecryptor implements Decryptor {

    public PrivateKey privateKey;

    public RsaDecryptor(@NonNull PrivateKey privateKey) {
        this.privateKey = privateKey;
    }

    @Override
    public @NonNull
    Plaintext decrypt(@NonNull Ciphertext ciphertext) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA");
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        // The input must be exactly one RSA block, the size of the key modulus. Input of any other
        // size makes doFinal throw.
        byte[] bytes = cipher.doFinal(ciphertext.getBytes());
        return new Plaintext(bytes);
    }
}
