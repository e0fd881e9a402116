/*
 * Common contract for turning a Plaintext into a Ciphertext.
 */
package app.crypto;

import android.support.annotation.NonNull;

import com.elnoren.android.crypto.Ciphertext;
import com.elnoren.android.crypto.Plaintext;

public interface Encryptor {

    @NonNull Ciphertext encrypt(@NonNull Plaintext plaintext) throws Exception;

}
