/*
 * Builds course query URLs on the debug host that carry a teacher person id looked up locally,
 * plus two analysis URLs on the MOOC host. The two course builders read the current account's uid
 * and ask CourseResourceDao for the teacher person id stored under that uid and course. They add
 * personid only when one is found, and differ just in the fields they request.
 */
package app.assistant;

import android.content.Context;

import com.elnoren.study.account.AccountManager;

import app.util2.StringUtils3;

import app.config.ApiHosts;
import course.resource.store.CourseResourceDao;

/**
 * 课程+班级+用户信息相关接口合集
 */
public class CourseUrlBuilder {

    public static String getCourseFullUrl(Context context, String courseId, String userId) {
        String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        // The lookup key is the current account's uid together with courseId; a null or empty
        // result drops the personid parameter below.
        String teacherPersonId = CourseResourceDao.getInstance(context).getTeacherPersonIdByKey(uid, courseId);
        StringBuilder sb = new StringBuilder(ApiHosts.debugHost);
        sb.append("gas/course?id=");
        sb.append(courseId);
        if (!StringUtils3.isEmpty(teacherPersonId)) {
            sb.append("&personid=");
            sb.append(teacherPersonId);
        }
        // userid is always appended, so a null userId yields userid=null in the query.
        sb.append("&userid=").append(userId);
        sb.append("&fields=id,name,role,objectid,app,mappingcourseid,imageurl,bbsid,app,teacherfactor,schools,personid,");
        sb.append("coursesetting.fields(id,courseid,hiddencoursecover,hiddenwrongset),");
        sb.append("clazz.fields(id,name,chatid,bbsid,studentcount,invitecode).rankid(2)");
        sb.append("&view=json");

        return sb.toString();
    }

    public static String getCourseClazzOnlyUrl(Context context, String courseId, String userId) {
        String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        String teacherPersonId = CourseResourceDao.getInstance(context).getTeacherPersonIdByKey(uid, courseId);
        StringBuilder sb = new StringBuilder(ApiHosts.debugHost);
        sb.append("gas/course?id=");
        sb.append(courseId);
        if (!StringUtils3.isEmpty(teacherPersonId)) {
            sb.append("&personid=");
            sb.append(teacherPersonId);
        }
        sb.append("&userid=").append(userId);
        // Only the clazz subfields are requested, which makes this a lighter form of
        // getCourseFullUrl with the same id, personid and userid handling.
        sb.append("&fields=clazz.fields(id,name,chatid,bbsid,studentcount,invitecode).rankid(2)");
        sb.append("&view=json");

        return sb.toString();
    }

    /**
     * The learning record of one student of a class, as the teacher sees it; auth is the
     * teacher's cached course authorization.
     */
    public static String studentRecordUrl(String clazzId, String courseId, String uid, String enc, String auth) {
        // The five values are substituted in this order without encoding, and a null one becomes
        // "null" in the query.
        return String.format(ApiHosts.moocHost + "phone/moocAnalysis/student-record?classId=%s&courseId=%s&uid=%s&enc=%s&auth=%s",
                clazzId, courseId, uid, enc, auth);
    }

    /**
     * The study statistics of one student of a class.
     */
    public static String studentStatisticsUrl(String clazzId, String uid) {
        // Only the class id and uid are passed, with no enc or auth values.
        return String.format(ApiHosts.moocHost + "phone/moocAnalysis/student-statistics?classId=%s&uid=%s", clazzId, uid);
    }
}
