/*
 * Keeps one RSA key pair in the Android Keystore under KEY_ALIAS, creating it on first use, and
 * turns strings into Base64 RSA ciphertext and back. encrypt uses the public key from the entry's
 * certificate and decrypt uses the private key, both with RSA/ECB/PKCS1Padding, so text made by
 * one only opens with the other against the same keystore entry. Both methods return an empty
 * string on empty input or on any failure. All three methods lock on the class, so key creation
 * cannot race with encryption or decryption.
 */
package d.g.w.l2.login.cache;

import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.util.Base64;

import app.base.lifecycle.AppLifecycleManager;
import app.base2.util.StringUtils2;

import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.security.auth.x500.X500Principal;

@Deprecated
public class LoginCacheCrypto {

    public static final String KEY_ALIAS = "cx_login_alias";

    public static synchronized KeyStore getKeyStore() {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // The Android Keystore must be loaded, with a null parameter, before any alias lookup
            // works.
            keyStore.load(null);
            boolean containsAlias = keyStore.containsAlias(KEY_ALIAS);
            if (!containsAlias) {
                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();
                // The generated certificate is valid from now until 100 years later.
                end.add(Calendar.YEAR, 100);
                KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(AppLifecycleManager.getInstance().getApplication())
                        .setAlias(KEY_ALIAS)
                        .setSubject(new X500Principal("CN=" + KEY_ALIAS))
                        .setSerialNumber(BigInteger.valueOf(1337))
                        .setStartDate(start.getTime())
                        .setEndDate(end.getTime())
                        .build();
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
                generator.initialize(spec);
                // The returned pair is ignored because the provider persists it under KEY_ALIAS,
                // where the later getEntry calls find it.
                generator.generateKeyPair();
            }
            return keyStore;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static synchronized String encrypt(String input) {
        String encrypted = "";
        if (StringUtils2.isNotEmpty(input)) {
            try {
                KeyStore keyStore = getKeyStore();
                if (keyStore != null) {
                    KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(KEY_ALIAS, null);
                    Cipher inputCipher;
                    // From Android P on, encryption names the AndroidOpenSSL provider explicitly;
                    // earlier versions and decrypt take the default provider.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        inputCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "AndroidOpenSSL");
                    } else {
                        inputCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                    }
                    inputCipher.init(Cipher.ENCRYPT_MODE, privateKeyEntry.getCertificate().getPublicKey());
                    // PKCS#1 v1.5 padding caps the plaintext at the key's modulus length minus 11
                    // bytes. Longer UTF-8 input makes doFinal throw, and the method then returns
                    // the empty string.
                    byte[] bytes = inputCipher.doFinal(input.getBytes("UTF-8"));
                    encrypted = Base64.encodeToString(bytes, Base64.DEFAULT);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return encrypted;
    }

    public static synchronized String decrypt(String encrypted) {
        String decrypted = "";
        if (StringUtils2.isNotEmpty(encrypted)) {
            try {
                KeyStore keyStore = getKeyStore();
                if (keyStore != null) {
                    KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(KEY_ALIAS, null);
                    Cipher output = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                    output.init(Cipher.DECRYPT_MODE, privateKeyEntry.getPrivateKey());
                    // Both sides use Base64.DEFAULT, so the line breaks that encrypt inserts are
                    // accepted when decoding.
                    byte[] bytes = output.doFinal(Base64.decode(encrypted, Base64.DEFAULT));
                    decrypted = new String(bytes, 0, bytes.length, "UTF-8");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return decrypted;
    }
}
