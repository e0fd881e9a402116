/*
 * Callback that the verification classes register with VerificationHelper.
 */
package app.verify;

public interface VerifyListener {
    void onVerifyFinished();
}
