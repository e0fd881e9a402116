package app.launch;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;

import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.gartetor.loader.Result;
import com.gartetor.to.TMsg;

import app.cloud.audio.CloudResourceSaver;
import app.imaging.GsonProvider;
import app.net.ApiClient;
import app.net.Resource2;
import app.util2.StringUtils3;
import resource.api.ResourceApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 收藏/认领资源: collects a resource into the user's cloud disk (as an extinfo file, through
 * {@link CloudResourceSaver}) or subscribes it to the shelf (through {@link AppStateManager}).
 * Every result reaches the callback as a {@link Result} whose status is 1 on success, with the
 * server message.
 */
public class ResourceCollector {

    /**
     * Resource type the cloud disk records for a plain collect.
     */
    public static final int COLLECT_MODE_DEFAULT = 4;

    /**
     * Id of the top folder of the cloud disk.
     */
    public static final String ROOT_FOLDER_ID = "0";

    /**
     * Subscribes the resource given as JSON to the top level of the shelf.
     */
    public static void subscribe(Activity activity, String json, final SubscribeCallback callback) {
        final Resource resource = parseResource(json);
        if (resource == null) {
            callback.onError(null, "资源信息有误");
            return;
        }
        AppStateManager.getInstance(activity).subscribe(activity, resource, new AppStateManager.SubscribeCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onPrepared(Context context, List<Resource> resources, boolean refresh, String tips) {
            }

            @Override
            public void onCompleted(Context context, List<Resource> resources, boolean add, String tips) {
                callback.onResult(resource.getKey(), toResult(add, tips));
            }
        });
    }

    /**
     * Saves the resource given as JSON into the cloud folder; a folder with resid "0" is the top
     * folder.
     */
    public static void subscribe(Activity activity, String json, DalneTiaFile1 folder, final SubscribeCallback callback) {
        final Resource resource = parseResource(json);
        if (resource == null) {
            callback.onError(null, "资源信息有误");
            return;
        }
        CloudResourceSaver.getInstance(activity).saveFileDefault(activity, resource, folder, new CloudResourceSaver.SaveCallback() {
            @Override
            public void onSaveResult(int status, String msg) {
                callback.onResult(resource.getKey(), toResult(status == Result.STATUS_SUCCESS, msg));
            }
        });
    }

    /**
     * Collects the resource into the top folder of the cloud disk.
     */
    public static void collect(Context context, Resource resource, CollectCallback callback) {
        collect(context, resource, COLLECT_MODE_DEFAULT, callback);
    }

    /**
     * Collects the resource into the top folder of the cloud disk with the given favorite type;
     * on success the resource is marked as a favorite.
     */
    public static void collect(Context context, final Resource resource, int mode, final CollectCallback callback) {
        callback.onStart();
        CloudResourceSaver.getInstance(context).sendSaveResourceRequest(context, resource, ROOT_FOLDER_ID,
                new CloudResourceSaver.SaveCallback() {
                    @Override
                    public void onSaveResult(int status, String msg) {
                        boolean success = status == Result.STATUS_SUCCESS;
                        if (success) {
                            resource.setFavoriteStatus(true);
                        }
                        callback.onComplete(toResult(success, msg));
                    }
                }, mode);
    }

    /**
     * Creates a shelf folder named folderName inside the folder target, then subscribes each of
     * resources into it (folders among them are skipped). The callback gets status 1 once the
     * folder exists and every resource was added.
     */
    public static void collect(final Context context, Resource target, String folderName,
                               final List<Resource> resources, final CollectCallback callback) {
        callback.onStart();
        FolderInfo parent = target != null ? ResourceClassBridge.toFolderInfo(target) : null;
        Map<String, String> params = new HashMap<>();
        params.put("folderName", folderName);
        params.put("pcfid", String.valueOf(parent != null && parent.getCfid() > 0 ? parent.getCfid() : 0));
        final LiveData<Resource2<TMsg<Resource>>> request = ApiClient.create(ResourceApi.APPS_BASE_URL)
                .create(ResourceApi.class).addCustomFolder(params);
        request.observeForever(new Observer<Resource2<TMsg<Resource>>>() {
            @Override
            public void onChanged(Resource2<TMsg<Resource>> response) {
                if (response == null || response.isLoading()) {
                    return;
                }
                request.removeObserver(this);
                TMsg<Resource> msg = response.data;
                if (!response.isSuccess() || msg == null || msg.getResult() != 1 || msg.getMsg() == null) {
                    callback.onComplete(toResult(false, msg != null ? msg.getErrorMsg() : null));
                    return;
                }
                final Resource folder = msg.getMsg();
                final long cfid = ResourceClassBridge.toFolderInfo(folder).getCfid();
                AppStateManager.getInstance(context).addResource(context, folder, parentCfid(folder), null, null, null);
                final List<Resource> pending = new ArrayList<>();
                for (Resource resource : resources) {
                    if (!StringUtils3.isEqual(resource.getCataid(), AppStateManager.FOLDER_CATAID)) {
                        pending.add(resource);
                    }
                }
                subscribeAll(context, pending, 0, cfid, 0, callback);
            }
        });
    }

    private static long parentCfid(Resource folder) {
        return folder.getCfid() < 0 ? 0 : folder.getCfid();
    }

    /**
     * Subscribes pending from index on into the folder cfid, one after the other, then reports.
     */
    private static void subscribeAll(final Context context, final List<Resource> pending, final int index,
                                     final long cfid, final int failed, final CollectCallback callback) {
        if (index >= pending.size()) {
            callback.onComplete(toResult(failed == 0, failed == 0 ? "收藏成功" : "部分资源收藏失败"));
            return;
        }
        Resource resource = pending.get(index);
        resource.setCfid(cfid);
        AppStateManager.getInstance(context).subscribe(context, resource, new AppStateManager.SubscribeCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onPrepared(Context ctx, List<Resource> list, boolean refresh, String tips) {
            }

            @Override
            public void onCompleted(Context ctx, List<Resource> list, boolean add, String tips) {
                subscribeAll(context, pending, index + 1, cfid, add ? failed : failed + 1, callback);
            }
        });
    }

    /**
     * Removes the resource from the shelf.
     */
    public static void removeFavorite(Context context, final Resource resource, final CollectCallback callback) {
        AppStateManager.getInstance(context).unsubscribe(context, resource, new AppStateManager.SubscribeCallback() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onPrepared(Context ctx, List<Resource> list, boolean refresh, String tips) {
            }

            @Override
            public void onCompleted(Context ctx, List<Resource> list, boolean add, String tips) {
                if (add) {
                    resource.setFavoriteStatus(false);
                }
                callback.onComplete(toResult(add, tips));
            }
        });
    }

    private static Resource parseResource(String json) {
        if (StringUtils3.isEmpty(json)) {
            return null;
        }
        try {
            return GsonProvider.get().fromJson(json, Resource.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Result toResult(boolean success, String message) {
        Result result = new Result();
        result.setStatus(success ? Result.STATUS_SUCCESS : Result.STATUS_FAILED);
        result.setMessage(message);
        return result;
    }

    public interface SubscribeCallback {
        void onResult(String key, Result result);

        void onError(String key, String message);
    }

    public interface CollectCallback {
        void onStart();

        void onComplete(Result result);
    }
}
