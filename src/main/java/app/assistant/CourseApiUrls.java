/*
 * Builds request URLs for course, class, class-member, task-message, cookie and signed log
 * endpoints as plain strings, without sending anything. Most builders start from a host constant,
 * append query parameters in a fixed order and return the string. getCourseUrl and getClazzUrl
 * swap their host prefix for the debug host when the debug flag is on. Id arguments are appended
 * or formatted as given, with no encoding, and a null argument becomes the text "null".
 */
package app.assistant;

import com.android.common.utils.HttpUtils;
import com.elnoren.study.account.AccountManager;

import app.util2.StringUtils3;

import app.config.ApiDebugFlags;
import app.config.ApiHosts;
import app.mooc.course.net.api.ApiUrls;

public class CourseApiUrls {

    public static String getCourseUrl(String teacherPersonId, String courseId) {
        // Starting the builder with apiHost is what lets the later replace work, since it swaps
        // exactly apiHost.length() leading characters.
        StringBuilder sb = new StringBuilder(ApiHosts.apiHost);
        sb.append("gas/course?id=");
        sb.append(courseId);
        // When teacherPersonId is null or empty, the personid parameter is left out, so the query
        // carries only id, fields and view.
        if (!StringUtils3.isEmpty(teacherPersonId)) {
            sb.append("&personid=");
            sb.append(teacherPersonId);
        }
        sb.append("&fields=id,name,role,objectid,app,mappingcourseid,bulletformat,imageurl,privately,teacherfactor,expandreadstate,");
        sb.append("coursesetting.fields(id,courseid,hiddencoursecover,hiddenwrongset),");
        sb.append("knowledge.fields(id,name,indexOrder,parentnodeid,status,layer,label,begintime).display(1)");
        sb.append("&view=json");

        if (ApiDebugFlags.debugEnabled) {
            // Only the leading host is replaced and the path and query stay intact; with an
            // apiHost of five characters, characters 0 to 4 become debugHost.
            sb.replace(0, ApiHosts.apiHost.length(), ApiHosts.debugHost);
        }
        return sb.toString();
    }

    public static String getClazzUrl(String clazzId, String personId) {
        StringBuilder sb = new StringBuilder(ApiHosts.apiHost);
        sb.append("gas/clazz?id=");
        sb.append(clazzId);
        sb.append("&personid=");
        sb.append(personId);
        sb.append("&fields=id,bbsid,classscore,isstart,allowdownload,chatid,name,state,isfiled,visiblescore,begindate,");
        sb.append("coursesetting.fields(id,courseid,hiddencoursecover,coursefacecheck),");
        sb.append("course.fields(id,name,infocontent,objectid,app,bulletformat,mappingcourseid,imageurl,teacherfactor,jobcount,");
        sb.append("knowledge.fields(id,name,indexOrder,parentnodeid,status,layer,label,jobcount,begintime,endtime,attachment.fields(id,type,objectid,extension).type(video)))");
        sb.append("&view=json");

        if (ApiDebugFlags.debugEnabled) {
            sb.replace(0, ApiHosts.apiHost.length(), ApiHosts.debugHost);
        }
        return sb.toString();
    }

    public static String getClazzPersonUrl(String courseId, String clazzId, String userId, String personId) {
        // Without a personId the personid parameter is dropped; otherwise both branches share the
        // same path and field list.
        if (StringUtils3.isEmpty(personId)) {
            return String.format(
                    ApiHosts.debugHost + "gas/clazzperson?courseid=%s&clazzid=%s&userid=%s&view=json&fields=clazzid,popupagreement,personid,clazzname,createtime",
                    courseId, clazzId, userId);
        }

        return String.format(ApiHosts.debugHost + "gas/clazzperson?courseid=%s&clazzid=%s&userid=%s&personid=%s&view=json&fields=clazzid,popupagreement,personid,clazzname,createtime",
                courseId, clazzId, userId, personId);
    }

    public static String getSignedRequestUrl(String str_cfb, String userId, String person, String str_timestamp) {
        // Reads the current account's puid from AccountManager and an encode value from HttpUtils,
        // then passes both with the caller's arguments to ApiUrls; the debug flag selects
        // setLogBackupUrl over setLogUrl with identical arguments.
        String uid = AccountManager.getInstance().getCurrentAccount().getPuid();
        String encode = HttpUtils.getEncode();
        String url = ApiUrls.setLogUrl(uid, str_cfb, userId, person, str_timestamp, encode);
        if (ApiDebugFlags.debugEnabled) {
            url = ApiUrls.setLogBackupUrl(uid, str_cfb, userId, person, str_timestamp, encode);
        }
        return url;
    }

    public static String getFidCookieUrl(String fid) {
        // fid is substituted into the query as given.
        return String.format("https://passport.example/api/cookies?fid=%s", fid);
    }

    public static String getCookieUrl() {
        return "https://passport.example/api/cookie";
    }

    public static String getTaskMsgUrl() {
        // Returns a format pattern, not a finished URL: the caller must supply six values in the
        // order id, userid, type, limit, offset and orderway, for example through String.format;
        // order=time is fixed.
        return ApiHosts.debugHost + "gas/taskmsg?id=%s&userid=%s&type=%s&limit=%s&offset=%s&order=time&orderway=%s&fields=id,userid,taskrefid,classid,courseid,taskcreatetime,taskopentime,taskendtime,status,type,coursename,coursecover,title,dotaskurl,clientexam,finishstandard&view=json";
    }
}
