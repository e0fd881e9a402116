package app.group.protocol;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.ui.TopicVideoEditorActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import app.account.UsernameCompletionHelper;
import d.g.w.filepicker.bridge.BaseProtocol;
import app.imaging.GsonProvider;
import app.util2.StringUtils3;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

@Protocol(name = "CLIENT_WRITE_COMMENT")
@NBSInstrumented
public class WriteCommentProtocol extends BaseProtocol {
    /**
     * 0xff89 is 65417, which fits in 16 bits. WriteTopicProtocol uses the same value for its
     * request.
     */
    public static final int REQUEST_WRITE_COMMENT = 0xff89;
    /**
     * Seeded from the clock once per instance, so every comment opened through one instance
     * carries the same group id.
     */
    public long randomId = new Random(System.currentTimeMillis()).nextLong();
    /**
     * Static, so it is shared by all instances. The most recent execute call decides the
     * operateType echoed back by any pending result.
     */
    public static String mOperateType = "";

    public WriteCommentProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with this request code, a non-null "args" bundle and a non-empty "reply"
        // string produce a result. Every other case sends nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_WRITE_COMMENT:
                    if (data != null) {
                        Bundle args = data.getBundleExtra("args");
                        if (args != null) {
                            String commentStr = args.getString("reply", "");
                            if (!TextUtils.isEmpty(commentStr)) {
                                try {

                                    JSONObject resultJsonObject = new JSONObject();
                                    resultJsonObject.put("operateType", mOperateType);
                                    // Example result: {"operateType":"edit","data":"<reply
                                    // string>"}. The operateType value is whatever the page sent.
                                    resultJsonObject.put("data", commentStr);

                                    sendResult(NBSJSONObjectInstrumentation.toString(resultJsonObject));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void execute(String params) {
        if (StringUtils3.isEmpty(params)) {
            return;
        }
        try {
            // If the user name is not completed, the call ends without opening the editor or
            // replying.
            if (!UsernameCompletionHelper.ensureUserNameCompleted(activity, false)) {
                return;
            }
            JSONObject jsonObject = new JSONObject(params);
            int inputType = jsonObject.optInt("inputType");
            String bbsid = jsonObject.optString("bbsid");//群bbsid
            String hintText = jsonObject.optString("hintText");//评论框提示文本
            String dataUuid = jsonObject.optString("dataUuid");
            String type = jsonObject.optString("type");
            String replyUuid = jsonObject.optString("replyUuid");
            mOperateType = jsonObject.optString("operateType");
            JSONObject comment = jsonObject.optJSONObject("comment");

            // a random pseudo group id
            Group group = new Group();
            // A long is concatenated into a string id, for example -42 becomes "-42".
            group.setId(randomId + "");
            group.setBbsid(bbsid);

            Intent intent = new Intent(activity, TopicVideoEditorActivity.class);
            Bundle args = new Bundle();
            args.putInt("from", 1);
            args.putInt("commentType", 1);
            args.putInt("inputType", inputType);
            args.putParcelable("group", group);
            args.putString("dataUuid", dataUuid);
            args.putString("replyUuid", replyUuid);
            args.putString("hintText", hintText);
            args.putInt("canChooseOriginalImg", 1);
            // A comment object switches the editor to editing. Its uuid goes into "updateUUID" and
            // the prefilled reply into "editReply".
            if (comment != null) {
                String content = comment.optString("content");
                String contentImgs = comment.optString("contentImgs");
                String uuid = comment.optString("uuid");
                String creatorName = comment.optString("creatorName");
                JSONArray imgsArray = comment.optJSONArray("imgsArray");

                TopicReply topicReply = new TopicReply();
                topicReply.setCreater_name(creatorName);
                // Content is only set when non-empty, so an empty string leaves the TopicReply's
                // default content.
                if (!TextUtils.isEmpty(content)) {
                    topicReply.setContent(content);
                }
                if (imgsArray != null && imgsArray.length() > 0) {
                    List<TopicImage> topicImages = new ArrayList<>();
                    for (int i = 0; i < imgsArray.length(); i++) {
                        String imgUrl = imgsArray.optString(i);
                        // Blank entries are skipped. For ["a", "", "b"], two images are added.
                        if (!TextUtils.isEmpty(imgUrl)) {
                            TopicImage topicImage = new TopicImage();
                            topicImage.setImgUrl(imgUrl);
                            topicImages.add(topicImage);
                        }
                    }
                    topicReply.setImg_data(topicImages);
                }
                String attachmentStr = comment.optString("attachment");
                if (!TextUtils.isEmpty(attachmentStr)) {
                    // attachment is a JSON array held as text. Malformed text, or an element that
                    // is not an object, throws; the catch below handles it and the editor does not
                    // open.
                    JSONArray jsonArray = new JSONArray(attachmentStr);
                    List<Attachment> attachments = new ArrayList<>();
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject attachmentJson = jsonArray.getJSONObject(i);
                            Gson gson = GsonProvider.getGson();
                            String attachmentJsonStr = attachmentJson instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(attachmentJson) : attachmentJson.toString();
                            Attachment attachment = gson instanceof Gson ? NBSGsonInstrumentation.fromJson(gson, attachmentJsonStr, Attachment.class) : gson.fromJson(attachmentJsonStr, Attachment.class);
                            attachments.add(attachment);
                        }
                    }
                    // A "[]" string still sets an empty attachment list, while a missing or empty
                    // string leaves attachments unset.
                    topicReply.setAttachment(attachments);
                }
                args.putString("updateUUID", uuid);
                args.putParcelable("editReply", topicReply);
            }
            intent.putExtra("args", args);
            // The editor's answer is expected back in onActivityResult under
            // REQUEST_WRITE_COMMENT.
            getHost().startActivityForResult(intent, REQUEST_WRITE_COMMENT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
