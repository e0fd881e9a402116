/*
 * Bridge handler that opens the topic editor for a group named by the page and returns the new
 * topic's JSON. execute checks the user name, builds a Group from GroupId and Groupbbsid, and
 * converts the params into at most one attachment. It then starts the editor for a result.
 * onActivityResult wraps the returned "NewTopicJson" string and sends it to the page.
 */
package app.group.protocol;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.TopicEditorActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import app.account.UsernameCompletionHelper;
import app.startup.api.AttachmentConverter;
import d.g.w.filepicker.bridge.BaseProtocol;
import app.imaging.GsonProvider;
import app.util2.StringUtils3;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@Protocol(name = "CLIENT_WRITE_TOPIC")
@NBSInstrumented
public class WriteTopicProtocol extends BaseProtocol {

    /**
     * Same numeric value as WriteCommentProtocol's request code (65417).
     */
    public static final int REQUEST_WRITE_TOPIC = 0xff89;

    public WriteTopicProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_WRITE_TOPIC:
                    if (data != null) {
                        Bundle args = data.getBundleExtra("args");
                        if (args != null) {
                            // Result shape: {"jsonResult":"<topic json string>"}. The topic stays
                            // a string inside the JSON, so the page must parse it again.
                            String topicJson = args.getString("NewTopicJson");
                            // A missing or empty NewTopicJson sends no result.
                            if (!StringUtils3.isEmpty(topicJson)) {
                                try {
                                    JSONObject resultJson = new JSONObject();
                                    resultJson.put("jsonResult", topicJson);

                                    sendResult(NBSJSONObjectInstrumentation.toString(resultJson));
                                } catch (Exception e ) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
            }
        }
    }

    @Override
    public void execute(String params) {
        if (StringUtils3.isEmpty(params)) {
            return;
        }
        try {
            // If the user name is not completed, the call ends with no editor and no reply.
            if (!UsernameCompletionHelper.ensureUserNameCompleted(activity, false)) {
                return;
            }
            JSONObject jsonObject = new JSONObject(params);
            int inputType = jsonObject.optInt("inputType");
            // These keys are case-sensitive as written ("GroupId", "Groupbbsid"). A mismatch
            // yields empty strings, not an error.
            String groupId = jsonObject.optString("GroupId");
            String groupBbsid = jsonObject.optString("Groupbbsid");
            String flagInfo = jsonObject.optString("flagInfo");
            String hintText = jsonObject.optString("hintText");

            // The whole params string is handed to the converter. A null result leaves the
            // "attachment" extra as an empty string.
            Attachment attachment = AttachmentConverter.convert(params, 3);
            String attachmentStr = "";
            if (attachment != null) {
                List<Attachment> attachments = new ArrayList<>();
                attachments.add(attachment);
                Gson gson = GsonProvider.getGson();
                // A non-null attachment is sent as a one-element JSON array string, for example
                // "[{...}]".
                attachmentStr = gson instanceof Gson ? NBSGsonInstrumentation.toJson(gson, attachments)
                        : gson.toJson(attachments);
            }

            Group group = new Group();
            group.setId(groupId);
            group.setBbsid(groupBbsid);

            Intent intent = new Intent(activity, TopicEditorActivity.class);
            Bundle args = new Bundle();
            args.putInt("from", 1);
            args.putInt("inputType", inputType);
            args.putParcelable("group", group);
            args.putString("flagInfo", flagInfo);
            args.putString("hintText", hintText);
            args.putString("attachment", attachmentStr);
            intent.putExtra("args", args);
            // The editor's answer is expected back in onActivityResult under REQUEST_WRITE_TOPIC.
            getHost().startActivityForResult(intent, REQUEST_WRITE_TOPIC);
        } catch (Exception e) {
            // Invalid params JSON is only logged, and the editor is not started.
            e.printStackTrace();
        }
    }
}
