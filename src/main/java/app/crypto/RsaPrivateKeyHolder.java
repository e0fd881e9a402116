/*
 * Parses an RSA private key from Base64 text holding PKCS#8 DER bytes, or wraps an existing
 * PrivateKey. CryptoFactory reads the key from here to build an RsaDecryptor.
 */
package app.crypto;

import android.support.annotation.NonNull;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;

public class RsaPrivateKeyHolder {

    public final PrivateKey privateKey;

    public RsaPrivateKeyHolder(@NonNull String keyContent) {
        byte[] bytes = Base64.decode(keyContent, Base64.DEFAULT);
        KeySpec keySpec = new PKCS8EncodedKeySpec(bytes);
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            // PKCS#8 is required here. Key text in another encoding fails with
            // InvalidKeySpecException, which is rethrown below as a RuntimeException.
            privateKey = keyFactory.generatePrivate(keySpec);
        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    public RsaPrivateKeyHolder(@NonNull PrivateKey privateKey) {
        this.privateKey = privateKey;
    }
}
