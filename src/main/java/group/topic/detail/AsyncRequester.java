/*
 * Sends a read-status update request for the current account on a background thread and, when the
 * server answers with a result of 1, calls the registered listener with the request type through
 * the Handler made in the constructor. The listener comes from setListener or the public field.
 */
package group.topic.detail;

import android.os.Handler;

import com.elnoren.study.account.AccountManager;

import app.net.http.HttpHelper;
import app.api.ApiUrls;
import app.util2.StringUtils3;

import org.json.JSONObject;

/**
 * 此类主要用于执行异步网络请求操作
 */
public class AsyncRequester {

    public ResultListener listener;
    public Handler handler;

    /**
     * new Handler() binds to the Looper of the constructing thread, so the object must be built on
     * a thread that has one; onResult later runs on that thread.
     */
    public AsyncRequester() {
        handler = new Handler();
    }

    /**
     * 在子线程请求接口，结果成功时在主线程回调监听
     *
     * @param messageTime
     * @param type
     */
    public void fetchAndNotify(String messageTime, final int type) {
        // The URL and account id are resolved on the calling thread before the worker starts.
        final String url = ApiUrls.updateMessageReadStatusUrl(messageTime, AccountManager.getInstance().getCurrentAccount().getPuid(), type);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = HttpHelper.getText(url);
                    // An empty response ends the request silently, with no callback.
                    if (StringUtils3.isEmpty(result)) return;
                    JSONObject object = new JSONObject(result);
                    // optInt returns 0 for a missing key, so a reply without "result" counts as
                    // failure; the listener is read at this moment, so one set after the reply
                    // arrives is not called.
                    if (object.optInt("result") == 1 && listener != null && handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onResult(type);
                            }
                        });
                    }
                } catch (Exception e) {
                    // Network and JSON parse failures are only printed; the listener is not
                    // called.
                    e.printStackTrace();
                }
            }
        }).start();
    }


    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    public interface ResultListener {

        /**
         * 接口请求结果返回
         *
         * @param type
         */
        public void onResult(int type);
    }

}
