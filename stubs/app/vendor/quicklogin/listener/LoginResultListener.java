// Stand-in for the one-key (carrier) login SDK's LoginResultListener: told the result code and its content.
package app.vendor.quicklogin.listener;

public interface LoginResultListener {
    void onResult(int code, String content);
}
