package app.attachment.convert;

import android.content.Context;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.GroupCategory;
import com.gartetor.to.TData;
import com.gartetor.to.TList;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.imaging.GsonProvider;
import app.net.http.HttpHelper;
import app.util2.StringUtils3;

/**
 * Loads the group categories in the background. The answer is {"result":1,"data":{"list":[...]}}
 * or {"result":0,"errorMsg":"..."}; the callback runs on the main thread with result, error
 * message and the list.
 */
public class GroupCategoryLoader {

    public final Context appContext;

    public GroupCategoryLoader(Context context) {
        this.appContext = context.getApplicationContext();
    }

    public void load(Context context, final String url, TaskCallback<TData<TList<GroupCategory>>> callback) {
        TaskExecutor.getInstance().execute(new BackgroundTask<TData<TList<GroupCategory>>>() {
            @Override
            public TData<TList<GroupCategory>> doInBackground() {
                return loadCategories(url);
            }
        }).setCallback(callback);
    }

    public TData<TList<GroupCategory>> loadCategories(String url) {
        TData<TList<GroupCategory>> data = new TData<>();
        TList<GroupCategory> list = new TList<>();
        list.setList(new ArrayList<GroupCategory>());
        data.setData(list);
        try {
            String json = HttpHelper.getText(url);
            if (StringUtils3.isEmpty(json)) {
                data.setErrorMsg(appContext.getString(R.string.exception_data_get_error));
                return data;
            }
            JSONObject object = new JSONObject(json);
            data.setResult(object.optInt("result"));
            if (data.getResult() != 1) {
                data.setErrorMsg(object.optString("errorMsg"));
                return data;
            }
            JSONObject dataObject = object.optJSONObject("data");
            if (dataObject == null) {
                data.setData(null);
                return data;
            }
            GroupCategory[] categories = GsonProvider.getGson().fromJson(
                    dataObject.optString("list", "[]"), GroupCategory[].class);
            List<GroupCategory> items = list.getList();
            if (categories != null) {
                for (GroupCategory category : categories) {
                    items.add(category);
                }
            }
        } catch (Exception e) {
            data.setResult(0);
            data.setErrorMsg(e.getMessage());
        }
        return data;
    }
}
