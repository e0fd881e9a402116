package app.core.main.group;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.Group;
import com.elnoren.study.account.model.Account;
import com.gartetor.to.TData;
import com.google.gson.Gson;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import app.api.ApiUrls;
import app.async.AsyncCallback;
import app.imaging.GsonProvider;
import app.util2.HttpUtils2;

/**
 * Posts a topic made only of attachments (e.g. a group chat card) to a group, with the same
 * add-topic request as the topic editor. The callback gets the server's answer as a TData on the
 * main thread.
 */
public class GroupTopicPublisher {

    private static GroupTopicPublisher instance;

    private final Executor executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized GroupTopicPublisher getInstance() {
        if (instance == null) {
            instance = new GroupTopicPublisher();
        }
        return instance;
    }

    public void publish(Activity activity, final Group group, final Account account,
                        final List<Attachment> attachments, final AsyncCallback callback) {
        callback.onPreExecute();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("uuid", UUID.randomUUID().toString()));
                if (!TextUtils.isEmpty(group.getBbsid())) {
                    params.add(new BasicNameValuePair("bbsid", group.getBbsid()));
                }
                params.add(new BasicNameValuePair("puid", account.getPuid()));
                String url = ApiUrls.addTopicUrl(params);
                Gson gson = GsonProvider.getGson();
                List<NameValuePair> fields = new ArrayList<>();
                fields.add(new BasicNameValuePair("topicTitle", ""));
                fields.add(new BasicNameValuePair("topicContent", ""));
                fields.add(new BasicNameValuePair("attachment", gson.toJson(attachments)));
                String body = HttpUtils2.post(url, fields);
                TData<String> result = null;
                try {
                    result = body != null ? gson.fromJson(body, TData.class) : null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (result == null) {
                    result = new TData<>();
                    result.setResult(0);
                    result.setErrorMsg("网络连接失败");
                }
                final TData<String> answer = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onPostExecute(answer);
                    }
                });
            }
        });
    }
}
