/*
 * Three callbacks report whether the privacy policy was accepted, rejected or dismissed.
 */
package app.startup;

/**
 * 隐私政策回调接口。
 */
public interface PolicyCallback {
    void onPolicyAccepted();

    void onPolicyRejected();

    void onPolicyDismissed();
}
