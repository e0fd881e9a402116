/*
 * Turns app objects (notes, topics, groups, notices, cloud resources, notebooks) and
 * shared-content JSON strings into Attachment lists, in which an integer attachment type decides
 * which payload field is filled. Every method is static and works on its own; getAttachmentTitle
 * reads back through the same type codes the builders assign, and toNoteInfo reverses the note
 * case. Note and resource conversions ask AccountManager's current account for author fields. The
 * JSON parsers use org.json for field access and the shared Gson from GsonProvider for nested
 * objects. Most builders return null for null or empty input, while parse failures are printed and
 * swallowed, giving null or an empty list depending on the method.
 */
package app.mobile.core.attachment;

import android.content.Context;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.AttGroup;
import com.elnoren.mobile.attachment.bean.ForwardSetting;
import com.elnoren.mobile.attachment.bean.SubjectSettings;
import com.elnoren.mobile.attachment.model.AttDalneTiaFile;
import com.elnoren.mobile.attachment.model.AttCourse;
import com.elnoren.mobile.attachment.model.AttGroupInfo;
import com.elnoren.mobile.attachment.model.AttNote;
import com.elnoren.mobile.attachment.model.AttNotice;
import com.elnoren.mobile.attachment.model.AttResource;
import com.elnoren.mobile.attachment.model.AttSubject;
import com.elnoren.mobile.attachment.model.AttTopic;
import com.elnoren.mobile.attachment.model.Region;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.resource.YunPan;
import com.elnoren.study.account.AccountManager;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.List;

import app.imaging.GsonProvider;
import app.util2.StringUtils3;
import app.cloud.audio.FileSizeFormatter;
import app.mobile.core.note.NoteAttachmentFactory;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class AttachmentConverter {

    /**
     * Shortcut for the three-argument form with isQun false; a Note that is already a NoteInfo is
     * passed through without the current-account creator fields being filled in.
     */
    public static List<Attachment> toAttachmentsFromNote(Context context, Note note) {
        return toAttachmentsFromNote(context, note, false);
    }

    /**
     * Builds a one-element list whose subject is read from a JSON string holding cataid, quoteInfo
     * and content objects. The fromWhere value becomes the attachment type, so getAttachmentTitle
     * later reads this subject only when fromWhere is one of 3 to 6. Returns null for empty input.
     */
    public static List<Attachment> parseSubjectAttachments(int fromWhere, String content) {
        if (StringUtils3.isEmpty(content)) {
            return null;
        }

        List<Attachment> attachments = null;
        try {
            JSONObject rootJson = new JSONObject(content);
            String cataId = rootJson.optString("cataid");
            // optJSONObject returns null when the key is missing; a missing quoteInfo then throws
            // on the optInt call below, and the catch turns that into a null result.
            JSONObject quoteJson = rootJson.optJSONObject("quoteInfo");
            JSONObject contentJson = rootJson.optJSONObject("content");
            AttSubject att_subject = new AttSubject();
            att_subject.setUnifiedCateID(cataId);
            // The transfer type selects how quote fields map: 0 fills the subject logo, title,
            // description and link; 1 fills the subject title and link and puts the logo,
            // description, content and description link into chapter fields; any other value
            // leaves only the category and its name set.
            att_subject.setCategory(quoteJson.optInt("transferType"));
            att_subject.setCategoryName(quoteJson.optString("transferTypeTitle"));
            if (att_subject.getCategory() == 0) {
                att_subject.setSubjectLogo(quoteJson.optString("transferLogo"));
                att_subject.setSubjectTitle(quoteJson.optString("transferTitle"));
                att_subject.setSubjectDescription(quoteJson.optString("transferDescription"));
                att_subject.setSubjectLink(quoteJson.optString("transferLink"));
            } else if (att_subject.getCategory() == 1) {
                att_subject.setSubjectTitle(quoteJson.optString("transferTitle"));
                att_subject.setSubjectLink(quoteJson.optString("transferLink"));
                att_subject.setChapterLogo(quoteJson.optString("transferLogo"));
                // For type 1, transferDescription becomes the chapter title and transferContent
                // the chapter description, one slot shifted from how type 0 uses them.
                att_subject.setChapterTitle(quoteJson.optString("transferDescription"));
                att_subject.setChapterDescription(quoteJson.optString("transferContent"));
                att_subject.setChapterLink(quoteJson.optString("transferDescriptionLink"));
                att_subject.setTabBarShowFlag(quoteJson.optString("tabBarShowFlag"));
            }
            // The content object is serialized back to text and parsed by the shared Gson into
            // SubjectSettings; the instanceof test sends any non-null Gson instance through the
            // instrumentation wrapper's fromJson.
            Gson g = GsonProvider.getGson();
            String json4subject_settings = NBSJSONObjectInstrumentation.toString(contentJson);
            SubjectSettings a = g instanceof Gson? NBSGsonInstrumentation.fromJson(g, json4subject_settings, SubjectSettings.class): g.fromJson(json4subject_settings, SubjectSettings.class);
            att_subject.setSettings(a);

            // The list is created only after every field has been read, so any exception above
            // leaves the method returning null rather than an empty list.
            attachments = new ArrayList<>();
            Attachment attachment = new Attachment();
            attachment.setAttachmentType(fromWhere);
            attachment.setAtt_subject(att_subject);
            attachments.add(attachment);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return attachments;
    }

    /**
     * A plain Note is first converted with NoteInfo.convertFromNote and stamped with the current
     * account's uid, puid, name and picture, so the resulting attachment carries the signed-in
     * user as creator.
     */
    public static List<Attachment> toAttachmentsFromNote(Context context, Note note, boolean isQun) {
        if (note instanceof NoteInfo) {
            return toAttachmentsFromNoteInfo(context, (NoteInfo) note);
        }

        NoteInfo noteInfo = NoteInfo.convertFromNote(note);
        noteInfo.setCreaterId(AccountManager.getInstance().getCurrentAccount().getUid());
        noteInfo.setCreaterPuid(AccountManager.getInstance().getCurrentAccount().getPuid());
        noteInfo.setCreaterName(AccountManager.getInstance().getCurrentAccount().getName());
        noteInfo.setCreaterPic(AccountManager.getInstance().getCurrentAccount().getPic());
        return toAttachmentsFromNoteInfo(context, noteInfo, isQun);
    }

    public static List<Attachment> toAttachmentsFromNoteInfo(Context context, NoteInfo note) {
        return toAttachmentsFromNoteInfo(context, note, false);
    }

    /**
     * Wraps the single attachment produced by NoteAttachmentFactory in a list; the result holds
     * zero or one element, is empty when the factory returns null, and is null only for a null
     * note.
     */
    public static List<Attachment> toAttachmentsFromNoteInfo(Context context, NoteInfo note, boolean isQun) {
        if (note == null) {
            return null;
        }

        List<Attachment> attachments = new ArrayList<>();
        Attachment attachment = NoteAttachmentFactory.createAttachment(context, note);
        if (attachment != null) {
            attachments.add(attachment);
        }
        return attachments;
    }

    /**
     * Reverse mapping: only an attachment of type 2 carrying a note payload yields a NoteInfo;
     * every other type, or a type 2 without payload, returns null. Only cid, creator name and
     * avatar, title, plain-text content and one timestamp are copied.
     */
    public static NoteInfo toNoteInfo(Attachment attachment) {
        if (attachment == null) {
            return null;
        }

        NoteInfo noteInfo = null;
        if (attachment.getAttachmentType() == 2
                && attachment.getAtt_note() != null) {
            AttNote data = attachment.getAtt_note();
            noteInfo = new NoteInfo();
            noteInfo.setCid(data.getCid());
            noteInfo.setCreaterName(data.getCreatorName());
            noteInfo.setCid(data.getCid());
            noteInfo.setTitle(data.getTitle());
            noteInfo.setContent(data.getContentTxt());
            // The payload's creation time is stored as the NoteInfo update time, so after a round
            // trip the two times are not distinguished.
            noteInfo.setUpdateTime(data.getCreateTime());
            noteInfo.setCreaterPic(data.getCreatorAvatar());
        }

        return noteInfo;
    }

    /**
     * Returns the topic's attachment list when it is non-empty, casting the same object
     * getAttachment returned to ArrayList instead of copying it. Otherwise it builds one type-1
     * attachment describing the topic and its group.
     */
    @SuppressWarnings("unchecked")
    public static List<Attachment> toAttachmentsFromTopic(Topic topic) {
        if (topic == null) {
            return null;
        }

        List<Attachment> attachments = null;

        if (topic.getAttachment() != null && !topic.getAttachment().isEmpty()) {
            attachments = (ArrayList<Attachment>) topic.getAttachment();
        } else {
            // The group and the topic body are dereferenced without null checks, so this branch
            // requires both to be present.
            Group group = topic.getGroup();
            AttGroup attGroup = new AttGroup();
            attGroup.setId(group.getId());
            attGroup.setBbsId(group.getBbsid());
            attGroup.setName(group.getName());
            // Avatar choice: the logo image URL if it is non-empty, otherwise every URL in the
            // group's photo list; when neither yields anything the avatars field is left unset
            // rather than set to an empty list.
            List<String> avatars = new ArrayList<>();
            if (group.getLogo_img() != null) {
                String url = group.getLogo_img().getImgUrl();
                if (!StringUtils3.isEmpty(url)) {
                    avatars.add(url);
                }
            }
            if (avatars.isEmpty()) {
                List<String> urls = group.getPhotoList();
                if (urls != null && !urls.isEmpty()) {
                    avatars.addAll(urls);
                }
            }
            if (!avatars.isEmpty()) {
                attGroup.setAvatars(avatars);
            }
            attGroup.setCreatorId(group.getCreaterId());
            attGroup.setCreatorName(group.getCreateRealName());
            attGroup.setCreateTime(group.getCreateTime());

            AttTopic att_topic = new AttTopic();
            att_topic.setAtt_group(attGroup);
            // Appending an empty string turns the creator id into its string form, e.g. a numeric
            // 1234 becomes "1234".
            att_topic.setCreatorId(topic.getTopicBody().getCreaterId() + "");
            att_topic.setCreatorName(topic.getTopicBody().getCreaterName());
            if (!StringUtils3.isEmpty(topic.getTopicBody().getPhoto())) {
                att_topic.setCreatorAvatar(topic.getTopicBody().getPhoto());
            }
            if (!StringUtils3.isEmpty(topic.getTopicBody().getCreaterFacility())) {
                att_topic.setCreatorOrganization(topic.getTopicBody().getCreaterFacility());
            }
            att_topic.setCreateTime(topic.getTopicBody().getCreate_time());
            att_topic.setId(topic.getTopicBody().getId());
            // Title and content are only set when the topic reports non-blank values; otherwise
            // they stay unset on the payload.
            if (!StringUtils3.isBlank(topic.getTitle())) {
                att_topic.setTitle(topic.getTopicBody().getTitle());
            }
            if (!StringUtils3.isBlank(topic.getContent())) {
                att_topic.setContent(topic.getTopicBody().getText_content());
            }
            // Collects only the URL of each body image; the images field stays unset when the body
            // has none.
            List<String> images = new ArrayList<String>();
            List<TopicImage> topicImages = topic.getTopicBody().getImg_data();
            if (topicImages != null && !topicImages.isEmpty()) {
                for (TopicImage topicImage : topicImages) {
                    images.add(topicImage.getImgUrl());
                }
            }
            if (!images.isEmpty()) {
                att_topic.setImages(images);
            }

            Attachment attachment = new Attachment();
            // Type 1 is the code for which getAttachmentTitle reads the topic payload's title.
            attachment.setAttachmentType(1);
            attachment.setAtt_topic(att_topic);
            attachments = new ArrayList<Attachment>();
            attachments.add(attachment);
        }

        return attachments;
    }

    /**
     * Maps an attachment's numeric type to the title field of the payload that type uses. Returns
     * the empty string for unknown types, for a missing payload, and for types 40, 36, 33, 22, 44,
     * 29 and 51, whose cases assign nothing. att itself must not be null. Example: type 17 returns
     * the course knowledge label, type 18 the file name.
     */
    public static String getAttachmentTitle(Attachment att) {
        String attTitle = "";
        switch (att.getAttachmentType()) {
            case 2:
                if (att.getAtt_note() != null) {
                    attTitle = att.getAtt_note().getTitle();
                }
                break;
            case 1:
                if (att.getAtt_topic() != null) {
                    attTitle = att.getAtt_topic().getTitle();
                }
                break;
            // Types 3 to 6 share the subject payload, which covers the types 3 and 6 set by
            // toAttachmentsFromResource.
            case 3:
            case 4:
            case 5:
            case 6:
                if (att.getAtt_subject() != null) {
                    attTitle = att.getAtt_subject().getSubjectTitle();
                }
                break;
            case 17:
                if (att.getAtt_course() != null) {
                    attTitle = att.getAtt_course().getKnowledgeLabel();
                }
                break;
            case 8:
                if (att.getAtt_notice() != null) {
                    attTitle = att.getAtt_notice().getTitle();
                }
                break;
            case 18:
                if (att.getAtt_dalnetia() != null) {
                    attTitle = att.getAtt_dalnetia().getName();
                }
                break;
            case 7:
                if (att.getAtt_group() != null) {
                    attTitle = att.getAtt_group().getGroupName();
                }
                break;
            case 16:
                if (att.getAtt_region() != null) {
                    attTitle = att.getAtt_region().getName();
                }
                break;
            case 20:
                if (att.getAtt_user() != null) {
                    attTitle = att.getAtt_user().getName();
                }
                break;
            case 10:
                if (att.getAtt_notebook() != null) {
                    attTitle = att.getAtt_notebook().getName();
                }
                break;
            case 30://作业
                if (att.getAtt_mission() != null) {
                    attTitle = att.getAtt_mission().getTitle();
                }
                break;
            case 21://课堂
                if (att.getAtt_lesson() != null) {
                    attTitle = att.getAtt_lesson().getName();
                }
                break;
            case 15://课程
                if (att.getAtt_chat_course() != null) {
                    attTitle = att.getAtt_chat_course().getTitle();
                }
                break;
            case 23://群聊
                if (att.getAtt_chat_group() != null) {
                    attTitle = att.getAtt_chat_group().getGroupName();
                }
                break;
            case 41://微课
                if (att.getAtt_micro_course() != null) {
                    attTitle = att.getAtt_micro_course().getTitle();
                }
                break;
            case 26://语音
                // A voice attachment gets a title only when its title-edited flag is 1; otherwise
                // the empty string is returned even if a file title exists.
                if (att.getAtt_voice() != null && att.getAtt_voice().getTitleEdited() == 1) {
                    attTitle = att.getAtt_voice().getFileTitle();
                }
                break;
            case 27://提醒
                if (att.getAtt_remind() != null) {
                    attTitle = att.getAtt_remind().getRemindContent();
                }
                break;
            case 45://日程
                if (att.getAtt_schedule() != null)
                    attTitle = att.getAtt_schedule().title;
                break;
            case 40:
                if (att.getAttCourseCloneInfo() != null) {
                }
                break;
            case 36:
                if (att.getAtt_meeting() != null) {
                }
                break;
            case 19://发送红包
                if (att.getAtt_red_packet() != null) {
                    attTitle = att.getAtt_red_packet().getTitle();
                }
                break;
            case 39: //图书
                if (att.getAtt_book() != null) {
                    attTitle = att.getAtt_book().getBookTitle();
                }
                break;
            case 33://位置信息
                if (att.getAtt_map_location() != null) {
                }
                break;
            case 24: //应用
                if (att.getAtt_appdownload() != null) {
                    attTitle = att.getAtt_appdownload().getAppTitle();
                }
                break;
            case 25://网站链接
                if (att.getAtt_web() != null) {
                    attTitle = att.getAtt_web().getTitle();
                }
                break;
            case 34:
                if (att.getAtt_course_ceyan() != null) {
                    attTitle = att.getAtt_course_ceyan().getTitle();
                }
                break;
            case 22://图书荐购
                if (att.getAtt_bookroom() != null) {
                }
                break;
            case 43://组织打卡
                if (att.getAtt_ClockIn() != null) {
                    attTitle = att.getAtt_ClockIn().getTitle();
                }
                break;
            case 44://邀请入班
                if (att.getAtt_class_qrcode_info() != null) {
                }
                break;
            case 46://老师共享
                if (att.getAtt_shareTeacherScreen() != null) {
                    attTitle = att.getAtt_shareTeacherScreen().getTitle();
                }
                break;
            case 29://视频
                if (att.getAtt_video() != null) {
                }
                break;
            case 47:
                if (att.getAtt_topicfolder() != null) {
                    attTitle = att.getAtt_topicfolder().getName();
                }
                break;
            case 31://提问链接
                if (att.getAtt_linker() != null) {
                    attTitle = att.getAtt_linker().getTitle();
                }
                break;
            case 48:
                if (att.getAtt_datafolder() != null) {
                    attTitle = att.getAtt_datafolder().getFolderName();
                }
                break;
            case 38:  //云盘文件夹
                if (att.getAtt_cloudFolder() != null) {
                    attTitle = att.getAtt_cloudFolder().getName();
                }
                break;
            case 37://专属资料
                if (att.getAtt_createSpecialResFile() != null) {
                    attTitle = att.getAtt_createSpecialResFile().getContent();
                }
                break;
            case 42:
                if (att.getAtt_chat_message() != null) {
                    attTitle = att.getAtt_chat_message().getConversationName();
                }
                break;
            case 50: //会议笔记
                if (att.getAtt_meeting_note() != null) {
                    attTitle = att.getAtt_meeting_note().getTitle();
                }
                break;
            case 51://笔记视频
                if (att.getAtt_noteVideo() != null) {
                }
                break;
            case 52:
                if (att.getAtt_noticefile() != null) {
                    attTitle = att.getAtt_noticefile().getName();
                }
                break;
            case 53:
                if (att.getAtt_course_discuss() !=null)
                    attTitle = att.getAtt_course_discuss().getTitle();
                break;
            default:
                break;
        }
        return attTitle;
    }

    /**
     * Unlike parseSubjectAttachments, this never returns null: empty input, a missing content
     * object, a null Gson result or a parse failure all give an empty list. On success the list
     * holds one attachment of type fromWhere carrying the Region.
     */
    public static List<Attachment> parseRegionAttachments(int fromWhere, String content) {
        List<Attachment> attachments = new ArrayList<Attachment>();
        if (StringUtils3.isEmpty(content)) {
            return attachments;
        }
        try {
            JSONObject json = new JSONObject(content);
            json = json.optJSONObject("content");
            if (json != null) {
                Gson g = GsonProvider.getGson();
                String strJson = NBSJSONObjectInstrumentation.toString(json);
                Region region = g instanceof Gson? NBSGsonInstrumentation.fromJson(g, strJson, Region.class): g.fromJson(strJson, Region.class);
                if (region != null) {
                    Attachment attachment = new Attachment();
                    attachment.setAttachmentType(fromWhere);
                    attachment.setAtt_region(region);
                    attachments.add(attachment);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return attachments;
    }

    /**
     * Builds one type-8 attachment summarizing a notice, and returns null only for a null notice.
     */
    public static List<Attachment> toAttachmentsFromNotice(Context context, NoticeInfo
            noticeInfo) {
        if (noticeInfo == null) {
            return null;
        }

        Attachment attachment = new Attachment();
        attachment.setAttachmentType(8);

        AttNotice attNotice = new AttNotice();
        attNotice.setTitle(noticeInfo.getTitle());

        String content = noticeInfo.getContent();
        if (!StringUtils3.isBlank(content)) {
            // Content longer than 35 characters is cut to its first 33: a 40-character text keeps
            // 33 characters, while a 35-character text is kept whole. Blank or null content is
            // passed through unchanged.
            if (content.length() > 35) {
                content = content.substring(0, 33);
            }
        }
        attNotice.setContent(content);
        attNotice.setTag(noticeInfo.getTag());

        // Only the first image is kept, stored as its Gson JSON serialization rather than a URL,
        // so the imgs list has at most one entry.
        List<TopicImage> topicImages = noticeInfo.getImgs();
        if (topicImages != null && !topicImages.isEmpty()) {
            List<String> images = new ArrayList<>();
            Gson g = GsonProvider.getGson();
            String imgContent = (g instanceof Gson? NBSGsonInstrumentation.toJson(g, topicImages.get(0)): g.toJson(topicImages.get(0)));
            images.add(imgContent);
            attNotice.setImgs(images);
        }
        attNotice.setSourceType(noticeInfo.getSourceType());
        attNotice.setShareUrl(noticeInfo.getShareUrl());
        attNotice.setLogo(noticeInfo.getLogo());
        attNotice.setCreaterName(noticeInfo.getCreaterName());
        attNotice.setId(noticeInfo.getId());
        attachment.setAtt_notice(attNotice);

        List<Attachment> attachments = new ArrayList<>();
        attachments.add(attachment);
        return attachments;
    }

    /**
     * Chooses the payload by the resource's cataid: 100000001 and 100000006 become subject
     * attachments of types 3 and 6, 100000017 a type-11 resource, and 100000019 a type-18 file
     * when the converted object is a YunPan. Any other cataid, or a 100000019 resource that does
     * not convert to YunPan, still yields a one-element list whose attachment has no type or
     * payload set here.
     */
    public static List<Attachment> toAttachmentsFromResource(
            Context context, Resource resource) {
        if (resource == null) {
            return null;
        }

        // Pixel size read from the resource image dimension, used to fill the logo URL's size
        // placeholders.
        int imgSize =
                context.getResources().getDimensionPixelSize(R.dimen.resource_image_size_width);
        String cardId = resource.getCataid();

        List<Attachment> list = new ArrayList<>();

        Attachment attachment = new Attachment();
        if ("100000001".equals(cardId)
                || "100000006".equals(cardId)) {
            // A null conversion aborts the whole call with null rather than an empty list.
            AppInfo appInfo = (AppInfo) ResourceClassBridge.toObjectByCataid(resource);
            if (appInfo == null) {
                return null;
            }

            AttSubject att_subject = new AttSubject();
            String imgUrl = appInfo.getLogoUrl();
            // Both placeholders get the same pixel size, e.g. with 120 px a URL containing
            // {WIDTH}x{HEIGHT} becomes 120x120; the logo URL must be non-null for these replace
            // calls.
            imgUrl = imgUrl.replace("{WIDTH}", imgSize + "");
            imgUrl = imgUrl.replace("{HEIGHT}", imgSize + "");
            att_subject.setSubjectLogo(imgUrl);
            att_subject.setUnifiedCateID(cardId);
            att_subject.setAid(appInfo.getAid());
            att_subject.setSubjectTitle(appInfo.getName());
            att_subject.setSubjectDescription(appInfo.getAuthor());
            att_subject.setSubjectLink(appInfo.getUrl());

            //只填充2个字段
            SubjectSettings settings = new SubjectSettings();
            settings.setUseClientTool(appInfo.getUseClientTool());
            settings.setAid(appInfo.getAid());
            att_subject.setSettings(settings);

            if ("100000001".equals(cardId)) {
                attachment.setAttachmentType(3);
            } else if ("100000006".equals(cardId)) {
                attachment.setAttachmentType(6);
            }
            attachment.setAtt_subject(att_subject);
        } else if ("100000017".equals(cardId)) {
            AttResource attResource = new AttResource();
            attResource.setContent(resource.getContent());
            attResource.setCreatorId(resource.getOwner());
            attachment.setAtt_resource(attResource);
            attachment.setAttachmentType(11);
        } else if ("100000019".equals(cardId)) {
            // The bridge returns a plain Object whose class depends on the cataid, so the
            // instanceof check guards the cast.
            Object whatYouWant = ResourceClassBridge.toObjectByCataid(resource);
            if (whatYouWant instanceof YunPan) {
                YunPan data = (YunPan) whatYouWant;
                AttDalneTiaFile attach = new AttDalneTiaFile();
                attach.setDownPath(data.getDownPath());
                attach.setIsfile(data.isfile());
                attach.setModtime(data.getModtime());
                // Size starts at 0 and stays 0 when the size string is missing or not numeric, so
                // the formatted size then reflects 0 while the raw size string is still stored
                // below.
                double size = 0f;
                try {
                    size = Double.parseDouble(data.getSize());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String fileSize = FileSizeFormatter.format(size);
                attach.setFileSize(fileSize);
                attach.setSize(data.getSize());
                attach.setSuffix(data.getSuffix());
                attach.setName(data.getName());
                attach.setFileId(data.getId());
                attach.setResid(data.getResid());
                attach.setCrc(data.getCrc());
                // Author name and uid fall back to the signed-in account when the file carries
                // none, so files without an author are attributed to the current user.
                if (StringUtils3.isEmpty(data.getAuthor())) {
                    attach.setAuthor(AccountManager.getInstance().getCurrentAccount().getName());
                } else {
                    attach.setAuthor(data.getAuthor());
                }
                if (StringUtils3.isEmpty(data.getAuthorUID())) {
                    attach.setUid(AccountManager.getInstance().getCurrentAccount().getUid());
                } else {
                    attach.setUid(data.getAuthorUID());
                }
                attach.setParentPath(data.getParentPath());
                attach.setPuid(data.getPuid());

                attach.setCrc(data.getCrc());
                attachment.setAtt_dalnetia(attach);
                attachment.setAttachmentType(18);
            }
        }

        list.add(attachment);

        return list;
    }

    /**
     * Returns a one-element list holding a type-10 attachment that carries the notebook's own
     * payload object from getAttNoteBook.
     */
    public static List<Attachment> toAttachmentsFromNoteBook(Context context, NoteBook noteBook) {
        if (noteBook == null) {
            return null;
        }

        List<Attachment> list = new ArrayList<Attachment>();
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(10);
        attachment.setAtt_notebook(noteBook.getAttNoteBook());
        list.add(attachment);
        return list;
    }

    /**
     * Same conversion as toAttachmentsFromNoteBook, but returns the single attachment instead of a
     * list.
     */
    public static Attachment toAttachmentFromNoteBook(NoteBook noteBook) {
        if (noteBook == null) {
            return null;
        }
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(10);
        attachment.setAtt_notebook(noteBook.getAttNoteBook());
        return attachment;
    }

    /**
     * Returns null for empty input but an empty list, not null, when parsing fails, because the
     * list is created before the try. On success it holds one type-17 course attachment whose
     * knowledge label getAttachmentTitle returns.
     */
    public static List<Attachment> parseCourseAttachments(String content) {
        if (StringUtils3.isEmpty(content)) {
            return null;
        }

        List<Attachment> list = new ArrayList<>();

        try {
            JSONObject rootJsonObj = new JSONObject(content);
            AttCourse attCourse = new AttCourse();
            // A missing content or quoteInfo object leads to a null dereference further down,
            // which the catch turns into the empty list.
            JSONObject contentJsonObj = rootJsonObj.optJSONObject("content");

            Gson g = GsonProvider.getGson();
            String json4forward_course = NBSJSONObjectInstrumentation.toString(contentJsonObj);
            // The whole content object is parsed into ForwardSetting, and its chapterid is also
            // copied separately as the knowledge id.
            ForwardSetting forwardCourse = g instanceof Gson? NBSGsonInstrumentation.fromJson(g, json4forward_course, ForwardSetting.class): g.fromJson(json4forward_course, ForwardSetting.class);

            attCourse.setforwardCourse(forwardCourse);
            attCourse.setKnowledgeId(contentJsonObj.optString("chapterid"));

            JSONObject quoteJsonObj = rootJsonObj.optJSONObject("quoteInfo");
            attCourse.setKnowledgeLabel(quoteJsonObj.optString("transferDescription"));
            attCourse.setKnowledgeLogo(quoteJsonObj.optString("transferLogo"));
            attCourse.setKnowledgeUrl(quoteJsonObj.optString("transferDescriptionLink"));
            attCourse.setKnowledgeContent(quoteJsonObj.optString("transferContent"));
            attCourse.setCourseName(quoteJsonObj.optString("transferTitle"));

            Attachment attachment = new Attachment();
            attachment.setAttachmentType(17);
            attachment.setAtt_course(attCourse);
            list.add(attachment);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Builds one type-7 group attachment for a non-null group; the share URL is explicitly set to
     * null.
     */
    public static List<Attachment> toAttachmentsFromGroup(Group group) {
        if (group == null) {
            return null;
        }

        List<Attachment> attachments = new ArrayList<Attachment>();
        AttGroupInfo attGroup = new AttGroupInfo();
        attGroup.setGroupId(group.getId());
        attGroup.setGroupName(group.getName());
        attGroup.setBbsId(group.getBbsid());
        attGroup.setShareUrl(null);
        // Only a null photo list triggers the fallback to a one-element list holding the logo
        // image's getLitimg URL, and that fallback requires a non-null logo image. An empty but
        // non-null photo list is used as it is.
        if (null == group.getPhotoList()) {
            List<String> urls = new ArrayList<String>();
            urls.add(group.getLogo_img().getLitimg());
            attGroup.setGroupLogo(urls);
        } else {
            attGroup.setGroupLogo(group.getPhotoList());
        }
        attGroup.setCreateTime(group.getCreateTime());
        attGroup.setCreatorId(group.getCreaterId());
        // The creator logo field takes the group's getLogo value, which is separate from the group
        // logo list set above.
        attGroup.setCreatorLogo(group.getLogo());
        attGroup.setCreatorName(group.getCreateRealName());
        attGroup.setInviteCode(group.getInviteCode());
        attGroup.setCtype(group.getCtype());

        Attachment attachment = new Attachment();
        attachment.setAttachmentType(7);
        attachment.setAtt_group(attGroup);
        attachments.add(attachment);

        return attachments;
    }
}
