/*
 * Bridge handler that opens the topic-creation screen. It builds the screen's "args" bundle from
 * the page's JSON: groupInfo is parsed into a Group with Gson, and an optional folderId becomes a
 * TopicFolder. The instance also stays subscribed to the default EventBus from construction until
 * destory. Each TopicListQuery event it receives is turned into a CLIENT_REFRESH_EVENT sent to the
 * page.
 */
package app.group.protocol;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.ui.CreateTopicActivityNew;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import group.topic.model.TopicListQuery;
import d.g.w.filepicker.bridge.BaseProtocol;
import app.imaging.GsonProvider;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

@Protocol(name = "CLIENT_OPEN_CREATE_TOPIC")
@NBSInstrumented
public class OpenCreateTopicProtocol extends BaseProtocol {
    public static final int SOURCE_DEFAULT = 1;
    public OpenCreateTopicProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
        // Registration happens per instance, so destory must unregister it, or the bus keeps
        // delivering events to this object.
        EventBus.getDefault().register(this);
    }

    @Override
    public void execute(String params) {
        try {
            if (StringUtils3.isBlank(params)) {
                return;
            }
            JSONObject object = new JSONObject(params);
            String folderId = object.optString("folderId");
            JSONObject groupJson = object.optJSONObject("groupInfo");
            // source falls back to 0 when the key is missing, not to SOURCE_DEFAULT.
            int source = object.optInt("source", 0);
            String headTitle = object.optString("headTitle");

            Gson gson = GsonProvider.getGson();
            // If groupInfo is absent, groupJson is null and toString throws. The catch below logs
            // it, and no screen opens.
            String groupStr = groupJson instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(groupJson) : groupJson.toString();
            Group group = gson instanceof Gson ? NBSGsonInstrumentation.fromJson(gson, groupStr, Group.class) : gson.fromJson(groupStr, Group.class);

            Intent intent = new Intent(activity, CreateTopicActivityNew.class);

            Bundle bundle = new Bundle();
            bundle.putParcelable("groupInfo", group);
                if(!StringUtils3.isBlank(folderId)) {
                    TopicFolder folder = new TopicFolder();
                    // A non-numeric folderId makes Integer.valueOf throw NumberFormatException. It
                    // is caught below, so nothing opens.
                    folder.setId(Integer.valueOf(folderId));
                    bundle.putParcelable("folder", folder);
                }
                // This extra is always written. When headTitle is missing, optString supplies an
                // empty string.
                bundle.putString("createTopicHeadTitle", headTitle);

            bundle.putInt("source", source);
            intent.putExtra("args", bundle);
            activity.startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void destory() {
        EventBus.getDefault().unregister(this);
        super.destory();
    }

    @Subscribe
    public void loadTopicListData(TopicListQuery query) {
        // No refresh event is sent once the host activity is destroyed.
        if(CommonUtils2.isActivityDestroyed(activity)) {
            return;
        }
        webClient.sendEvent("CLIENT_REFRESH_EVENT");
    }
}
