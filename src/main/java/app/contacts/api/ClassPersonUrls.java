/*
 * Builds GET URLs for the class roster and class-history endpoints. Each one appends a path and
 * query template to ApiHosts.baseUrl and fills it with String.format. The student and teacher
 * variants of each endpoint differ only in the fixed isStudent value, 1 or 0. Only the history
 * keyword is URL-encoded; every other argument is inserted as given.
 */
package app.contacts.api;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import app.config.ApiHosts;

public final class ClassPersonUrls {
    public static String classPersonStudentUrl(String courseId, String classId, long groupId, int startIndex, int pageSize, String lastPid) {
        String url = ApiHosts.baseUrl + "teachingClassPhoneManage/phone/getclassperson?classId=%s&courseId=%s&innerGroupId=%d&page=%d&pageSize=%d&lastClazzPersonId=%s&isStudent=1&view=json";
        // The arguments go classId first, then courseId, to match the query order, even though the
        // method takes courseId first. A null lastPid is written as the text null by %s.
        return String.format(url, classId, courseId, groupId, startIndex, pageSize, lastPid);
    }

    public static String classPersonTeacherUrl(String courseId, String classId, long groupId, int startIndex, int pageSize, String lastPid) {
        String url = ApiHosts.baseUrl + "teachingClassPhoneManage/phone/getclassperson?classId=%s&courseId=%s&innerGroupId=%d&page=%d&pageSize=%d&lastClazzPersonId=%s&isStudent=0&view=json";
        return String.format(url, classId, courseId, groupId, startIndex, pageSize, lastPid);
    }

    public static String classHistoryStudentUrl(String classId, String courseId, String keyword, long groupId, int page, int pageSize) {
        try {
            // Encodes the keyword as UTF-8 form data, so "a b" becomes "a+b" and "&" becomes
            // "%26", and it cannot split the query string.
            keyword = URLEncoder.encode(keyword, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run; if it
            // did, keyword would stay unencoded.
            e.printStackTrace();
        }
        String url = ApiHosts.baseUrl + "teachingClassPhoneManage/phone/fetchClsDetailByHistory_client?classId=%s&courseId=%s&innerGroupId=%d&require=%s&page=%d&pageSize=%d&isStudent=1";
        return String.format(url, classId, courseId, groupId, keyword, page, pageSize);
    }

    public static String classHistoryTeacherUrl(String classId, String courseId, String keyword, long groupId, int page, int pageSize) {
        try {
            keyword = URLEncoder.encode(keyword, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = ApiHosts.baseUrl + "teachingClassPhoneManage/phone/fetchClsDetailByHistory_client?classId=%s&courseId=%s&innerGroupId=%d&require=%s&page=%d&pageSize=%d&isStudent=0";
        return String.format(url, classId, courseId, groupId, keyword, page, pageSize);
    }

    public static String classPersonAllUrl(String courseId, String classId, long groupId, int startIndex, int pageSize, int isGetAll, String lastPid) {
        // Unlike the student and teacher variants, this sends getAllStudent from isGetAll and
        // leaves out both isStudent and view.
        String url = ApiHosts.baseUrl + "teachingClassPhoneManage/phone/getclassperson?classId=%s&courseId=%s&innerGroupId=%d&page=%d&pageSize=%d&getAllStudent=%d&lastClazzPersonId=%s";
        return String.format(url, classId, courseId, groupId, startIndex, pageSize, isGetAll, lastPid);
    }
}
