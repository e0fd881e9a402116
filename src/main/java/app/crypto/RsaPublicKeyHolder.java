/*
 * Parses an RSA public key from Base64 text holding X.509 SubjectPublicKeyInfo DER bytes, or wraps
 * an existing PublicKey. CryptoFactory reads the key from here to build an RsaEncryptor.
 */
package app.crypto;

import android.support.annotation.NonNull;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.X509EncodedKeySpec;

public class RsaPublicKeyHolder {

    public final PublicKey publicKey;

    public RsaPublicKeyHolder(@NonNull String keyContent) {
        byte[] bytes = Base64.decode(keyContent, Base64.DEFAULT);
        KeySpec keySpec = new X509EncodedKeySpec(bytes);
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            publicKey = keyFactory.generatePublic(keySpec);
        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
            e.printStackTrace();
            // A failure to parse is rethrown unchecked, so this final field is always assigned
            // when construction returns.
            throw new RuntimeException(e);
        }
    }

    public RsaPublicKeyHolder(@NonNull PublicKey publicKey) {
        this.publicKey = publicKey;
    }
}
