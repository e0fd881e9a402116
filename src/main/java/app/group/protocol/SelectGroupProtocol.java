/*
 * Bridge handler that opens the group picker with a selection limit taken from the page's JSON.
 * The selected groups are returned as JSON under "selectInfo". The picker is reached through a
 * singleton launcher, and this instance's listener is set on it just before launch.
 */
package app.group.protocol;

import android.app.Activity;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import app.group.listing.GroupSelectorLauncher;
import d.g.w.filepicker.bridge.BaseProtocol;
import app.imaging.GsonProvider;
import app.util2.StringUtils3;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_SELECT_GROUP")
@NBSInstrumented
public class SelectGroupProtocol extends BaseProtocol {

    /**
     * Both selection callbacks end in sendSelectedGroups. The topic callback forwards only its
     * first list and ignores topics and folders.
     */
    public GroupSelectorLauncher.GroupSelectListener groupPickerListener = new GroupSelectorLauncher.GroupSelectListener() {
        @Override
        public void onGroupsSelected(List<Group> selectedGroups) {
            sendSelectedGroups(selectedGroups);
        }

        @Override
        public void onTopicsSelected(List<Group> groups, List<Topic> topics, List<TopicFolder> topicFolders, List<Group> selectedGroups) {
            // An empty or null groups list sends nothing, so the page gets no reply for that
            // selection.
            if (groups != null && groups.size() > 0) {
                sendSelectedGroups(groups);
            }
        }
    };

    public SelectGroupProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    private void openGroupPicker(String params) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            // optInt gives 0 when the key is missing or not numeric.
            int maxSelectLimitCount = jsonObject.optInt("maxSelectLimitCount");
            // The listener must be installed before starting the picker so that the selection
            // reaches this instance.
            GroupSelectorLauncher.getInstance().setSelectListener(groupPickerListener);
            GroupSelectorLauncher.startGroupSelectorWithMaxCount(activity,null,maxSelectLimitCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Result shape: {"selectInfo":"[{...},{...}]"}. The array is put as a string, so the page must
     * parse selectInfo a second time.
     */
    public void sendSelectedGroups(List<Group> selectedGroups) {
        // A null selection produces no result at all.
        if (selectedGroups == null) {
            return;
        }
        try {
            Gson gson = GsonProvider.getGson();
            String json = gson instanceof Gson ? NBSGsonInstrumentation.toJson(gson, selectedGroups) : gson.toJson(selectedGroups);
            JSONObject json1 = new JSONObject();
            json1.put("selectInfo", json);

            sendResult( NBSJSONObjectInstrumentation.toString(json1));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void execute(String params) {
        if (StringUtils3.isEmpty(params)) {
            return;
        }
        openGroupPicker(params);
    }
}
