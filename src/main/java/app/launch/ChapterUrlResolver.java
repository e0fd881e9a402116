package app.launch;

import android.text.TextUtils;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ui.CourseChatActivity;
import com.elnoren.study.account.AccountManager;

/**
 * Fills the placeholders of a shared chapter's link: {puid} with the current account, and
 * {courseId} / {classId} with the course chat the card is opened from. Returns null when the link
 * is empty or has no placeholder, so the caller keeps the link as it is.
 */
public class ChapterUrlResolver {

    public static String resolveChapterUrl(Attachment attachment, String link) {
        if (TextUtils.isEmpty(link)
                || !(link.contains("{courseId}") || link.contains("{classId}") || link.contains("{puid}"))) {
            return null;
        }
        String url = link.replace("{puid}", AccountManager.getInstance().getCurrentAccount().getPuid());
        ChatCourseInfo courseInfo = CourseChatActivity.chatCourseInfo;
        if (courseInfo != null) {
            url = url.replace("{courseId}", courseInfo.courseid == null ? "" : courseInfo.courseid)
                    .replace("{classId}", courseInfo.classid == null ? "" : courseInfo.classid);
        }
        return url;
    }
}
