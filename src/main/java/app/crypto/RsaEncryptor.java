/*
 * Encrypts with an RSA public key. The key comes either ready-made or as Base64 text that is
 * parsed as an X.509 SubjectPublicKeyInfo. Each call builds a fresh "RSA" cipher with the
 * provider's default padding.
 */
package app.crypto;

import android.support.annotation.NonNull;
import android.util.Base64;

import com.elnoren.android.crypto.Ciphertext;
import com.elnoren.android.crypto.Plaintext;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaEncryptor implements Encryptor {

    public PublicKey publicKey;

    public RsaEncryptor(@NonNull String publicKeyContent) {
        // Base64.decode throws IllegalArgumentException on malformed text before the key factory
        // is reached.
        byte[] bytes = Base64.decode(publicKeyContent, Base64.DEFAULT);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(bytes);
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            publicKey = keyFactory.generatePublic(keySpec);
        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
            e.printStackTrace();
            // The checked key errors are rethrown unchecked, so a bad key string fails at
            // construction and never leaves publicKey unset.
            throw new RuntimeException(e);
        }
    }

    public RsaEncryptor(@NonNull PublicKey publicKey) {
        this.publicKey = publicKey;
    }

    @Override
    public @NonNull
    Ciphertext encrypt(@NonNull Plaintext plaintext) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // RSA encrypts one block only. Input longer than the modulus size minus the padding
        // overhead makes doFinal throw rather than split the data.
        byte[] bytes = cipher.doFinal(plaintext.getBytes());
        return new Ciphertext(bytes);
    }
}
