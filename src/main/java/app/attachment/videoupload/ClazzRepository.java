package app.attachment.videoupload;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;

import course.resource.store.CourseResourceDao;

import java.util.ArrayList;
import java.util.List;

/**
 * The current account's classes and courses as stored among its resources (a class the user
 * studies in, a course the user teaches with its classes), found by the id of their chat.
 */
public class ClazzRepository {

    public static ClazzRepository instance;
    public Context context;

    public ClazzRepository(Context context) {
        this.context = context;
    }

    public static synchronized ClazzRepository getInstance(Context context) {
        if (instance == null) {
            instance = new ClazzRepository(context.getApplicationContext());
        }
        return instance;
    }

    private List<Resource> getResources() {
        if (AccountManager.getInstance().isGuest()) {
            return new ArrayList<>();
        }
        List<Resource> resources = CourseResourceDao.getInstance(context)
                .getResourcesByUser(AccountManager.getInstance().getCurrentAccount().getUid());
        return resources != null ? resources : new ArrayList<Resource>();
    }

    /**
     * The courses the user teaches.
     */
    public List<Course> getCourses() {
        List<Course> courses = new ArrayList<>();
        for (Resource resource : getResources()) {
            if (resource.getContents() instanceof Course) {
                courses.add((Course) resource.getContents());
            }
        }
        return courses;
    }

    /**
     * Every class: those the user studies in, then the classes of the courses the user teaches
     * (each pointing back to its course).
     */
    public List<Clazz> getClazzList() {
        List<Clazz> clazzList = new ArrayList<>();
        List<Course> courses = new ArrayList<>();
        for (Resource resource : getResources()) {
            Object contents = resource.getContents();
            if (contents instanceof Clazz) {
                clazzList.add((Clazz) contents);
            } else if (contents instanceof Course) {
                courses.add((Course) contents);
            }
        }
        for (Course course : courses) {
            if (course.clazzList == null) {
                continue;
            }
            for (Clazz clazz : course.clazzList) {
                if (clazz == null) {
                    continue;
                }
                if (clazz.course == null) {
                    clazz.course = course;
                }
                clazzList.add(clazz);
            }
        }
        return clazzList;
    }

    /**
     * The class whose chat is chatId, null when the user has none.
     */
    public Clazz getClazz(String chatId) {
        if (TextUtils.isEmpty(chatId)) {
            return null;
        }
        for (Clazz clazz : getClazzList()) {
            if (TextUtils.equals(clazz.chatid, chatId)) {
                return clazz;
            }
        }
        return null;
    }

    /**
     * The course info stored for the chat.
     */
    public ChatCourseInfo getCourseInfo(String chatId) {
        return ChatCourseInfoManager.getInstance(context).getCourseInfo(chatId);
    }

    /**
     * The stored course info of the chat, else the one built from the user's class of that chat.
     */
    public ChatCourseInfo findCourseInfo(String chatId) {
        ChatCourseInfo courseInfo = getCourseInfo(chatId);
        if (courseInfo != null) {
            return courseInfo;
        }
        Clazz clazz = getClazz(chatId);
        if (clazz == null || clazz.course == null) {
            return null;
        }
        courseInfo = ConversationManager.buildCourseInfo(clazz);
        courseInfo.setChatid(chatId);
        return courseInfo;
    }

    /**
     * Forgets the cached course info of the chats of a course that changed (renamed, new cover),
     * so it is read again.
     */
    public void invalidateCourse(String courseId) {
        if (TextUtils.isEmpty(courseId)) {
            return;
        }
        CourseInfoCache cache = CourseInfoCache.trimToSize();
        for (ChatCourseInfo courseInfo : cache.values()) {
            if (courseInfo != null && TextUtils.equals(courseInfo.getCourseid(), courseId)
                    && !TextUtils.isEmpty(courseInfo.getChatid())) {
                cache.remove(courseInfo.getChatid());
            }
        }
    }
}
