/*
 * Fetches from the server whether the user may send message reminders, and hands the answer to
 * observers through one LiveData. fetchMsgRemindAuth builds the URL, then runs the HTTP GET and
 * the JSON parse on a shared background executor. It posts the data only when the response's
 * result code is 1. The single instance holds the application context, and every call returns the
 * same LiveData, so repeated fetches update the same observers.
 */
package app.attachment.videoupload;

import android.annotation.SuppressLint;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;

import com.elnoren.mobile.notify.bean.NoticeSendAuthInfo;
import com.gartetor.to.TData;

import app.api.ApiUrls;
import app.cache.store.Logger2;
import app.datalist.ThreadPools;
import app.json.GsonFactory;
import app.net.http.HttpHelper;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import com.google.gson.reflect.TypeToken;
import app.datalist.BaseManager;

import java.util.concurrent.Executor;

public class MsgRemindAuthManager extends BaseManager {

    private static final String TAG = "MsgRemindAuthManager";

    @SuppressLint("StaticFieldLeak")
    private static MsgRemindAuthManager instance;

    /**
     * Lazily created and not synchronized. The application context is stored, so the static
     * instance does not hold an activity.
     */
    public static MsgRemindAuthManager getInstance(Context context) {
        if (null == instance) {
            instance = new MsgRemindAuthManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 消息提醒权限
     */
    private NoticeSendAuthInfo authInfo;
    /**
     * Returned by every fetch. It keeps the last successful value, because a failed fetch posts
     * nothing.
     */
    private MutableLiveData<NoticeSendAuthInfo> authLiveData = new MutableLiveData<>();

    /**
     * 后台执行任务池
     */
    private static Executor executor = ThreadPools.getExecutor();

    public MsgRemindAuthManager(Context context) {
        super(context);
    }

    /**
     * 获取消息提醒权限
     */
    public LiveData<NoticeSendAuthInfo> fetchMsgRemindAuth() {
        Logger2.getLogger().getDelegate().i(TAG, "getMsgRemidAuthBean");

        final String url = ApiUrls.getNoticeSendAuthUrl(context, 1);
        TaskExecutor.getInstance()
                .submit(new BackgroundTask<TData<NoticeSendAuthInfo>>() {

                    @Override
                    public TData<NoticeSendAuthInfo> doInBackground() {
                        // Network or parse errors are printed and turned into null, so onComplete
                        // sees null and skips posting.
                        try {
                            String json = HttpHelper.getText(url);
                            return GsonFactory.fromJson(json, new TypeToken<TData<NoticeSendAuthInfo>>() {
                            }.getType());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                }, executor)
                .setCallback(new TaskCallback<TData<NoticeSendAuthInfo>>() {
                    @Override
                    public void onComplete(TData<NoticeSendAuthInfo> noticeSendAuthInfoTData) {
                        // Only a non-null response with result 1 updates authInfo and the
                        // LiveData. postValue delivers the value on the main thread, whichever
                        // thread runs this callback.
                        if (null != noticeSendAuthInfoTData
                                && noticeSendAuthInfoTData.getResult() == 1) {
                            authInfo = noticeSendAuthInfoTData.getData();
                            authLiveData.postValue(authInfo);
                        }
                    }

                    // Errors are ignored, so observers keep whatever value they already had.
                    @Override
                    public void onError(Throwable e) {
                    }
                });
        return authLiveData;
    }
}
