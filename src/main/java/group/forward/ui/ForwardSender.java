/*
 * Builds the JSON for a forward and posts it for the current account together with a destination
 * code. sendForwardData picks the payload by forward mode: mode 2 turns the source data's picture
 * list into image attachment objects, and any other mode serializes the attachment list with Gson.
 * sendForwardToTarget first converts a destination string into one of the TYPE_ codes.
 * sendForwardRequest wraps that code in a small JSON object and hands both strings to postForward.
 * postForward enqueues an asynchronous ForwardApi call whose answer is read and then dropped.
 */
package group.forward.ui;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.forward.ForwardActivity;
import com.elnoren.mobile.forward.ForwardParams;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.study.account.AccountManager;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import app.net.ApiClient;
import app.imaging.GsonProvider;
import app.startup.api.ForwardApi;
import app.util2.StringUtils3;

import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@NBSInstrumented
public class ForwardSender {
    /**
     * Destination codes sent as destinationType. getDestinationType maps destination strings onto
     * these values, and 0 stands for no destination or an unknown one.
     */
    public static final int TYPE_NONE = 0;
    //班级
    public static final int TYPE_CLASS = 1;
    //频道
    public static final int TYPE_CHANNEL = 2;
    //好友
    public static final int TYPE_FRIEND = 3;
    //手机号
    public static final int TYPE_PHONE = 4;
    //讨论组
    public static final int TYPE_DISCUSSION_GROUP = 5;
    //题库
    public static final int TYPE_QUESTION_BANK = 6;
    //我
    public static final int TYPE_ME = 7;
    //页面上我自己
    public static final int TYPE_SELF_ON_PAGE = 8;
    //备忘录
    public static final int TYPE_MEMO = 9;
    //编辑器
    public static final int TYPE_EDITOR = 10;
    //集体备课
    public static final int TYPE_COLLECTIVE_PREP = 11;
    //知识讨论
    public static final int TYPE_KNOWLEDGE_DISCUSSION = 12;
    //问卷
    public static final int TYPE_QUESTIONNAIRE = 13;
    //课程
    public static final int TYPE_COURSE = 14;
    //组织机构
    public static final int TYPE_ORGANIZATION = 15;
    //学习区
    public static final int TYPE_STUDY_AREA = 16;
    //本地图片添加到图片资源转发
    public static final int TYPE_LOCAL_IMAGE = 17;

    /**
     * The shared instance is created when the class loads, and getInstance returns this same
     * object.
     */
    public static ForwardSender instance = new ForwardSender();

    public static ForwardSender getInstance() {
        return instance;
    }

    /**
     * Returns without sending anything when the params are null, when mode 2 has no source data,
     * or when the chosen list is null or empty. Otherwise it makes exactly one request that
     * carries the whole list.
     */
    public void sendForwardData(ForwardParams forwardParams, int postDestinationType) {
        if (forwardParams == null) {
            return;
        }

        // Mode 2 forwards pictures taken from the source data. Any other mode value forwards
        // getAttachmentList as serialized by Gson.
        if (forwardParams.getForwardMode() == 2) {
            SourceData sourceData = forwardParams.getSourceData();
            if (sourceData == null) {
                return;
            }
            List<ForwardPictureInfo> pictureInfoList = sourceData.getPictureInfoList();
            if (pictureInfoList != null && !pictureInfoList.isEmpty()) {
                try {
                    JSONArray jsonArray = new JSONArray();
                    JSONObject jsonObject = null;
                    JSONObject imgJsonObject = null;
                    // Example: a picture with url "a.png" and a picture with an empty url give
                    // [{"attachmentType":49,"att_image":{"url":"a.png","native":0}},{"attachmentType":49,"att_image":{"native":1}}].
                    for (ForwardPictureInfo imgUrlInfo : pictureInfoList) {
                        jsonObject = new JSONObject();
                        jsonObject.put("attachmentType", 49);
                        imgJsonObject = new JSONObject();
                        // A picture with a non-empty url gets that url and native 0. A picture
                        // without a url gets native 1 and no url key.
                        if (!StringUtils3.isEmpty(imgUrlInfo.getImgUrl())) {
                            imgJsonObject.put("url", imgUrlInfo.getImgUrl());
                            imgJsonObject.put("native", 0);
                        } else {
                            imgJsonObject.put("native", 1);
                        }
                        jsonObject.put("att_image", imgJsonObject);
                        jsonArray.put(jsonObject);
                    }
                    // All pictures go in one request. A JSONException while building any item
                    // prevents the request for the whole batch.
                    sendForwardRequest(NBSJSONArrayInstrumentation.toString(jsonArray), AccountManager.getInstance().getCurrentAccount().getPuid(), postDestinationType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            List<Attachment> attachments = forwardParams.getAttachmentList();
            if (attachments != null && !attachments.isEmpty()) {
                Gson gson = GsonProvider.getGson();
                // The attachment list is turned into a JSON string with the shared Gson from
                // GsonProvider, and that string becomes the attachment content.
                sendForwardRequest(!(gson instanceof Gson) ? gson.toJson(attachments) : NBSGsonInstrumentation.toJson(gson, attachments), AccountManager.getInstance().getCurrentAccount().getPuid(), postDestinationType);
            }
        }
    }

    /**
     * A blank or unmatched destination string becomes code 0 before sending.
     */
    public void sendForwardToTarget(ForwardParams forwardParams, String destinationStr) {
        int destinationType = getDestinationType(destinationStr);
        sendForwardData(forwardParams,destinationType);
    }

    /**
     * @param attachmentContent 附件资源
     * @param type              参考ForwardSender中的定义
     */
    public void sendForwardRequest(String attachmentContent, String puid, int type) {
        // The type is wrapped as a JSON object, so type 3 becomes {"destinationType":3}.
        // postForward receives this string, not the bare number.
        JSONObject json = new JSONObject();
        try {
            json.put("destinationType", type);
            postForward(attachmentContent, puid, !(json instanceof JSONObject) ? json.toString() : NBSJSONObjectInstrumentation.toString(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares the input against each ForwardActivity constant in turn and returns the code of the
     * first match. No string maps to TYPE_QUESTION_BANK (6), so callers who need it must pass it
     * to sendForwardData directly.
     */
    private int getDestinationType(String destinationStr){
        // Null or blank input maps to TYPE_NONE.
        if (destinationStr == null || StringUtils3.isBlank(destinationStr)) {
            return 0;
        } else {
            if (StringUtils3.isEqual(destinationStr, ForwardActivity.DEST_COLLECTIVE_PREP)) {//集体备课
                return 11;
            } else if (StringUtils3.isEqual(destinationStr, ForwardActivity.DEST_CLASS)) {
                return 1;
            } else if (StringUtils3.isEqual(destinationStr, ForwardActivity.DEST_CHANNEL)) {
                return 2;
            } else if (StringUtils3.isEqual(destinationStr, ForwardActivity.DEST_FRIEND)) {
                return 3;
            } else if (StringUtils3.isEqual(destinationStr, ForwardActivity.DEST_ME)) {
                return 7;
            } else if (StringUtils3.isEqual(destinationStr, ForwardActivity.DEST_DISCUSSION_GROUP)) {
                return 5;
            } else if (StringUtils3.isEqual(destinationStr, ForwardActivity.DEST_ORGANIZATION)) {
                return 15;
            } else if (StringUtils3.isEqual(destinationStr, ForwardActivity.DEST_SELF)) {
                return 8;
            } else if (StringUtils3.isEqual(destinationStr, ForwardActivity.DEST_MEMO)) {
                return 9;
            } else if (StringUtils3.isEqual(destinationStr, ForwardActivity.DEST_KNOWLEDGE_DISCUSSION)) {
                return 12;
            } else if (StringUtils3.isEqual(destinationStr, ForwardActivity.DEST_QUESTIONNAIRE)) {
                return 13;
            } else if (StringUtils3.isEqual(destinationStr, ForwardActivity.DEST_COURSE)) {
                return 14;
            } else if (StringUtils3.isEqual(destinationStr, ForwardActivity.DEST_EDITOR)) {
                return 10;
            } else if (StringUtils3.isEqual(destinationStr, ForwardActivity.DEST_PHONE)) {
                return 4;
            } else if (StringUtils3.isEqual(destinationStr, ForwardActivity.DEST_STUDY_AREA)) {
                return 16;
            } else if (StringUtils3.isEqual(destinationStr, ForwardActivity.DEST_LOCAL_IMAGE)) {
                return 17;
            } else {
                return 0;
            }
        }
    }

    /**
     * Sends the puid, attachment content and destination JSON through ForwardApi asynchronously.
     * The method returns before the server answers, and neither success nor failure reaches the
     * caller.
     */
    public void postForward(String attachmentContent, String puid, String destinationTypeStr) {
        try {
            ApiClient.build("https://forward.example/", true).create(ForwardApi.class).forward(puid, attachmentContent, destinationTypeStr).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        ResponseBody content = response.body();
                        try {
                            // On a successful response the body is read into a string and
                            // discarded. OkHttp's string() also closes the body.
                            content.string();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
