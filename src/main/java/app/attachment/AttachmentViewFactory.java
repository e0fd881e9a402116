/*
 * Picks the AttachmentView subclass that renders an attachment, keyed on its numeric attachment
 * type. Most types map directly to one view. Types 18, 30, 15, 19 and 25 look further, either at
 * the payload's own type or at the host installed in AttachmentManagerHolder. Any unlisted type
 * gets AttachmentViewUnsupportedType, so the result is null only for a null attachment. Each view
 * is constructed with the context alone; the attachment is not handed to it here.
 */
package app.attachment;

import android.content.Context;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.attachment.model.AttMission;
import com.elnoren.mobile.attachment.model.AttWebPage;
import com.elnoren.mobile.attachment.view.AttachmentMeetingNote;
import com.elnoren.mobile.attachment.view.AttachmentView;
import com.elnoren.mobile.attachment.view.AttachmentViewAppDownload;
import com.elnoren.mobile.attachment.view.AttachmentViewBook;
import com.elnoren.mobile.attachment.view.AttachmentViewBuildSubjectFolder;
import com.elnoren.mobile.attachment.view.AttachmentViewChatCourse;
import com.elnoren.mobile.attachment.view.AttachmentViewChatGroup;
import com.elnoren.mobile.attachment.view.AttachmentViewChatMessage;
import com.elnoren.mobile.attachment.view.AttachmentViewClassQrcode;
import com.elnoren.mobile.attachment.view.AttachmentViewCloudFile;
import com.elnoren.mobile.attachment.view.AttachmentViewCloudFolder;
import com.elnoren.mobile.attachment.view.AttachmentViewCourse;
import com.elnoren.mobile.attachment.view.AttachmentViewCourseClone;
import com.elnoren.mobile.attachment.view.AttachmentViewCourseDiscuss;
import com.elnoren.mobile.attachment.view.AttachmentViewCourseInfo;
import com.elnoren.mobile.attachment.view.AttachmentViewDataFolder;
import com.elnoren.mobile.attachment.view.AttachmentViewExam;
import com.elnoren.mobile.attachment.view.AttachmentViewGroup;
import com.elnoren.mobile.attachment.view.AttachmentViewLive;
import com.elnoren.mobile.attachment.view.AttachmentViewMapLocation;
import com.elnoren.mobile.attachment.view.AttachmentViewMeeting;
import com.elnoren.mobile.attachment.view.AttachmentViewMission;
import com.elnoren.mobile.attachment.view.AttachmentViewNote;
import com.elnoren.mobile.attachment.view.AttachmentViewNoteBook;
import com.elnoren.mobile.attachment.view.AttachmentViewNotice;
import com.elnoren.mobile.attachment.view.AttachmentViewNoticeFolder;
import com.elnoren.mobile.attachment.view.AttachmentViewRedPacket;
import com.elnoren.mobile.attachment.view.AttachmentViewRemind;
import com.elnoren.mobile.attachment.view.AttachmentViewSchedule;
import com.elnoren.mobile.attachment.view.AttachmentViewShareTeacherScreen;
import com.elnoren.mobile.attachment.view.AttachmentViewStudyRoom;
import com.elnoren.mobile.attachment.view.AttachmentViewSubject;
import com.elnoren.mobile.attachment.view.AttachmentViewTopic;
import com.elnoren.mobile.attachment.view.AttachmentViewTopicFolder;
import com.elnoren.mobile.attachment.view.AttachmentViewUnsupportedRedPacket;
import com.elnoren.mobile.attachment.view.AttachmentViewUnsupportedType;
import com.elnoren.mobile.attachment.view.AttachmentViewUserInfo;
import com.elnoren.mobile.attachment.view.AttachmentViewWeb;
import com.elnoren.mobile.attachment.view.AttachmentViewWebGroupPublic;
import com.elnoren.mobile.attachment.view.AttachmentViewWifiCard;
import com.elnoren.mobile.attachment.view.ViewAttachmentMicroCourse;
import com.elnoren.mobile.attachment.view.ViewAttachmentNewLinker;
import com.elnoren.mobile.attachment.view.ViewAttachmentNewVideo;
import com.elnoren.mobile.attachment.view.ViewAttachmentNewVoice;
import com.elnoren.mobile.attachment.view.ViewAttachmentNoteVideo;

import app.util2.Logger2;

public class AttachmentViewFactory {
    /**
     * Each call builds a new view and nothing is cached. For types 18 and 19 the result depends on
     * the installed host, so the same attachment can map to a different view after
     * AttachmentManagerHolder.setManager is called.
     */
    public static AttachmentView createView(Context context, Attachment attachment) {
        AttachmentView attachmentView;
        // A null attachment is logged and yields null; every other input yields a view.
        if (attachment == null) {
            Logger2.error("getAttachmentView error attachment is null");
            return null;
        }

        // The type is read once, and the payload fields are consulted only in the branches that
        // need them.
        int atype = attachment.getAttachmentType();
        // Types 3 to 6 all share the subject view.
        if (atype == 3
                || atype == 4
                || atype == 5
                || atype == 6) {
            attachmentView = new AttachmentViewSubject(context);
        } else if (atype == 18) {
            // The default NoopAttachmentManager returns false here, so every type 18 attachment
            // shows as a cloud file until a real host is installed.
            if (AttachmentManagerHolder.getManager().isAudioAttachment(attachment)) {
                attachmentView = new ViewAttachmentNewVoice(context);
            } else {
                attachmentView = new AttachmentViewCloudFile(context);
            }
        } else if (atype == 7) {
            attachmentView = new AttachmentViewGroup(context);
        } else if (atype == 22) {
            attachmentView = new AttachmentViewStudyRoom(context);
        } else if (atype == 17) {
            attachmentView = new AttachmentViewCourse(context);
        } else if (atype == 21) {
            attachmentView = new AttachmentViewCourseInfo(context);
        } else if (atype == 24) {
            attachmentView = new AttachmentViewAppDownload(context);
        } else if (atype == 20) {
            attachmentView = new AttachmentViewUserInfo(context);
        } else if (atype == 1) {
            attachmentView = new AttachmentViewTopic(context);
        } else if (atype == 2) {
            attachmentView = new AttachmentViewNote(context);
        } else if (atype == 10 || atype == 11) {
            attachmentView = new AttachmentViewNoteBook(context);
        } else if (atype == 30) {
            // A type 30 attachment is routed by its mission's own atype: 17 gives the live view,
            // 37 the chat-group view, and a null mission or any other atype the generic mission
            // view. For example, a mission with atype 37 renders the same way as a type 23
            // attachment.
            AttMission attMission = attachment.getAtt_mission();
            if (attMission != null && attMission.getAtype() == 17) {
                attachmentView = new AttachmentViewLive(context);
            } else if (attMission != null
                    && attMission.getAtype() == 37) {
                attachmentView = new AttachmentViewChatGroup(context);
            } else {
                attachmentView = new AttachmentViewMission(context);
            }
        } else if (atype == 23) {
            attachmentView = new AttachmentViewChatGroup(context);
        } else if (atype == 33) {
            attachmentView = new AttachmentViewMapLocation(context);
        } else if (atype == 15) {
            AttChatCourse attChatCourse = attachment.getAtt_chat_course();
            // A chat course of type 4 renders as live; a null chat course or any other type uses
            // the chat-course view.
            if (attChatCourse != null && attChatCourse.getType() == 4) {
                attachmentView = new AttachmentViewLive(context);
            } else {
                attachmentView = new AttachmentViewChatCourse(context);
            }
        } else if (atype == 19) {
            // Red packets render fully only in debug mode. The default host reports false, so they
            // show as unsupported.
            if (AttachmentManagerHolder.getManager().isDebugMode()) {
                attachmentView = new AttachmentViewRedPacket(context);
            } else {
                attachmentView = new AttachmentViewUnsupportedRedPacket(context);
            }
        } else if (atype == 8) {
            attachmentView = new AttachmentViewNotice(context);
        } else if (atype == 31) {
            attachmentView = new ViewAttachmentNewLinker(context);
        } else if (atype == 26) {
            // Type 26 is the type toVoiceAttachment assigns, so converted audio renders here.
            attachmentView = new ViewAttachmentNewVoice(context);
        } else if (atype == 29 || atype == 28) {
            // Types 28 and 29 share the video view.
            attachmentView = new ViewAttachmentNewVideo(context);
        } else if (atype == 27) {
            attachmentView = new AttachmentViewRemind(context);
        } else if (atype == 25) {
            AttWebPage attWebPage = attachment.getAtt_web();
            // A web page of type 1 gets the group-public view; a null web page or any other type
            // gets the plain web view.
            if (attWebPage != null && attWebPage.getType() == 1) {
                attachmentView = new AttachmentViewWebGroupPublic(context);
            } else {
                attachmentView = new AttachmentViewWeb(context);
            }
        } else if (atype == 34) {
            attachmentView = new AttachmentViewExam(context);
        } else if (atype == 37) {
            // Type 37 gets the subject-folder view here, while toImageSrc gives it the
            // private-folder icon when it has no payload.
            attachmentView = new AttachmentViewBuildSubjectFolder(context);
        } else if (atype == 36) {
            attachmentView = new AttachmentViewMeeting(context);
        } else if (atype == 38) {
            attachmentView = new AttachmentViewCloudFolder(context);
        } else if (atype == 39) {
            attachmentView = new AttachmentViewBook(context);
        } else if (atype == 40) {
            attachmentView = new AttachmentViewCourseClone(context);
        } else if (atype == 41) {
            attachmentView = new ViewAttachmentMicroCourse(context);
        } else if (atype == 43) {
            attachmentView = new AttachmentViewWifiCard(context);
        } else if (atype == 44) {
            attachmentView = new AttachmentViewClassQrcode(context);
        } else if (atype == 45) {
            attachmentView = new AttachmentViewSchedule(context);
        } else if (atype == 42) {
            attachmentView = new AttachmentViewChatMessage(context);
        } else if (atype == 46) {
            attachmentView = new AttachmentViewShareTeacherScreen(context);
        } else if (atype == 47) {
            attachmentView = new AttachmentViewTopicFolder(context);
        } else if (atype == 52) {
            attachmentView = new AttachmentViewNoticeFolder(context);
        } else if (atype == 48) {
            attachmentView = new AttachmentViewDataFolder(context);
        } else if (atype == 50) {
            attachmentView = new AttachmentMeetingNote(context);
        } else if (atype == 51) {
            attachmentView = new ViewAttachmentNoteVideo(context);
        } else if (atype == 53) {
            attachmentView = new AttachmentViewCourseDiscuss(context);
        } else {
            // Types not matched above, such as 0, 9, 12 to 14, 16, 32, 35, 49 or anything above
            // 53, land here.
            attachmentView = new AttachmentViewUnsupportedType(context);
        }
        return attachmentView;
    }
}
