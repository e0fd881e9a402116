/*
 * Fetches the app configuration on a background task each time loadRights is called, and saves the
 * personRight value of its rights node into preferences. The background step returns the parsed
 * envelope, or null on any failure. The callback then acts only when the envelope is non-null, has
 * result 1 and includes a data node. A single shared instance is created lazily from the
 * application context.
 */
package d.g.w.rights.ui;

import android.content.Context;

import com.gartetor.to.TData;

import app.json.GsonFactory;
import app.net.http.HttpHelper;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.api.ApiUrls;
import app.datalist.BaseManager;
import app.image3.PreferenceUtils;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

public class RightsManager extends BaseManager {
    public static final String RIGHTS_KEY = "rights";
    public static RightsManager instance;

    public RightsManager(Context context) {
        super(context);
    }

    public static RightsManager getInstance(Context context) {
        if (instance == null) {
            // Stores the application context rather than the caller's, so the shared instance does
            // not keep a reference to an activity.
            instance = new RightsManager(context.getApplicationContext());
        }
        return instance;
    }

    public void loadRights() {
        TaskExecutor.getInstance()
                .execute(new BackgroundTask<TData<JsonObject>>() {
                    @Override
                    public TData<JsonObject> doInBackground() {
                        try {
                            // Any network or parsing exception is caught below and turned into a
                            // null result.
                            String json = HttpHelper.getText(ApiUrls.appConfigUrl());
                            return GsonFactory.fromJson(json, new TypeToken<TData<JsonObject>>() {
                            }.getType());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                })
                .setCallback(new TaskCallback<TData<JsonObject>>() {
                    @Override
                    public void onComplete(TData<JsonObject> data) {
                        // Result 1 marks a successful envelope; a null envelope, any other code or
                        // a missing data node leaves the stored preferences unchanged.
                        if (data != null && data.getResult() == 1) {
                            JsonObject dataNode = data.getData();
                            if (dataNode == null) {
                                return;
                            }
                            JsonObject rightsNode = dataNode.getAsJsonObject("rights");
                            if (rightsNode != null) {
                                String personRight = rightsNode.get("personRight").getAsString();
                                // Overwrites any earlier value under RIGHTS_KEY; when the rights
                                // node is absent, the old value stays.
                                PreferenceUtils.put(context, RIGHTS_KEY, personRight);
                            }

                            // the user config is looked up but not used
                            JsonObject curUserConfigNode = dataNode.getAsJsonObject("curUserConfig");
                            if (curUserConfigNode == null) {
                            }

                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });

    }
}
