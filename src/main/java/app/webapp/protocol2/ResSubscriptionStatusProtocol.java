/*
 * Tells the web page whether a resource is subscribed, for CLIENT_RES_SUBSCRIPTION_STATUS. invoke
 * starts a new thread for queryStatus, which parses cataid and key and asks CourseResourceDao
 * under the current account's uid. It adds a "status" of 1 or 0 to the request JSON. The reply is
 * posted to the main thread through the handler and sent only while the fragment is still
 * attached.
 */
package app.webapp.protocol2;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.account.AccountManager;
import com.gartetor.ui.WebClient;

import app.util2.Logger2;
import course.resource.store.CourseResourceDao;
import d.g.w.filepicker.bridge.BaseProtocol;

import app.util2.StringUtils3;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资源订阅状态
 */
@Protocol(name = "CLIENT_RES_SUBSCRIPTION_STATUS")
public class ResSubscriptionStatusProtocol extends BaseProtocol {
    public Context context;
    /**
     * Bound to the main looper so sendToJs runs on the UI thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    public ResSubscriptionStatusProtocol(Activity context, WebClient webClient) {
        super(context, webClient);
        this.context = context.getApplicationContext();
    }

    @Override
    public void invoke(final String params) {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    queryStatus(params);
                }
            }).start();
        } catch (OutOfMemoryError error) {
            // If the thread cannot be created for lack of memory, a garbage collection is
            // requested and the page gets no reply.
            System.gc();
        }
    }

    /**
     * 查询订阅状态并在主线程回传
     */
    public void queryStatus(String params) {
        if (StringUtils3.isEmpty(params)) {
            return;
        }

        try {
            JSONObject object = new JSONObject(params);
            String cataid = object.optString("cataid");
            String key = object.optString("key");
            object.put("status", isSubscribed(cataid, key) ? 1 : 0);

            //返回参数
            final String json = object.toString();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // When the fragment is null or detached, the result is dropped rather than
                    // sent.
                    if (fragment != null && fragment.isAdded()) {
                        sendToJs(getProtocolName(), json);
                        Logger2.log(getProtocolName() + "" + json);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean isSubscribed(String cataid, String key) {
        // Stays false, giving status 0, unless the DAO lookup runs and finds the resource.
        boolean isSubscribed = false;
        if (StringUtils3.isEqual(cataid, "")) {
            isSubscribed = CourseResourceDao.getInstance(context).existsResource(AccountManager.getInstance().getCurrentAccount().getUid(), cataid, key, "");
        }
        return isSubscribed;
    }
}
