package app.core.main.group.list;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.model.Account;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import app.api.ApiUrls;
import app.util2.HttpUtils2;

/**
 * Loads the top level (root folder, cfid -1) of a group's resources off the main thread and tells
 * the listener on the main thread. The root has no resource of its own, so onSuccess and onError
 * get a null folder, as ResourceListFragment uses a null folder for the root.
 */
public class ResourceHeaderLoader {

    private static final Executor executor = Executors.newSingleThreadExecutor();

    private final Group group;
    private final Account account;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ResourceHeaderLoader(Group group, Account account, Context context) {
        this.group = group;
        this.account = account;
        this.context = context.getApplicationContext();
    }

    public void load(final LoadListener listener) {
        if (group == null || account == null) {
            listener.onCancel();
            return;
        }
        listener.onStart();
        final String url = ApiUrls.getGroupResourceUrlWithFlag(1, group.getId(), -1L, 0);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Result result = new Result();
                String body = HttpUtils2.get(url);
                if (body == null) {
                    result.setStatus(Result.STATUS_FAILED);
                    result.setMessage("网络连接失败");
                } else {
                    result.setRawData(body);
                    DataParser.parseList3(context, result, Resource.class);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result.getStatus() == 1) {
                            listener.onSuccess(null, (List<Resource>) result.getData());
                        } else {
                            listener.onError(null, result.getMessage());
                        }
                    }
                });
            }
        });
    }

    public interface LoadListener {
        void onStart();

        /** Nothing was loaded: no group or no signed-in account. */
        void onCancel();

        void onSuccess(Resource header, List<Resource> child);

        void onError(Resource param, String errorMsg);
    }
}
