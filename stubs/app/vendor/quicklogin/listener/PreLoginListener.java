// Stand-in for the one-key (carrier) login SDK's PreLoginListener: told the result code and its content.
package app.vendor.quicklogin.listener;

public interface PreLoginListener {
    void onResult(int code, String content);
}
