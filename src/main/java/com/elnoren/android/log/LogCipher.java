package com.elnoren.android.log;

import android.support.annotation.NonNull;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption of log text: AES/ECB/PKCS5Padding with the UTF-8 bytes of a secret as key, so the
 * secret must be 16, 24 or 32 characters long.
 */
public class LogCipher {

    public static final String KEY_CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    public static final SecureRandom RANDOM = new SecureRandom();

    public interface Encryptor {
        @NonNull
        Ciphertext encrypt(@NonNull Plaintext plaintext) throws Exception;
    }

    public static class Plaintext extends com.elnoren.android.crypto.Plaintext {
        public Plaintext(@NonNull byte[] bytes) {
            super(bytes);
        }

        public Plaintext(@NonNull String bytesString) {
            super(bytesString);
        }
    }

    public static class Ciphertext extends com.elnoren.android.crypto.Ciphertext {
        public Ciphertext(@NonNull byte[] bytes) {
            super(bytes);
        }
    }

    /**
     * A random key of letters and digits, for example for {@link #create(String)} with length 16.
     */
    @NonNull
    public static String generateKey(int length) {
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(KEY_CHARACTERS.charAt(RANDOM.nextInt(KEY_CHARACTERS.length())));
        }
        return builder.toString();
    }

    @NonNull
    public static Encryptor create(@NonNull String secret) {
        final byte[] key = secret.getBytes(StandardCharsets.UTF_8);
        return new Encryptor() {
            @NonNull
            @Override
            public Ciphertext encrypt(@NonNull Plaintext plaintext) throws Exception {
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
                return new Ciphertext(cipher.doFinal(plaintext.getBytes()));
            }
        };
    }
}
