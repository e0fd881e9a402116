// Stand-in for the China Telecom one-tap login SDK (cn.com.chinatelecom.account.api.CtSetting): time-outs
// of a pre-login request.
package cn.com.chinatelecom.account.api;

public class CtSetting {

    private final int connTimeout;
    private final int readTimeout;
    private final int totalTimeout;

    public CtSetting(int connTimeout, int readTimeout, int totalTimeout) {
        this.connTimeout = connTimeout;
        this.readTimeout = readTimeout;
        this.totalTimeout = totalTimeout;
    }
}
