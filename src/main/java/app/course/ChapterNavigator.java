package app.course;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elnoren.fanya.aphone.ui.chapter.detail.bean.CourseParams;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.chat.ui.CourseChatActivity;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.fanya.ui.CourseChapterSelectorActivity;
import com.elnoren.mobile.fanya.ui.TeacherCourseActivity;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

import app.attachment.videoupload.ConversationManager;
import app.base.lifecycle.ActivityLauncher;
import app.imaging.GsonProvider;
import app.launch.ChapterPickerActivity;
import editor.html.HtmlEditorFragment;
import group.topic.detail.TopicBodyFragment;

import java.util.List;

import org.json.JSONObject;

/**
 * Opens the screens that course pages lead to: web pages of the course server, the class chat,
 * the course, chapter pickers and editors, image previews, lives and group topics.
 */
public class ChapterNavigator {

    private static volatile ChapterNavigator instance;

    public static ChapterNavigator getInstance() {
        if (instance == null) {
            synchronized (ChapterNavigator.class) {
                if (instance == null) {
                    instance = new ChapterNavigator();
                }
            }
        }
        return instance;
    }

    /**
     * Opens the url in the web viewer with the client toolbar of the given type. A context that
     * is no Activity starts it in a new task.
     */
    public void open(Context context, String title, int toolbarType, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        context.startActivity(buildWebIntent(context, title, toolbarType, url));
    }

    public void openPage(Context context, String title, int toolbarType, String url) {
        open(context, title, toolbarType, url);
    }

    public void openUrl(Context context, String title, int toolbarType, String url) {
        open(context, title, toolbarType, url);
    }

    public void openWebPage(Context context, String title, int toolbarType, String url) {
        open(context, title, toolbarType, url);
    }

    public void openChapter(Activity activity, String title, int toolbarType, String url) {
        open(activity, title, toolbarType, url);
    }

    /**
     * Like open, the course also goes to the page in the "course" extra.
     */
    public void openPageWithCourse(Context context, String title, int toolbarType, String url, Course course) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = buildWebIntent(context, title, toolbarType, url);
        if (course != null) {
            intent.putExtra("course", (Parcelable) course);
        }
        context.startActivity(intent);
    }

    private Intent buildWebIntent(Context context, String title, int toolbarType, String url) {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setTitle(title);
        params.setToolbarType(toolbarType);
        params.setUseClientTool(1);
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Opens the url held in the "url" field of a mission's extra info; blank or unreadable info
     * opens nothing.
     */
    public void openByExtraInfo(Context context, String extraInfo) {
        try {
            JSONObject extraObj = new JSONObject(extraInfo);
            String url = extraObj.optString("url");
            if (TextUtils.isEmpty(url)) {
                return;
            }
            WebViewerParams params = new WebViewerParams();
            params.setUrl(url);
            params.setUseClientTool(2);
            Intent intent = new Intent(context, WebAppViewerActivity.class);
            intent.putExtra("webViewerParams", params);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the chat of the class; buildAll takes the class's chat, bbs and course details into
     * the chat's course info. A class without chat has nothing to open.
     */
    public void open(Context context, Clazz clazz, boolean buildAll) {
        if (context == null || clazz == null || TextUtils.isEmpty(clazz.chatid)) {
            return;
        }
        ChatCourseInfo courseInfo = ConversationManager.getInstance(context).buildCourseInfo(clazz, buildAll);
        Intent intent = new Intent(context, CourseChatActivity.class);
        intent.putExtra("chatCourseInfo", courseInfo);
        intent.putExtra("imGroupName", clazz.chatid);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        CourseChatActivity.start(context, intent);
    }

    public void navigate(Context context, Clazz clazz, boolean buildAll) {
        open(context, clazz, buildAll);
    }

    public void openChapter(Activity activity, Clazz clazz, boolean buildAll) {
        open(activity, clazz, buildAll);
    }

    public void navigateToClazz(Activity activity, Clazz clazz, boolean buildAll) {
        open(activity, clazz, buildAll);
    }

    public void openClazzChat(Activity activity, Clazz clazz, boolean buildAll) {
        open(activity, clazz, buildAll);
    }

    /**
     * Opens the teacher's course page for the course the params carry.
     */
    public void openCourse(Activity activity, String courseId, String courseName, int from, CourseParams params) {
        Course course = CourseLoader.loadCourse(params);
        if (course == null) {
            course = new Course();
            course.id = courseId;
            course.name = courseName;
        }
        Intent intent = new Intent(activity, TeacherCourseActivity.class);
        intent.putExtra("course", (Parcelable) course);
        intent.putExtra("from", from);
        activity.startActivity(intent);
    }

    /**
     * The chapter picker of the course given as json (a page's CLIENT_OPEN_COURSE_CHAPTER); the
     * chosen chapters come back to the activity under requestCode.
     */
    public void openChapter(Activity activity, String courseJson, int requestCode) {
        try {
            Course course = GsonProvider.get().fromJson(courseJson, Course.class);
            if (course == null || TextUtils.isEmpty(course.id)) {
                return;
            }
            CourseChapterSelectorActivity.startForResult(activity, course, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * First my course list, then the chapters of the tapped course; the choice reaches the
     * CourseChapterHolder callback.
     */
    public void openCourseChapterPicker(Context context) {
        Bundle args = new Bundle();
        args.putInt("toolBar", 1);
        args.putInt("mode", ChapterPickerActivity.MODE_SELECT_CHAPTER);
        ActivityLauncher.start(context, ChapterPickerActivity.class, args);
    }

    /**
     * Opens the chapter editor page; its result comes back under requestCode.
     */
    public void openEditor(Activity activity, String url, String title, int requestCode, String params, String conf) {
        WebViewerParams webViewerParams = new WebViewerParams();
        webViewerParams.setUrl(url);
        webViewerParams.setTitle(title);
        webViewerParams.setUseClientTool(1);
        Bundle bundle = new Bundle();
        bundle.putParcelable("webViewerParams", webViewerParams);
        bundle.putString("params", params);
        bundle.putString("conf", conf);
        ActivityLauncher.launchForResult(activity, HtmlEditorFragment.class, bundle, requestCode, false);
    }

    public void previewImages(Context context, List<String> urls, int position) {
        if (urls == null || urls.isEmpty()) {
            return;
        }
        TopicImageViewerActivity.startWithUrls(context, urls, position);
    }

    /**
     * A live that has ended (status 4) opens its replay, any other the live room.
     */
    public void openLive(Activity activity, String liveJson, int liveStatus, String title) {
        try {
            LiveParams params = GsonProvider.get().fromJson(liveJson, LiveParams.class);
            if (params == null) {
                return;
            }
            LiveLauncher.dispatchLiveStatus(activity, params, title, true, liveStatus);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openGroupTopic(Context context, String groupBbsId, String groupId, int topicId) {
        TopicBodyFragment.launchTopicBody(context, groupId, groupBbsId, "", topicId);
    }
}
