/*
 * Callback contract with one method for agreeing to and one for declining the privacy policy.
 */
package app.startup;

public interface PrivacyPolicyListener {
    void onAgree();
    void onDecline();
}
