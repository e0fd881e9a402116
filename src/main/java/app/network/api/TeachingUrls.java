/*
 * Builds the web page and data URLs for the teaching features, each by substituting arguments into
 * a fixed template with String.format. Arguments go in verbatim, with no URL encoding. Most
 * templates carry their own host. The gas and work templates are prefixed with ApiHosts.BASE_URL,
 * so they follow whatever host that constant holds.
 */
package app.network.api;

import app.config.ApiHosts;

/**
 * App 内和 Teaching 模块相关的 H5 页面 URL 统一入口。
 */
public final class TeachingUrls {

    /**
     * 授权页 URL。
     */
    public static String authorizeUrl(String courseId) {
        return String.format("https://cv-p.example/teaching/toAuthorize?courseId=%s", courseId);
    }

    public static String mobileIndexWfidUrl(String wfid, int funTag) {
        // %d takes an int and prints it in decimal, so wfid "w1" with funTag 3 gives
        // ...?wfid=w1&funTag=3. It differs from mobileIndexUrl only in sending wfid instead of
        // fid.
        return String.format("https://cv-p.example/teaching/mobileIndex?wfid=%s&funTag=%d", wfid, funTag);
    }

    public static String teachingPlanListUrl(String courseId) {
        return String.format("https://mobilelearn.example/widget/teachingPlan/teachingPlanListView?courseId=%s&choiceBox=1", courseId);
    }

    public static String pptListUrl(String courseId, String classId) {
        return String.format("https://mobilelearn.example/widget/teachingPlan/pptListView?courseId=%s&classId=%s", courseId, classId);
    }

    public static String whiteboardUrl(String courseId, String classId) {
        return String.format("https://mobilelearn.example/widget/whiteboard/addwb?courseId=%s&classId=%s", courseId, classId);
    }

    public static String mobileIndexUrl(String fid, int funTag) {
        return String.format("https://cv-p.example/teaching/mobileIndex?fid=%s&funTag=%d", fid, funTag);
    }

    public static String importCoursePageUrl(String courseId) {
        return String.format("https://cv-p.example/teaching/importCoursePage?courseId=%s", courseId);
    }

    public static String addPlanUrl(String courseId, String fid) {
        // The arguments come as courseId then fid, but the template fills fid first, so the query
        // reads fid=<fid>&courseId=<courseId>.
        return String.format("https://mobilelearn.example/page/ppt/mobile/addPlan?fid=%s&courseId=%s", fid, courseId);
    }

    public static String courseUrl(String courseId, String uid) {
        // The fields parameter lists the requested course properties. courseDetailUrl asks for a
        // wider set that adds charge, schools, coursestate and clazz entries, while courseClazzUrl
        // asks only for the clazz entries.
        return String.format(ApiHosts.BASE_URL + "gas/course?id=%s&userid=%s&fields=role,personid,bbsid,bulletformat,teacherfactor,objectid,id,infocontent,name,mappingcourseid,classscore,imageurl,isfiled,createrid,coursesetting.fields(id,courseid,hiddencoursecover)&isteachcourse=true&view=json",
                courseId, uid);
    }

    public static String courseDetailUrl(String courseId, String uid, String personId) {
        return String.format(ApiHosts.BASE_URL + "gas/course?id=%s&userid=%s&personid=%s&fields=role,bbsid,bulletformat,teacherfactor,objectid,id,charge,infocontent,schools,name,mappingcourseid,classscore,imageurl,isfiled,createrid,coursestate,clazz.fields(id,name,chatid,bbsid,studentcount,invitecode).rankid(2),coursesetting.fields(id,courseid,hiddencoursecover)&isteachcourse=true&view=json",
                courseId, uid, personId);
    }

    public static String courseClazzUrl(String courseId, String uid, String personId) {
        return String.format(ApiHosts.BASE_URL + "gas/course?id=%s&userid=%s&personid=%s&fields=clazz.fields(id,name,chatid,bbsid,studentcount,invitecode).rankid(2)&view=json",
                courseId, uid, personId);
    }

    public static String knowledgeUrl(String knowledgeId, String courseId) {
        return String.format(ApiHosts.BASE_URL + "gas/knowledge?id=%s&courseid=%s&fields=id,name,card.fields(id,description,title,cardorder)",
                knowledgeId, courseId);
    }

    public static String workLibListUrl(String courseId, String clazzId, int openMode) {
        // openMode is an int but goes through %s, which prints it via String.valueOf, so 2 becomes
        // openMode=2.
        return String.format(ApiHosts.BASE_URL + "work/phone/workLib-list?courseId=%s&classId=%s&openMode=%s",
                courseId, clazzId, openMode);
    }

    /**
     * 搜索框 H5 页面。
     */
    public static String searchBoxUrl() {
        return "https://m.example/mobile/searchbox?type=select";
    }

    /**
     * The teacher's course list page.
     */
    public static String appCourseUrl() {
        return "https://mobilelearn.example/widget/course/appCourseList";
    }

    /**
     * The homework page of a class; type picks the chapter view (1 homework).
     */
    public static String getCourseChapterUrl(String courseId, String clazzId, int type) {
        // type goes in through %d, so courseId c1, clazzId k2 and type 1 give
        // ...?courseId=c1&classId=k2&type=1.
        return String.format("https://mobilelearn.example/widget/course/chapterView?courseId=%s&classId=%s&type=%d",
                courseId, clazzId, type);
    }
}
