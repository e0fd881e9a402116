package app.startup.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.AttGroup;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.attachment.model.AttClassQRCodeInfo;
import com.elnoren.mobile.attachment.model.AttDalneTiaFile;
import com.elnoren.mobile.attachment.model.AttTopicFolder;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.bean.ChatMessageBody;
import com.elnoren.mobile.dalnetia.bean.AlbumItem;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.forward.ForwardActivity;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.resource.CourseQrCode;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.model.Account;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.api.ApiUrls;
import app.cloud.audio.FileSizeFormatter;
import app.imaging.GsonProvider;
import app.swipeback.AppContext;
import app.util2.StringUtils3;

/**
 * Turns the app's objects (resources, notes, notebooks, topics, folders, groups, chats, cloud
 * files, notices, lives) into the Attachment that is forwarded or sent, builds chat message bodies
 * for text and pictures, and starts the forward page with a SourceData.
 * The list builders of app.mobile.core.attachment.AttachmentConverter do the mapping where one
 * exists; each method here gives the first attachment of that list.
 */
public class AttachmentConverter {

    public static final String KEY_SOURCE_DATA = "sourceData";
    public static final String KEY_FORWARD_MODE = "forwardMode";
    public static final String KEY_ATTACHMENTS = "attachments";
    public static final String KEY_DYNAMIC_TYPE = "dynamicType";

    /** 转发来源：普通转发 */
    public static final int FORWARD_MODE_NORMAL = 0;
    /** 转发来源：图片 */
    public static final int FORWARD_MODE_PICTURE = 2;

    /** Attachment types, as AttachmentOpener reads them. */
    public static final int TYPE_SUBJECT = 3;
    public static final int TYPE_CHAT_COURSE = 15;
    public static final int TYPE_CLOUD_FILE = 18;
    public static final int TYPE_CHAT_GROUP = 23;
    public static final int TYPE_CLASS_QRCODE = 44;
    public static final int TYPE_TOPIC_FOLDER = 47;

    /** AttChatCourse type of a live. */
    public static final int CHAT_COURSE_LIVE = 4;

    // ////////////////////////////////////////// to Attachment //////////////////////////////////////////

    private static Attachment first(List<Attachment> list) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        return list.get(0);
    }

    /**
     * The account, when given, stands as author of a cloud file that has none.
     */
    public static Attachment fromResource(Resource resource, Account account) {
        Attachment attachment = first(app.mobile.core.attachment.AttachmentConverter
                .toAttachmentsFromResource(AppContext.get(), resource));
        if (attachment != null && account != null) {
            AttDalneTiaFile file = attachment.getAtt_dalnetia();
            if (file != null && StringUtils3.isEmpty(file.getAuthor())) {
                file.setAuthor(account.getName());
                file.setUid(account.getUid());
            }
        }
        return attachment;
    }

    public static Attachment toAttachment(Resource resource, Account account) {
        return fromResource(resource, account);
    }

    public static Attachment resourceToAttachment(Resource resource, Account account) {
        return fromResource(resource, account);
    }

    public static Attachment toResourceAttachment(Resource resource, Account account) {
        return fromResource(resource, account);
    }

    public static Attachment toAttachmentFromResource(Resource resource, Account account) {
        return fromResource(resource, account);
    }

    public static Attachment convert(Resource resource, Account account) {
        return fromResource(resource, account);
    }

    /**
     * A NoteInfo is used as it is; a plain Note gets the current account as creator.
     */
    public static Attachment fromNote(Context context, Note note) {
        return first(app.mobile.core.attachment.AttachmentConverter.toAttachmentsFromNote(context, note));
    }

    public static Attachment fromNote(Context context, Note note, Account account) {
        return fromNote(context, note);
    }

    public static Attachment fromNoteInfo(Context context, NoteInfo noteInfo) {
        return fromNote(context, noteInfo);
    }

    public static Attachment toAttachment(Context context, Note note) {
        return fromNote(context, note);
    }

    public static Attachment toChatAttachment(Context context, Note note) {
        return fromNote(context, note);
    }

    public static Attachment convertNoteInfo(Context context, NoteInfo noteInfo) {
        return fromNote(context, noteInfo);
    }

    public static Attachment convertNote(Context context, Note note, Account account) {
        return fromNote(context, note);
    }

    public static Attachment noteToAttachment(Context context, Note note, Account account) {
        return fromNote(context, note);
    }

    public static Attachment toNoteAttachment(Context context, Note note, Account account) {
        return fromNote(context, note);
    }

    public static Attachment toAttachmentFromNote(Context context, Note note, Account account) {
        return fromNote(context, note);
    }

    public static Attachment fromNoteBook(NoteBook noteBook) {
        return app.mobile.core.attachment.AttachmentConverter.toAttachmentFromNoteBook(noteBook);
    }

    public static Attachment toNoteBookAttachment(NoteBook noteBook) {
        return fromNoteBook(noteBook);
    }

    public static Attachment toAttachmentFromNoteBook(NoteBook noteBook) {
        return fromNoteBook(noteBook);
    }

    public static Attachment fromTopic(Topic topic) {
        return first(app.mobile.core.attachment.AttachmentConverter.toAttachmentsFromTopic(topic));
    }

    public static Attachment toAttachment(Topic topic) {
        return fromTopic(topic);
    }

    public static Attachment topicToAttachment(Topic topic) {
        return fromTopic(topic);
    }

    public static Attachment toTopicAttachment(Topic topic) {
        return fromTopic(topic);
    }

    public static Attachment toAttachmentFromTopic(Topic topic) {
        return fromTopic(topic);
    }

    public static Attachment fromGroup(Group group) {
        return first(app.mobile.core.attachment.AttachmentConverter.toAttachmentsFromGroup(group));
    }

    public static Attachment toAttachment(Group group) {
        return fromGroup(group);
    }

    public static Attachment groupToAttachment(Group group) {
        return fromGroup(group);
    }

    public static Attachment toGroupAttachment(Group group) {
        return fromGroup(group);
    }

    public static Attachment toAttachmentFromGroup(Group group) {
        return fromGroup(group);
    }

    public static Attachment fromNotice(NoticeInfo noticeInfo) {
        return first(app.mobile.core.attachment.AttachmentConverter.toAttachmentsFromNotice(AppContext.get(), noticeInfo));
    }

    public static Attachment toAttachment(NoticeInfo noticeInfo) {
        return fromNotice(noticeInfo);
    }

    /**
     * A chat group (type 23) with the conversation's id, title and pictures.
     */
    public static Attachment fromConversation(ConversationInfo info) {
        if (info == null) {
            return null;
        }
        AttChatGroup chatGroup = new AttChatGroup();
        chatGroup.setGroupId(info.getId());
        chatGroup.setGroupName(info.getTitle());
        ArrayList<String> pics = new ArrayList<>();
        if (info.getListPic() != null) {
            pics.addAll(info.getListPic());
        } else if (!StringUtils3.isEmpty(info.getPic())) {
            pics.add(info.getPic());
        }
        chatGroup.setListPic(pics);
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(TYPE_CHAT_GROUP);
        attachment.setAtt_chat_group(chatGroup);
        return attachment;
    }

    public static Attachment conversationToAttachment(ConversationInfo info) {
        return fromConversation(info);
    }

    public static Attachment toConversationAttachment(ConversationInfo info) {
        return fromConversation(info);
    }

    public static Attachment toAttachmentFromConversation(ConversationInfo info) {
        return fromConversation(info);
    }

    /**
     * A topic folder (type 47) of the group. AttTopicFolder has no setters, so it is read from
     * its JSON form like a server answer.
     */
    public static Attachment fromTopicFolder(TopicFolder folder, Group group) {
        if (folder == null) {
            return null;
        }
        Gson gson = GsonProvider.getGson();
        JsonObject json = new JsonObject();
        json.addProperty("folder_uuid", folder.getFolder_uuid());
        json.addProperty("circleId", folder.getCircleId());
        json.addProperty("name", folder.getName());
        if (group != null) {
            AttGroup groupInfo = new AttGroup();
            groupInfo.setId(group.getId());
            groupInfo.setBbsId(group.getBbsid());
            groupInfo.setName(group.getName());
            groupInfo.setAvatars(group.getPhotoList());
            groupInfo.setCreatorId(group.getCreaterId());
            groupInfo.setCreatorName(group.getCreateRealName());
            groupInfo.setCreateTime(group.getCreateTime());
            json.add("groupInfo", gson.toJsonTree(groupInfo));
        }
        AttTopicFolder topicFolder = gson.fromJson(json, AttTopicFolder.class);
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(TYPE_TOPIC_FOLDER);
        attachment.setAtt_topicfolder(topicFolder);
        return attachment;
    }

    public static Attachment fromFolder(TopicFolder folder, Group group) {
        return fromTopicFolder(folder, group);
    }

    public static Attachment toFolderAttachment(TopicFolder folder, Group group) {
        return fromTopicFolder(folder, group);
    }

    public static Attachment toAttachmentFromFolder(TopicFolder folder, Group group) {
        return fromTopicFolder(folder, group);
    }

    /**
     * A cloud-disk file (type 18). An empty author falls back to the current account.
     */
    public static Attachment fromDalneTiaFile(DalneTiaFile1 data) {
        if (data == null) {
            return null;
        }
        AttDalneTiaFile attach = new AttDalneTiaFile();
        attach.setName(data.getName());
        attach.setFileId(data.getResid());
        attach.setResid(data.getResid());
        attach.setSize(data.getSize());
        double size = 0f;
        try {
            size = Double.parseDouble(data.getSize());
        } catch (Exception e) {
            e.printStackTrace();
        }
        attach.setFileSize(FileSizeFormatter.format(size));
        attach.setSuffix(data.getSuffix());
        attach.setFid(data.getFid());
        attach.setIsMirror(data.getIsMirror());
        attach.setMirrorConfig(data.getMirrorConfig());
        attach.setThumbnail(data.getThumbnail());
        attach.setObjectId(data.getObjectId());
        attach.setExtinfo(data.getExtinfo());
        attach.setPuid(data.getPuid());
        attach.setCrc(data.getCrc());
        attach.setDuration(data.getDuration());
        attach.setParentPath(data.getParentPath());
        attach.setPreview(data.getPreview());
        attach.setModtime(data.getUploadDate());
        attach.setIsfile(data.isIsfile());
        Account account = com.elnoren.study.account.AccountManager.getInstance().getCurrentAccount();
        if (StringUtils3.isEmpty(data.getCreator()) && account != null) {
            attach.setAuthor(account.getName());
            attach.setUid(account.getUid());
        } else {
            attach.setAuthor(data.getCreator());
            attach.setUid(data.getCloudUserId());
        }
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(TYPE_CLOUD_FILE);
        attachment.setAtt_dalnetia(attach);
        return attachment;
    }

    public static Attachment fromCloudFile(DalneTiaFile1 file) {
        return fromDalneTiaFile(file);
    }

    public static Attachment toAttachment(DalneTiaFile1 file) {
        return fromDalneTiaFile(file);
    }

    public static Attachment toCloudAttachment(DalneTiaFile1 file) {
        return fromDalneTiaFile(file);
    }

    /**
     * A live (type 15, chat course type 4). extraInfo holds the whole LiveParams JSON, which
     * getLiveParams and getLiveStatus read back; description holds its plain fields.
     */
    public static Attachment fromJson(String liveJson, String title) {
        if (StringUtils3.isEmpty(liveJson)) {
            return null;
        }
        Gson gson = GsonProvider.getGson();
        JsonObject json;
        try {
            json = gson.fromJson(liveJson, JsonObject.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        if (json == null) {
            return null;
        }
        HashMap<String, String> description = new HashMap<>();
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            if (entry.getValue().isJsonPrimitive()) {
                description.put(entry.getKey(), entry.getValue().getAsString());
            }
        }
        AttChatCourse chatCourse = new AttChatCourse();
        chatCourse.setType(CHAT_COURSE_LIVE);
        chatCourse.setTitle(title);
        chatCourse.setSubTitle(title);
        chatCourse.setExtraInfo(liveJson);
        chatCourse.setDescription(description);
        if (json.has("coverImgUrl") && json.get("coverImgUrl").isJsonPrimitive()) {
            chatCourse.setLogo(json.get("coverImgUrl").getAsString());
        }
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(TYPE_CHAT_COURSE);
        attachment.setAtt_chat_course(chatCourse);
        return attachment;
    }

    public static Attachment fromLiveParams(LiveParams liveParams, String title) {
        if (liveParams == null) {
            return null;
        }
        return fromJson(GsonProvider.getGson().toJson(liveParams), title);
    }

    public static Attachment toAttachment(LiveParams liveParams, String title) {
        return fromLiveParams(liveParams, title);
    }

    /**
     * A subject attachment of the given type, from a JSON with cataid, quoteInfo and content.
     */
    public static Attachment convert(String json, int type) {
        return first(app.mobile.core.attachment.AttachmentConverter.parseSubjectAttachments(type, json));
    }

    /**
     * The class QR code card (type 44) of a course.
     */
    public static Attachment fromCourseQrCode(Course course, CourseQrCode qrCode) {
        AttClassQRCodeInfo info = new AttClassQRCodeInfo();
        if (course != null) {
            info.setCourseId(course.id);
            info.setCourseName(course.name);
            info.setCourseLogo(course.imageurl);
            info.setCourseTeacher(course.teacherfactor);
        }
        if (qrCode != null) {
            info.setClazzId(qrCode.getClazzid());
            info.setInvitecode(qrCode.getInvitecode());
            info.setUrl(qrCode.getCls2dbcurl());
        }
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(TYPE_CLASS_QRCODE);
        attachment.setAtt_class_qrcode_info(info);
        return attachment;
    }

    // ////////////////////////////////////////// share urls //////////////////////////////////////////

    /**
     * The link the attachment carries, or null when its type has none.
     */
    public static String getShareUrl(Attachment attachment) {
        if (attachment == null) {
            return null;
        }
        if (attachment.getAtt_course() != null) {
            return attachment.getAtt_course().getKnowledgeUrl();
        }
        if (attachment.getAtt_group() != null) {
            return attachment.getAtt_group().getShareUrl();
        }
        if (attachment.getAtt_topic() != null) {
            return attachment.getAtt_topic().getShareUrl();
        }
        if (attachment.getAtt_note() != null) {
            return attachment.getAtt_note().getShareUrl();
        }
        if (attachment.getAtt_notice() != null) {
            return attachment.getAtt_notice().getShareUrl();
        }
        if (attachment.getAtt_dalnetia() != null) {
            return getFileShareUrl(attachment.getAtt_dalnetia());
        }
        if (attachment.getAtt_chat_course() != null) {
            return getLiveShareUrl(attachment);
        }
        return null;
    }

    public static String getFileShareUrl(AttDalneTiaFile file) {
        if (file == null || StringUtils3.isEmpty(file.getObjectId())) {
            return null;
        }
        return ApiUrls.getCloudFilePreviewUrl(file.getObjectId());
    }

    /**
     * The viewer page of the live, else its replay page.
     */
    public static String getLiveShareUrl(Attachment attachment) {
        if (attachment == null || attachment.getAtt_chat_course() == null) {
            return null;
        }
        LiveParams liveParams = attachment.getAtt_chat_course().getLiveParams(LiveParams.class);
        if (liveParams == null) {
            return attachment.getAtt_chat_course().getUrl();
        }
        if (!StringUtils3.isEmpty(liveParams.getViewerUrl())) {
            return liveParams.getViewerUrl();
        }
        return ApiUrls.liveReviewUrl(liveParams.getStreamName());
    }

    // ////////////////////////////////////////// chat message bodies //////////////////////////////////////////

    public static ChatMessageBody fromText(String text) {
        ChatMessageBody body = new ChatMessageBody();
        body.setType(EMMessage.Type.TXT);
        body.setMessageBody(new EMTextMessageBody(text));
        return body;
    }

    public static ChatMessageBody textMessageBody(String text) {
        return fromText(text);
    }

    public static ChatMessageBody fromContent(String content) {
        return fromText(content);
    }

    public static ChatMessageBody fromUrl(String url) {
        return fromText(url);
    }

    public static ChatMessageBody urlToBody(String url) {
        return fromText(url);
    }

    /**
     * An image body of a local file, sent as the original image; null when there is no file.
     */
    public static ChatMessageBody imageMessageBody(String localPath) {
        if (StringUtils3.isEmpty(localPath)) {
            return null;
        }
        File file = new File(localPath);
        if (!file.exists()) {
            return null;
        }
        EMImageMessageBody imageBody = new EMImageMessageBody(file);
        imageBody.setSendOriginalImage(true);
        ChatMessageBody body = new ChatMessageBody();
        body.setType(EMMessage.Type.IMAGE);
        body.setMessageBody(imageBody);
        return body;
    }

    public static ChatMessageBody fromAlbumItem(AlbumItem item) {
        if (item == null) {
            return null;
        }
        return imageMessageBody(item.getMediaPath());
    }

    public static ChatMessageBody albumMessageBody(AlbumItem item) {
        return fromAlbumItem(item);
    }

    public static ChatMessageBody albumItemToBody(AlbumItem item) {
        return fromAlbumItem(item);
    }

    // ////////////////////////////////////////// forward //////////////////////////////////////////

    private static Intent buildForwardIntent(Context context, int forwardMode, SourceData data,
                                             ArrayList<Attachment> attachments) {
        ArrayList<Attachment> list = attachments;
        // Without a list the single chat attachment of the source is what is forwarded.
        if (list == null && data != null && data.getChatAttachment() != null) {
            list = new ArrayList<>();
            list.add(data.getChatAttachment());
        }
        Intent intent = new Intent(context, ForwardActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_SOURCE_DATA, data);
        bundle.putInt(KEY_FORWARD_MODE, forwardMode);
        bundle.putParcelableArrayList(KEY_ATTACHMENTS, list);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Opens the forward page; an Activity waits for its result with requestCode.
     */
    public static void forward(Context context, int forwardMode, SourceData data,
                               ArrayList<Attachment> attachments, int requestCode) {
        if (context == null) {
            return;
        }
        Intent intent = buildForwardIntent(context, forwardMode, data, attachments);
        startForward(context, intent, requestCode);
    }

    public static void forward(Context context, int forwardMode, SourceData data,
                               ArrayList<Attachment> attachments, int requestCode, int dynamicType) {
        if (context == null) {
            return;
        }
        Intent intent = buildForwardIntent(context, forwardMode, data, attachments);
        intent.putExtra(KEY_DYNAMIC_TYPE, dynamicType);
        startForward(context, intent, requestCode);
    }

    private static void startForward(Context context, Intent intent, int requestCode) {
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static void forward(Context context, int forwardMode, SourceData data, ArrayList<Attachment> attachments) {
        forward(context, forwardMode, data, attachments, 0);
    }

    public static void forward(Context context, SourceData data, int requestCode) {
        forward(context, FORWARD_MODE_NORMAL, data, null, requestCode);
    }

    public static void forward(Context context, SourceData data) {
        forward(context, FORWARD_MODE_NORMAL, data, null, 0);
    }

    /**
     * From a fragment, whose onActivityResult gets the result.
     */
    public static void forward(Fragment fragment, SourceData data) {
        if (fragment == null || fragment.getContext() == null) {
            return;
        }
        Intent intent = buildForwardIntent(fragment.getContext(), FORWARD_MODE_NORMAL, data, null);
        fragment.startActivityForResult(intent, 0);
    }

    public static void forwardSource(Context context, SourceData data) {
        forward(context, data);
    }

    public static void forwardSource(Fragment fragment, SourceData data) {
        forward(fragment, data);
    }

    public static void forwardAttachments(Context context, int forwardMode, SourceData data, ArrayList<Attachment> attachments) {
        forward(context, forwardMode, data, attachments, 0);
    }

    public static void forwardWithType(Context context, int forwardMode, SourceData data, ArrayList<Attachment> attachments) {
        forward(context, forwardMode, data, attachments, 0);
    }

    public static void forwardToChat(Context context, SourceData data, int requestCode) {
        forward(context, FORWARD_MODE_NORMAL, data, null, requestCode);
    }

    public static void open(Context context, int forwardMode, SourceData data, ArrayList<Attachment> attachments) {
        forward(context, forwardMode, data, attachments, 0);
    }

    public static void sendAttachment(Context context, SourceData data, int requestCode) {
        forward(context, FORWARD_MODE_NORMAL, data, null, requestCode);
    }

    public static void sendSourceWithAttachments(Context context, int forwardMode, SourceData data, ArrayList<Attachment> attachments) {
        forward(context, forwardMode, data, attachments, 0);
    }

    public static void convert(Context context, SourceData data) {
        forward(context, data);
    }

    public static void convert(Fragment fragment, SourceData data) {
        forward(fragment, data);
    }

    public static void share(Context context, SourceData data) {
        forward(context, data);
    }

    public static void shareToChat(Context context, SourceData data) {
        forward(context, data);
    }

    /**
     * Forwards the class QR code card of the course.
     */
    public static void share(Context context, Course course, CourseQrCode qrCode) {
        SourceData data = new SourceData();
        data.setChatAttachment(fromCourseQrCode(course, qrCode));
        forward(context, data);
    }

    public static void shareCourseCard(Context context, Course course, CourseQrCode qrCode) {
        share(context, course, qrCode);
    }

    /**
     * Forwards one picture, by its local file or else its url. An empty path forwards nothing.
     */
    public static void shareImage(Activity activity, String localPath, String imgUrl, int requestCode) {
        if (StringUtils3.isEmpty(localPath) && StringUtils3.isEmpty(imgUrl)) {
            return;
        }
        ForwardPictureInfo info = new ForwardPictureInfo();
        info.setLocalPath(localPath);
        info.setImgUrl(imgUrl);
        List<ForwardPictureInfo> pictures = new ArrayList<>();
        pictures.add(info);
        SourceData data = new SourceData();
        data.setPictureInfoList(pictures);
        forward(activity, FORWARD_MODE_PICTURE, data, null, requestCode);
    }
}
