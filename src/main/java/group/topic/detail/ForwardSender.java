/*
 * Sends forwarded content to one or more groups through a background loader and reports progress
 * to a ForwardListener. The content is the title, text, images and source description from the
 * launching Bundle. sendForward builds the sourceInfo and destinationInfo JSON fields, compresses
 * the images into upload files, and starts DepDataLoader under LOADER_ID with the share URL for
 * the current account. ForwardLoaderCallbacks receives the server reply and shows a toast. When
 * the result is 1, it also records the groups in ForwardManager's history before calling
 * onSuccess.
 */
package group.topic.detail;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.study.account.AccountManager;
import com.elnoren.mobile.dalnetia.bean.AlbumItem;
import com.elnoren.mobile.forward.SourceInfo;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.to.TData;
import com.google.gson.Gson;

import app.api.ApiUrls;
import app.imaging.GsonProvider;
import app.imaging.ImageUtils;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ForwardSender {

    /**
     * One loader id is used for the activity, and sendForward destroys any loader under it first,
     * so only the latest forward request is running.
     */
    public static final int LOADER_ID = 0xFF11;

    public static final String KEY_FROM = "from";

    public static final float MAX_IMAGE_SIZE = 850f;

    public SourceInfo forwardFrom;

    public LoaderManager loaderManager;

    public FragmentActivity activity;

    public String title;
    public ArrayList<AlbumItem> images;
    public String content;

    /**
     * Taken from the "from" argument; it is 0 when the Bundle lacks that key, since Bundle.getInt
     * defaults to 0.
     */
    public final int from;

    public ForwardListener listener;

    /**
     * If title, content or imgList are missing from args, they become null, and sendForward then
     * leaves them out of the request.
     */
    public ForwardSender(FragmentActivity activity, Bundle args) {
        this.activity = activity;
        this.loaderManager = activity.getSupportLoaderManager();

        this.title = args.getString("title");
        this.images = args.getParcelableArrayList("imgList");
        this.content = args.getString("content");

        this.forwardFrom = args.getParcelable("forwardFrom");

        this.from = args.getInt(KEY_FROM);
    }

    /**
     * 转发至圈子
     */
    public void forwardToGroup(Group group, String uuid) {
        // Wraps one group and its uuid in the form sendForward expects, with the map keyed by the
        // group's id.
        List<Group> groups = new ArrayList<>();
        groups.add(group);

        Map<String, String> groupUuids = new HashMap<>();
        groupUuids.put(group.getId(), uuid);

        sendForward(groups, groupUuids);
    }

    public void sendForward(List<Group> groups, Map<String, String> groupUuids) {
        // initLoader reuses an existing loader with the same id, together with its old arguments.
        // Destroying the old loader first makes the new fields and files take effect.
        loaderManager.destroyLoader(LOADER_ID);
        if(listener!=null){
            listener.onStart();
        }

        List<NameValuePair> fields = new ArrayList<>();
        HashMap<String, String> fieldsMap = new HashMap<>();
        HashMap<String, File> filesMap = new HashMap<>();

        try {
            // sourceInfo is forwardFrom serialized by Gson after its type is set to 1.
            // destinationInfo holds type 1, the source's source_type, and source_circles, which is
            // the circle list encoded as a JSON string. For example, one group g1 with uuid u1
            // gives "[{\"circleId\":\"g1\",\"uuid\":\"u1\"}]".
            forwardFrom.setType(1);
            Gson gson = GsonProvider.getGson();
            String forwardFromStr = gson.toJson(forwardFrom);
            JSONObject sourceInfoObj = new JSONObject(forwardFromStr);
            JSONObject destinationInfoObj = new JSONObject();
            destinationInfoObj.put("type", 1);
            destinationInfoObj.put("source_type", forwardFrom.getSource_type());
            JSONArray groupsArray = new JSONArray();
            for (int i = 0; i < groups.size(); i++) {
                JSONObject groupObj = new JSONObject();
                groupObj.put("circleId", groups.get(i).getId());
                // A group with no entry in groupUuids gets a null uuid, and JSONObject.put with a
                // null value leaves that key out of the object.
                groupObj.put("uuid", groupUuids.get(groups.get(i).getId()));
                groupsArray.put(groupObj);
            }
            destinationInfoObj.put("source_circles", groupsArray.toString());
            fields.add(new BasicNameValuePair("sourceInfo", sourceInfoObj.toString()));
            fields.add(new BasicNameValuePair("destinationInfo", destinationInfoObj.toString()));
            if (!StringUtils3.isEmpty(title)) {
                fields.add(new BasicNameValuePair("title", title));
            }
            if (!StringUtils3.isEmpty(content)) {
                fields.add(new BasicNameValuePair("content", content));
            }

            if (images != null && !images.isEmpty()) {
                collectFiles(images, filesMap);
            }

            for (NameValuePair nameValuePair : fields) {
                fieldsMap.put(nameValuePair.getName(),nameValuePair.getValue());
            }

        } catch (Exception e) {
            // Failures while building the fields are only printed. The request below is still sent
            // with whatever fields and files were collected before the exception.
            e.printStackTrace();
        }

        Bundle argBundle = new Bundle();
        // Upload address for the current account; the fields and files travel in the loader's
        // argument Bundle, not in the URL.
        String url = ApiUrls.addShareUrl(AccountManager.getInstance().getCurrentAccount().getUid(),1);
        argBundle.putString("url", url);
        loaderManager.initLoader(LOADER_ID, argBundle, new ForwardLoaderCallbacks(fieldsMap, filesMap, groups));
    }

    private void collectFiles(ArrayList<AlbumItem> imgList, HashMap<String, File> filesMap) {
        for (AlbumItem item : imgList) {
            String path = ImageUtils.compressPath(activity, item.getMediaPath());
            // An image whose compressed path is empty, or whose file doesn't exist, is left out
            // without notice.
            if (StringUtils3.isEmpty(path) || !new File(path).exists()) {
                continue;
            }
            filesMap.put("files", new File(path));
        }
    }

    public final class ForwardLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<JSONObject>> {

        public HashMap<String, String> fieldsMap;

        public HashMap<String, File> filesMap;
        public List<Group> groups;

        public ForwardLoaderCallbacks(HashMap<String, String> fieldsMap,
                                      HashMap<String, File> filesMap,
                                      List<Group> groups) {
            this.fieldsMap = fieldsMap;
            this.filesMap = filesMap;
            this.groups = groups;
        }

        public Loader<TData<JSONObject>> onCreateLoader(int id, Bundle args) {
            switch (id) {
                case LOADER_ID:
                    // The maps are added to the Bundle built in sendForward, so DepDataLoader
                    // receives them together with the url.
                    args.putSerializable("fieldsMap", fieldsMap);
                    args.putSerializable("filesMap", filesMap);
                    return new DepDataLoader<>(activity, args, JSONObject.class);
                default:
                    break;
            }

            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<JSONObject>> loader, TData<JSONObject> data) {
            // Destroying the loader here stops it from delivering this result again and lets the
            // next sendForward start fresh. onComplete runs for both outcomes, before the toast.
            loaderManager.destroyLoader(LOADER_ID);
            if(listener!=null){
                listener.onComplete();
            }
            // Result 1 counts as success: the server's message or a default text is shown, the
            // groups are added to the forward history, and then onSuccess runs. Any other result
            // shows only an error toast, and onSuccess is not called.
            if (data.getResult() == 1) {
                String msg = data.getMsg();
                if (StringUtils3.isEmpty(msg)) {
                    msg = activity.getString(R.string.forward_successful);
                }
                ToastUtils2.show(activity, msg);
                ForwardManager forwardManager = new ForwardManager();
                forwardManager.forwardGroups(activity,groups);
                if(listener!=null){
                    listener.onSuccess();
                }
            } else {
                String msg = data.getErrorMsg();
                if (StringUtils3.isEmpty(msg)) {
                    msg = activity.getString(R.string.forward_failed);
                }
                ToastUtils2.show(activity, msg);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<JSONObject>> loader) {
        }
    }

    public void setListener(ForwardListener listener) {
        this.listener = listener;
    }

    public interface ForwardListener {
        void onStart();
        void onComplete();
        void onSuccess();
    }
}
