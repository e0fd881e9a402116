// Stand-in for the China Telecom one-tap login SDK (cn.com.chinatelecom.account.api.CtAuth). Carrier
// sign-in cannot be had here: every pre-login answers a failure result.
package cn.com.chinatelecom.account.api;

public class CtAuth {

    private static final CtAuth instance = new CtAuth();

    public static CtAuth getInstance() {
        return instance;
    }

    public void requestPreLogin(CtSetting setting, ResultListener listener) {
        listener.onResult("{\"result\":-8001,\"msg\":\"carrier sign-in not available\"}");
    }
}
