/*
 * Opens a reply editor for a topic, or for a reply, from a page request and reports the editor's
 * result back to the page. handleInput parses the JSON args into a Group, a TopicBody converted to
 * a Topic, and an optional parent reply. It rejects inconsistent combinations and then starts the
 * editor through the fragment for a result. The topic and parentReply fields carry state from that
 * launch to onActivityResult, which wraps their ids and the editor's JSON result into a message
 * sent under the same protocol name. Each call resets these fields first, so only the latest
 * accepted launch can be reported.
 */
package app.group.protocol;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicBody;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.ui.TopicReplyEditorActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import d.g.w.filepicker.bridge.BaseProtocol;

import app.imaging.GsonProvider;
import app.util2.StringUtils3;

import org.json.JSONObject;

/**
 * 此协议用于触发回复输入浮层
 */
@Protocol(name = TriggerReplyInputProtocol.PROTOCOL_NAME)
@NBSInstrumented
public class TriggerReplyInputProtocol extends BaseProtocol {
    public static final String PROTOCOL_NAME = "CLIENT_TRIGGER_REPLY_INPUT";

    public TriggerReplyInputProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String args) {
        handleInput(args);
    }

    /**
     * Set only when the editor is launched and read in onActivityResult; null means there is
     * nothing to report.
     */
    public Topic topic;
    /**
     * Null for a top-level reply; a parsed reply whose id is 0 is also turned into null before
     * launch.
     */
    public TopicReply parentReply;

    /**
     * Builds a Topic from the body's fields and keeps the body itself; the uuid is always "0".
     */
    private Topic toTopic(TopicBody topicBody) {
        Topic topic = new Topic();
        topic.setTopicBody(topicBody);
        topic.setChoice(topicBody.getChoice());
        topic.setContent(topicBody.getText_content());
        topic.setContent_imgs(topicBody.getImg_data());
        topic.setCreaterId(topicBody.getCreaterId());
        topic.setCreaterName(topicBody.getCreaterName());
        topic.setCreate_time(topicBody.getCreate_time());
        topic.setId(topicBody.getId());
        topic.setIsPraise(topicBody.getIsPraise());
        topic.setPhoto(topicBody.getPhoto());
        topic.setPraise_count(topicBody.getPraise_count());
        topic.setReply_count(topicBody.getReply_count());
        topic.setTitle(topicBody.getTitle());
        topic.setTop(topicBody.getTop());
        topic.setCreaterFacility(topicBody.getCreaterFacility());
        topic.setIsRepost(topicBody.getIsRepost());
        topic.setType(topicBody.getType());
        topic.setAttachment(topicBody.getAttachment());
        topic.setUuid("0");
        return topic;
    }

    private void handleInput(String args) {
        //重置全局变量
        topic = null;
        parentReply = null;

        if (StringUtils3.isEmpty(args)) {
            return;
        }
        // Processing continues only when the protocol name held by the base class is this one;
        // otherwise the call just clears state.
        if (PROTOCOL_NAME.equals(protocolName)) {
            try {
                JSONObject object = new JSONObject(args);
                int inputType = object.optInt("inputType");
                String groupId = object.optString("groupId");
                // A missing groupId becomes "0", which the check below treats as having no group.
                if (StringUtils3.isEmpty(groupId)) {
                    groupId = "0";
                }
                Group group = new Group();
                group.setId(groupId);

                JSONObject topicInfo = object.optJSONObject("topicInfo");
                TopicBody topicBody = null;
                if (topicInfo != null) {
                    Gson gson = GsonProvider.getGson();
                    String json = !(topicInfo instanceof JSONObject) ? topicInfo.toString() : NBSJSONObjectInstrumentation.toString(topicInfo);
                    topicBody = !(gson instanceof Gson) ? gson.fromJson(json, TopicBody.class) : NBSGsonInstrumentation.fromJson(gson, json, TopicBody.class);
                }
                // Absent or unparsable topicInfo leaves an empty body with id 0.
                if (topicBody == null) {
                    topicBody = new TopicBody();
                    topicBody.setId(0L);
                }

                JSONObject replyInfo = object.optJSONObject("replyInfo");
                if (replyInfo != null) {
                    Gson gson = GsonProvider.getGson();
                    String json = !(replyInfo instanceof JSONObject) ? replyInfo.toString() : NBSJSONObjectInstrumentation.toString(replyInfo);
                    parentReply = !(gson instanceof Gson) ? gson.fromJson(json, TopicReply.class) : NBSGsonInstrumentation.fromJson(gson, json, TopicReply.class);
                }
                int replyLevel = object.optInt("replyLevel");
                int resultImageWidth = object.optInt("imageWidth");
                String flagInfo = object.optString("flagInfo");

                // Without flagInfo, both a real group id and a real topic id are required; for
                // example, groupId "0" with empty flagInfo stops here, while a non-empty flagInfo
                // lets the launch go on even with id 0.
                if (("0".equals(group.getId()) || topicBody.getId() == 0) && StringUtils3.isEmpty(flagInfo)) {
                    return;
                }
                // Level 0 with a real parent reply is treated as inconsistent and dropped.
                if (replyLevel == 0 && (parentReply != null && parentReply.getId() != 0)) {
                    return;
                }
                // A non-zero replyLevel needs a parent reply with a non-zero id.
                if (replyLevel != 0 && (parentReply == null ||
                        parentReply.getId() == 0)) {
                    return;
                }
                // Only reachable at level 0; a parent with id 0 becomes null, so the editor and
                // the result treat the reply as top-level.
                if (parentReply != null && parentReply.getId() == 0) {
                    parentReply = null;
                }

                Intent intent = new Intent(context, TopicReplyEditorActivity.class);
                Bundle args1 = new Bundle();

                // Stored in the field before launch so onActivityResult can report its id.
                topic = toTopic(topicBody);

                args1.putInt("inputType", inputType);
                args1.putParcelable("group", group);
                args1.putParcelable("topic", topic);
                args1.putParcelable("parentReply", parentReply);
                args1.putInt("resultImageWidth", resultImageWidth);
                args1.putString("flagInfo", flagInfo);
                intent.putExtra("args", args1);

                getFragment().startActivityForResult(intent, REPLY_INPUT_REQUEST);
                // overridePendingTransition(0, 0) removes the open animation, but only when the
                // fragment is attached to an activity.
                if (getFragment().getActivity() != null) {
                    getFragment().getActivity().overridePendingTransition(0, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REPLY_INPUT_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Bundle args1 = data.getBundleExtra("args");
                    if (args1 != null) {
                        // Only resultStatus 1 is reported; a missing value reads as 0 and sends
                        // nothing.
                        int resultStatus = args1.getInt("resultStatus");
                        String resultJson = args1.getString("resultJson");
                        if (resultStatus == 1) {
                            // A result with no stored topic, because state was reset by a later
                            // request, is ignored.
                            if (topic == null) {
                                return;
                            }
                            try {
                                JSONObject object = new JSONObject();
                                object.put("topicId", topic.getId());
                                if (parentReply != null) {
                                    // replyID is included only when a parent reply was targeted;
                                    // jsonResult carries the editor's string unchanged.
                                    object.put("replyID", parentReply.getId());
                                }
                                object.put("jsonResult", resultJson);
                                String json = NBSJSONObjectInstrumentation.toString(object);
                                // For example, {"topicId":123,"replyID":45,"jsonResult":"..."}
                                // goes to the page under the protocol name.
                                webClient.sendMessage(PROTOCOL_NAME, json);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }

    public static final int REPLY_INPUT_REQUEST = 65518;
}
