/*
 * Common contract for turning a Ciphertext back into a Plaintext.
 */
package app.crypto;

import android.support.annotation.NonNull;

import com.elnoren.android.crypto.Ciphertext;
import com.elnoren.android.crypto.Plaintext;

public interface Decryptor {

    @NonNull Plaintext decrypt(@NonNull Ciphertext ciphertext) throws Exception;

}
