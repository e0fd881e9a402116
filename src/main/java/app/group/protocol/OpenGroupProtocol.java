/*
 * Handles a page request to open a group's topic list by parsing a JSON argument string, choosing
 * how to build the launch intent, and starting the screen from the hosting activity. When
 * GroupInfo is blank, GroupUtils builds the intent from the group ids and source type. Otherwise
 * GroupInfo is turned into a Group with the shared Gson instance, and a resource entry describing
 * the current web page is added when the web fragment has viewer params. Any parse or launch
 * failure is caught and only printed, so the page gets no error back.
 */
package app.group.protocol;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.TopicListActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.gartetor.ui.WebClient;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import d.g.w.filepicker.bridge.BaseProtocol;

import app.attachment.convert.GroupResourceType;
import app.group.listing.GroupUtils;
import app.imaging.GsonProvider;
import app.util2.StringUtils3;

import org.json.JSONObject;

/**
 * 打开群组
 */
@Protocol(name = "CLIENT_OPEN_GROUP")
@NBSInstrumented
public class OpenGroupProtocol extends BaseProtocol {
    public OpenGroupProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String args) {
        // Empty args end the call with no navigation at all.
        if(StringUtils3.isEmpty(args)){
            return;
        }

        try {
            JSONObject object = new JSONObject(args);
            String groupId = object.optString("GroupId");
            String groupbbsId = object.optString("Groupbbsid");
            String groupInfo = object.optString("GroupInfo");
            int sourceType = object.optInt("sourceType");
            String resourcetype = null;
            // GroupInfo is itself a JSON string, and its "type" field picks the resourceType
            // below; if it is not valid JSON, the exception skips the launch entirely.
            if(!StringUtils3.isEmpty(groupInfo)){
                JSONObject jsonObj=new JSONObject(groupInfo);
                resourcetype=jsonObj.optString("type");
            }
            object.optInt("ctype", 1);
            Intent intent = new Intent(getActivity(), TopicListActivity.class);
            Bundle args1 = new Bundle();

            // If GroupInfo and both ids are blank, the plain TopicListActivity intent is still
            // started with no extras.
            if (StringUtils3.isBlank(groupInfo)) {
                if (!StringUtils3.isBlank(groupId) || !StringUtils3.isBlank(groupbbsId)) {
                    // This replaces the default intent, and args1 is never attached on this
                    // branch, so only the extras set by GroupUtils reach the screen.
                    intent = GroupUtils.buildTopicIntentWithSource(getActivity(), groupId, groupbbsId, null, sourceType);
                }
            } else {
                args1.putParcelable("groupInfo", GsonProvider.get().fromJson(groupInfo, Group.class));
                args1.putInt("from", 5);
                // Without webAppInfo, only groupInfo and from=5 are passed, with no resource
                // entry.
                WebViewerParams webAppInfo = getWebFragment() != null ? getWebFragment().getParams() : null;
                if (webAppInfo != null) {
                    String url = webAppInfo.getUrl();
                    int useCT = webAppInfo.getUseClientTool();
                    String title = webAppInfo.getTitle();

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("url", url);
                    jsonObject.put("showClientToolbar", useCT);
                    jsonObject.put("title", title);

                    // resourceType is set only when the type matches one of the two constants; any
                    // other type leaves the key absent.
                    if(GroupResourceType.RESOURCE_TYPE_3.equals(resourcetype)){
                        args1.putInt("resourceType",3);
                    }else if(GroupResourceType.RESOURCE_TYPE_4.equals(resourcetype)){
                        args1.putInt("resourceType",4);
                    }
                    // The entry is the page's url, toolbar flag and title as one JSON string, for
                    // example {"url":"...","showClientToolbar":1,"title":"..."}.
                    args1.putString("resourceEntry",NBSJSONObjectInstrumentation.toString(jsonObject));

                    args1.putBoolean("hideRight", true);

                }
                intent.putExtras(args1);
            }
            // Reached on both branches, so a launch happens whenever parsing succeeds.
            getActivity().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
