// Stand-in for the China Telecom one-tap login SDK (cn.com.chinatelecom.account.api.ResultListener).
package cn.com.chinatelecom.account.api;

public interface ResultListener {

    void onResult(String result);
}
