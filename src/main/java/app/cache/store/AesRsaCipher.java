/*
 * Encrypts log plaintext through the LogCipher encryptor interface. encrypt always uses AES with
 * the key given at construction, through the static encryptAes helper. encryptRsa is a separate
 * static helper that encrypts with an RSA public key. Both helpers run one Cipher.doFinal over the
 * plaintext bytes and wrap the result in a Ciphertext.
 */
package app.cache.store;

import android.support.annotation.NonNull;

import com.elnoren.android.log.LogCipher;

import java.security.PublicKey;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesRsaCipher implements LogCipher.Encryptor {
    public byte[] aesKey;

    public AesRsaCipher(byte[] aesKey) {
        this.aesKey = aesKey;
    }

    @NonNull
    @Override
    public LogCipher.Ciphertext encrypt(@NonNull LogCipher.Plaintext plaintext) throws Exception {

        return encryptAes(aesKey, plaintext);
    }

    @NonNull
    public static LogCipher.Ciphertext encryptRsa(@NonNull PublicKey publicKey, @NonNull LogCipher.Plaintext plaintext) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        byte[] enc = cipher.doFinal(plaintext.getBytes());
        return new LogCipher.Ciphertext(enc);
    }

    @NonNull
    public static LogCipher.Ciphertext encryptAes(@NonNull byte[] aesKey, @NonNull LogCipher.Plaintext plaintext) throws Exception {
        // The key must be 16, 24 or 32 bytes long, or init throws an InvalidKeyException, which
        // reaches the caller through the throws clause.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
        byte[] enc = cipher.doFinal(plaintext.getBytes());
        return new LogCipher.Ciphertext(enc);
    }
}
