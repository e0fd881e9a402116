// Stand-in for the one-key (carrier) login SDK's InitListener: told the result code and its content.
package app.vendor.quicklogin.listener;

public interface InitListener {
    void onResult(int code, String content);
}
