package app.core.mobile.onekeylogin.crypto;

import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;

/**
 * The client's RSA key pair for one-key login: the public key goes to the passport server with
 * the carrier token. The pair is made once per run of the app.
 */
public class PassportCrypto {

    private static KeyPair keyPair;

    private static synchronized KeyPair getKeyPair() throws NoSuchAlgorithmException {
        if (keyPair == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            keyPair = generator.generateKeyPair();
        }
        return keyPair;
    }

    /**
     * The public key, X.509 encoded in Base64 without line breaks; empty when RSA is not
     * available.
     */
    public static String getPublicKey() {
        try {
            return Base64.encodeToString(getKeyPair().getPublic().getEncoded(), Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }
}
