package app.popup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elnoren.fanya.aphone.ui.course.StudentCourseActivity;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.attachment.bean.AttCourseInfo;
import com.elnoren.mobile.fanya.ui.TeacherCourseActivity;

import app.json.GsonFactory;

/**
 * Opens the course of a course card (the card's AttCourseInfo as JSON): the teacher's course page
 * or, for a student, the course of the card's class. Cards without a course id open nothing.
 */
public class CoursePopupHelper {

    public static void showTeacherCourse(Context context, String courseInfoJson) {
        AttCourseInfo info = parse(courseInfoJson);
        if (info == null) {
            return;
        }
        Intent intent = new Intent(context, TeacherCourseActivity.class);
        intent.putExtra("course", (Parcelable) toCourse(info));
        intent.putExtra("from", 0);
        start(context, intent);
    }

    public static void showStudentCourse(Context context, String courseInfoJson) {
        AttCourseInfo info = parse(courseInfoJson);
        if (info == null) {
            return;
        }
        Clazz clazz = new Clazz();
        clazz.id = info.classid;
        clazz.bbsid = info.bbsid;
        clazz.course = toCourse(info);
        Intent intent = new Intent(context, StudentCourseActivity.class);
        intent.putExtra("clazz", (Parcelable) clazz);
        start(context, intent);
    }

    private static AttCourseInfo parse(String courseInfoJson) {
        if (TextUtils.isEmpty(courseInfoJson)) {
            return null;
        }
        AttCourseInfo info = GsonFactory.getGson().fromJson(courseInfoJson, AttCourseInfo.class);
        if (info == null || TextUtils.isEmpty(info.courseid)) {
            return null;
        }
        return info;
    }

    private static Course toCourse(AttCourseInfo info) {
        Course course = new Course();
        course.id = info.courseid;
        course.name = info.coursename;
        course.imageurl = info.imageUrl;
        course.teacherfactor = info.teacherfactor;
        course.bbsid = info.bbsid;
        return course;
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
