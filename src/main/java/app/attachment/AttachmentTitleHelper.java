package app.attachment;

import android.util.SparseArray;

import com.elnoren.mobile.attachment.Attachment;

import org.json.JSONObject;

import app.mobile.core.attachment.AttachmentConverter;

/**
 * Titles and ids read off attachments, for message previews, note titles and notice requests.
 */
public class AttachmentTitleHelper {

    /**
     * Names of the attachment kinds, by attachment type, as shown in a message preview.
     */
    private static final SparseArray<String> TYPE_NAMES = new SparseArray<>();

    static {
        TYPE_NAMES.put(1, "话题");
        TYPE_NAMES.put(2, "笔记");
        TYPE_NAMES.put(3, "专题");
        TYPE_NAMES.put(4, "专题");
        TYPE_NAMES.put(5, "专题");
        TYPE_NAMES.put(6, "专题");
        TYPE_NAMES.put(7, "小组");
        TYPE_NAMES.put(8, "通知");
        TYPE_NAMES.put(10, "笔记本");
        TYPE_NAMES.put(15, "课程");
        TYPE_NAMES.put(17, "章节");
        TYPE_NAMES.put(18, "云盘");
        TYPE_NAMES.put(19, "红包");
        TYPE_NAMES.put(20, "名片");
        TYPE_NAMES.put(21, "课堂");
        TYPE_NAMES.put(22, "图书荐购");
        TYPE_NAMES.put(23, "群聊");
        TYPE_NAMES.put(24, "应用");
        TYPE_NAMES.put(25, "链接");
        TYPE_NAMES.put(26, "语音");
        TYPE_NAMES.put(27, "提醒");
        TYPE_NAMES.put(29, "视频");
        TYPE_NAMES.put(30, "作业");
        TYPE_NAMES.put(31, "提问链接");
        TYPE_NAMES.put(33, "位置");
        TYPE_NAMES.put(34, "测验");
        TYPE_NAMES.put(37, "专属资料");
        TYPE_NAMES.put(38, "云盘文件夹");
        TYPE_NAMES.put(39, "图书");
        TYPE_NAMES.put(41, "微课");
        TYPE_NAMES.put(42, "聊天记录");
        TYPE_NAMES.put(43, "打卡");
        TYPE_NAMES.put(44, "邀请入班");
        TYPE_NAMES.put(45, "日程");
        TYPE_NAMES.put(46, "老师共享");
        TYPE_NAMES.put(47, "话题文件夹");
        TYPE_NAMES.put(48, "资料夹");
        TYPE_NAMES.put(50, "会议笔记");
        TYPE_NAMES.put(51, "笔记视频");
        TYPE_NAMES.put(52, "文件");
        TYPE_NAMES.put(53, "讨论");
    }

    /**
     * The display title of the attachment, "" when its type has none; see
     * AttachmentConverter.getAttachmentTitle.
     */
    public static String getTitle(Attachment attachment) {
        if (attachment == null) {
            return "";
        }
        String title = AttachmentConverter.getAttachmentTitle(attachment);
        return title == null ? "" : title;
    }

    public static String getAttachmentTitle(Attachment attachment) {
        return getTitle(attachment);
    }

    public static String buildTitle(Attachment attachment) {
        return getTitle(attachment);
    }

    /**
     * The kind of an attachment message, e.g. "笔记", from the attachment type of its JSON;
     * "附件" for a type without a name.
     */
    public static String buildTitle(int attachmentType, JSONObject attachment) {
        String name = TYPE_NAMES.get(attachmentType);
        return name != null ? name : "附件";
    }

    /**
     * The activity id of a course attachment (type 15), or null.
     */
    public static String getActiveId(Attachment attachment) {
        if (attachment == null || attachment.getAtt_chat_course() == null) {
            return null;
        }
        return attachment.getAtt_chat_course().getAid();
    }

    /**
     * The address of a web link attachment (type 25), or null.
     */
    public static String getUrl(Attachment attachment) {
        if (attachment == null || attachment.getAttachmentType() != 25 || attachment.getAtt_web() == null) {
            return null;
        }
        return attachment.getAtt_web().getUrl();
    }
}
