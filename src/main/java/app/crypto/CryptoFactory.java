/*
 * Static entry points that pair each Encryptor with its matching Decryptor. AES and both DES
 * variants take raw key bytes, and the CBC variants also need the IV. The RSA methods unwrap the
 * parsed key from a holder, so Base64 and key-spec parsing happen before these methods are called.
 */
package app.crypto;

import android.support.annotation.NonNull;

public class CryptoFactory {

    public static @NonNull
    Encryptor aesEncryptor(@NonNull byte[] key) {
        return new AesEncryptor(key);
    }

    public static @NonNull
    Decryptor aesDecryptor(@NonNull byte[] key) {
        return new AesDecryptor(key);
    }

    public static @NonNull
    Encryptor desEncryptor(@NonNull byte[] key) {
        return new DesEncryptor(key);
    }

    public static @NonNull
    Decryptor desDecryptor(@NonNull byte[] key) {
        return new DesDecryptor(key);
    }

    public static @NonNull
    Encryptor desCbcEncryptor(@NonNull byte[] key, @NonNull byte[] iv) {
        return new DesCbcEncryptor(key, iv);
    }

    public static @NonNull
    Decryptor desCbcDecryptor(@NonNull byte[] key, @NonNull byte[] iv) {
        return new DesCbcDecryptor(key, iv);
    }

    public static @NonNull
    Encryptor rsaEncryptor(@NonNull RsaPublicKeyHolder publicKeyHolder) {
        return new RsaEncryptor(publicKeyHolder.publicKey);
    }

    public static @NonNull
    Decryptor rsaDecryptor(@NonNull RsaPrivateKeyHolder privateKeyHolder) {
        return new RsaDecryptor(privateKeyHolder.privateKey);
    }
}
