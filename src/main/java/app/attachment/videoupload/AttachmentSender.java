/*
 * Turns attachments and prepared messages into chat messages and hands them to the chat client.
 * The public send methods all lead to sendMessageWithCallback. sendAttachments loops over
 * sendAttachment. Each attachment is turned into JSON and attached to a bracketed text message by
 * sendJsonAttachment. sendMessageWithCallback sets the recipient, status and sender attribute,
 * wraps the caller's callback, then records and sends the message. One course case is handled
 * differently: the two static builders create the message and it is saved, skipping that send
 * path.
 */
package app.attachment.videoupload;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.chat.ChatMessageTip;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.study.account.AccountManager;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.umeng.analytics.MobclickAgent;

import app.attachment.AttachmentTitleHelper;
import app.cache.store.Logger2;
import com.hyphenate.chat.EMClient;
import app.chat.model.SendResultEvent;
import app.datalist.BaseManager;
import app.image3.ImageUtils;
import app.imaging.GsonProvider;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class AttachmentSender extends BaseManager {

    /**
     * Posts a SendResultEvent with the stored text on success and on error alike, so the event
     * alone does not tell subscribers which outcome happened. Progress is ignored.
     */
    public class AttachmentCallback implements EMCallBack {
        public String messageText;

        public AttachmentCallback(String messageText) {
            this.messageText = messageText;
        }

        @Override
        public void onSuccess() {
            Logger2.getLogger().log("sendAttachments onSuccess....");
            EventBus.getDefault().post(new SendResultEvent(messageText));
        }

        @Override
        public void onError(int code, String error) {
            Logger2.getLogger().log("sendAttachments onError = " + error  + " ; code = " + code);
            EventBus.getDefault().post(new SendResultEvent(messageText));
        }

        @Override
        public void onProgress(int progress, String status) {

        }
    }

    public AttachmentSender(Context context) {
        super(context);
    }

    /**
     * 发送消息
     *
     * @param to        对方用户帐号
     * @param isGroup   是否是群聊
     * @param message   要发送的消息
     */
    public boolean sendMessage(String to, boolean isGroup, EMMessage message) {
        return sendMessageWithCallback(to, isGroup, message, null);
    }

    /**
     * Returns true whenever it runs to the end; success or failure of delivery reaches the caller
     * only through the callback, which may be null. The status callback is installed before
     * sendMessage so the client holds it when the send completes. On success,
     * ChattingActivity.processChatMessage runs first, then the caller's callback.
     */
    public boolean sendMessageWithCallback(String to, boolean isGroup, EMMessage message, EMCallBack callBack) {
        // Only group sends set the chat type here; other messages keep the type they were created
        // with.
        if (isGroup) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        }
        message.setTo(to);
        message.setStatus(EMMessage.Status.INPROGRESS);
        if (message.getBody() instanceof EMImageMessageBody) {
            EMImageMessageBody body = (EMImageMessageBody) message.getBody();

            if (!body.isSendOriginalImage()) {
                String originalPath = body.getLocalUrl();
                ImageUtils imageUtils = null;
                String localPath = imageUtils.compressToNewFile(originalPath);
                body.setLocalUrl(localPath);
            }
        }
        message.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                ChattingActivity.processChatMessage(context, message);
                if (callBack != null) {
                    callBack.onSuccess();
                }
            }

            @Override
            public void onError(int i, String s) {
                if (callBack != null) {
                    callBack.onError(i, s);
                }
            }

            @Override
            public void onProgress(int i, String s) {
                if (callBack != null) {
                    callBack.onProgress(i, s);
                }
            }
        });
        // Every outgoing message gets the current account's puid under fromPuid, read at send
        // time.
        message.setAttribute("fromPuid", AccountManager.getInstance().getCurrentAccount().getPuid());
        ChatRecordManager.prepareAndSendMessage(context, message);
        EMClient.getInstance().chatManager().sendMessage(message);
        MobclickAgent.onEvent(context, "sendMessage");
        return true;
    }

    public boolean sendAttachment(String to, boolean isGroup, Attachment attachment) {
        return sendAttachmentWithCallback(to, isGroup, attachment, new AttachmentCallback(to));
    }

    /**
     * Returns false for a null attachment, or for a type 15 attachment without course data. The
     * callback is used only on the JSON path; the saved branch below never calls it.
     */
    public boolean sendAttachmentWithCallback(String to, boolean isGroup, Attachment attachment, EMCallBack callback) {
        if (attachment == null) {
            return false;
        }

        if (attachment.getAttachmentType() == 15) {
            AttChatCourse chatCourse = attachment.getAtt_chat_course();
            if (chatCourse == null)
                return false; // 非法

            // For type 15 with course message status 1, the message is built by the static
            // builders and passed to ChatManager.saveReadMessage, not to sendJsonAttachment.
            // isGroup is ignored here because both builders set GroupChat. Any other status falls
            // through to the JSON send.
            if (chatCourse.getMsgStatus() == 1) {
                EMMessage message;
                if (chatCourse.getType() == 2) {
                    String title = chatCourse.getTitle();
                    // A non-empty subtitle goes on a new line: title "Math" with subtitle "Week 3"
                    // gives "Math\nWeek 3", while an empty subtitle gives just "Math".
                    message = buildTipMessage(to, !TextUtils.isEmpty(chatCourse.getSubTitle())
                            ? title + "\n" + chatCourse.getSubTitle()
                            : title);
                } else {
                    message = buildWelcomeMessage(to, attachment);
                }
                ChatManager.saveReadMessage(message);
                return true;
            }
        }
        // The whole attachment becomes the JSON attribute, and the helper's title becomes the
        // visible text.
        String json = GsonProvider.getGson().toJson(attachment);
        String title = AttachmentTitleHelper.getTitle(attachment);
        return sendJsonAttachment(to, isGroup, json, title, callback);
    }

    /**
     * Example: messageText "Photo" gives a body of "[Photo]". If json is not a valid JSON object,
     * the error is printed and the message is still sent, without the attachment attribute.
     */
    public boolean sendJsonAttachment(String to, boolean isGroup, String json, String messageText, EMCallBack callBack) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        EMTextMessageBody body = new EMTextMessageBody("[" + messageText + "]");
        message.addBody(body);
        try {
            JSONObject jsonObject = new JSONObject(json);
            message.setAttribute("attachment", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sendMessageWithCallback(to, isGroup, message, callBack);
    }

    /**
     * Returns false for a null or empty list; otherwise it returns true only if every attachment
     * was accepted.
     */
    public boolean sendAttachments(String to, boolean isGroup, List<Attachment> attachments) {
        if (attachments == null || attachments.isEmpty()) {
            return false;
        }

        boolean result = true;
        for (Attachment attachment : attachments) {
            // The send call sits left of && so every attachment is still sent after one fails. For
            // [valid, null, valid], both valid ones go out and the result is false.
            result = sendAttachment(to, isGroup, attachment) && result;
        }
        return result;
    }

    /**
     * 创建提示消息
     */
    public static EMMessage buildTipMessage(String to, String tipMessage) {
        // Builds a received-type message with a single-space body and the tip as a chatMessageTip
        // JSON attribute. It is addressed from the current uid to the target as a group chat and
        // stamped with the current time. The message is returned, not sent. If serialization
        // fails, only the attribute is dropped.
        ChatMessageTip chatMessageTip = new ChatMessageTip();
        chatMessageTip.setMsg(tipMessage);
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        EMTextMessageBody txtBody = new EMTextMessageBody(" ");
        try {
            JSONObject jsonObject = new JSONObject(GsonProvider.getGson().toJson(chatMessageTip));
            message.setAttribute("chatMessageTip", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        message.addBody(txtBody);
        message.setFrom(AccountManager.getInstance().getCurrentAccount().getUid());
        message.setTo(to);
        message.setChatType(EMMessage.ChatType.GroupChat);
        message.setMsgTime(System.currentTimeMillis());
        return message;
    }

    /**
     * 创建新的欢迎消息
     */
    public static EMMessage buildWelcomeMessage(String to, Attachment attachment) {
        // Same shape as buildTipMessage, but created as a send-type message with a fixed text body
        // and the full attachment JSON as its attachment attribute.
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        EMTextMessageBody body = new EMTextMessageBody("欢迎使用");
        try {
            JSONObject jsonObject = new JSONObject(GsonProvider.getGson().toJson(attachment));
            message.setAttribute("attachment", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        message.addBody(body);
        message.setFrom(AccountManager.getInstance().getCurrentAccount().getUid());
        message.setTo(to);
        message.setChatType(EMMessage.ChatType.GroupChat);
        message.setMsgTime(System.currentTimeMillis());
        return message;
    }
}
