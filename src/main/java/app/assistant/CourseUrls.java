package app.assistant;

import app.config.ApiHosts;

/**
 * url 的统一管理
 */
public final class CourseUrls {

    public static String getChatWindowUrl() {
        return ApiHosts.baseUrl + "ai-ans/chat/get-chat-window";
    }

    /**
     * Only courseId and classId reach the URL. Arguments are inserted verbatim by String.format,
     * so a null becomes the text "null".
     */
    public static String certificateDownloadUrl(String courseId, String classId, String uid) {
        return String.format(ApiHosts.baseUrl + "phone/data/api/certificate-download?courseId=%s&clazzId=%s", courseId, classId);
    }

    public static String knowledgeListUrl(String courseId, String unitId, String cpi) {
        return String.format(ApiHosts.baseUrl + "knowledge/unit/listknowledge?view=json&courseid=%s&unitid=%s&cpi=%s", courseId, unitId, cpi);
    }

    /**
     * The cpi argument is sent under the query name ut.
     */
    public static String phoneDataUrl(String courseId, String clazzId, String cpi) {
        return String.format(ApiHosts.baseUrl + "phone/data?courseId=%s&classId=%s&ut=%s", courseId, clazzId, cpi);
    }

    /**
     * Student "more" page of a class: certificate and self-test flags plus the study details.
     */
    public static String studentCourseDetailsUrl(String courseId, String clazzId, String cpi) {
        return String.format(ApiHosts.baseUrl + "phone/data/api/course-details?courseId=%s&clazzId=%s&cpi=%s", courseId, clazzId, cpi);
    }

    public static String selfScoreDetailUrl(String classId, String courseId, String cpi) {
        return String.format(ApiHosts.baseUrl + "phone/moocanalysis/selfscoredetail?classId=%s&courseId=%s&cpi=%s", classId, courseId, cpi);
    }

    public static String toAgreementUrl(String courseId, String clazzId, String accountId) {
        return String.format(ApiHosts.baseUrl + "mycourse/to-agreement?courseid=%s&clazzid=%s&personid=%s", courseId, clazzId, accountId);
    }

    /**
     * This and the following URLs use fixed hosts instead of ApiHosts.baseUrl.
     */
    public static String teachUnitIndexUrl(String courseId) {
        return String.format("http://v0.study.example/teaching/teachUnitIndex?courseId=%s", courseId);
    }

    public static String courseTransferUrl(int mode) {
        return String.format("https://mobile3.study.example/fanya/coursetransfer?type=%d", Integer.valueOf(mode));
    }

    /**
     * The query name opration is spelled as written, and the server expects it that way.
     */
    public static String chooseClassUrl(String courseId, String puid, String fid, int operation) {
        return String.format("https://mobilelearn.study.example/widget/chooseClass?courseId=%s&uid=%s&fid=%s&opration=%d", courseId, puid, fid, Integer.valueOf(operation));
    }

    public static String shareUrl() {
        return "https://sharewh2.share.example/share/15a12d39-650f-411f-8b1e-946fa7836ffa?t=3";
    }

    /*
     * Pages of one class opened from the class screen in the web viewer. The templates below are
     * filled with String.format in the order their comment gives.
     */

    /**
     * courseid, clazzid, ut, puid, enc, type.
     */
    public static String rankPageUrl() {
        return ApiHosts.baseUrl + "phone/class/rank?courseid=%s&clazzid=%s&ut=%s&puid=%s&enc=%s&type=%s";
    }

    /**
     * courseid, clazzid, puid, ut.
     */
    public static String learningDataUrl() {
        return ApiHosts.baseUrl + "phone/class/learning-data?courseid=%s&clazzid=%s&puid=%s&ut=%s";
    }

    /**
     * courseid, clazzid, puid, ut.
     */
    public static String studentListUrl() {
        return ApiHosts.baseUrl + "phone/class/students?courseid=%s&clazzid=%s&puid=%s&ut=%s";
    }

    /**
     * courseid, clazzid, puid, ut.
     */
    public static String classToolPageUrl() {
        return ApiHosts.baseUrl + "phone/class/tools?courseid=%s&clazzid=%s&puid=%s&ut=%s";
    }

    /**
     * courseid, clazzid, ut, puid, enc, type.
     */
    public static String classReportUrl() {
        return ApiHosts.baseUrl + "phone/class/report?courseid=%s&clazzid=%s&ut=%s&puid=%s&enc=%s&type=%s";
    }

    /**
     * courseid, clazzid, puid, uid, ut, type.
     */
    public static String memberPageUrl() {
        return ApiHosts.baseUrl + "phone/class/members?courseid=%s&clazzid=%s&puid=%s&uid=%s&ut=%s&type=%s";
    }

    /**
     * courseid, clazzid, ut, puid, enc, type.
     */
    public static String classScoreUrl() {
        return ApiHosts.baseUrl + "phone/class/score?courseid=%s&clazzid=%s&ut=%s&puid=%s&enc=%s&type=%s";
    }

    /**
     * courseid, clazzid, puid, ut, type.
     */
    public static String classRecordUrl() {
        return ApiHosts.baseUrl + "phone/class/record?courseid=%s&clazzid=%s&puid=%s&ut=%s&type=%s";
    }

    public static String classHomeUrl(String courseId, String clazzId) {
        return String.format(ApiHosts.baseUrl + "phone/class/home?courseid=%s&clazzid=%s", courseId, clazzId);
    }

    /**
     * courseid, clazzid, puid.
     */
    public static String classSummaryUrl() {
        return ApiHosts.baseUrl + "phone/class/summary?courseid=%s&clazzid=%s&puid=%s";
    }

    /**
     * courseid, clazzid, ut, puid, enc.
     */
    public static String classActivityUrl() {
        return ApiHosts.baseUrl + "phone/class/activities?courseid=%s&clazzid=%s&ut=%s&puid=%s&enc=%s";
    }

    /**
     * courseid, clazzid.
     */
    public static String classSettingUrl() {
        return ApiHosts.baseUrl + "phone/class/setting?courseid=%s&clazzid=%s";
    }

    /**
     * The discussion forum of a class. The result holds no format marks, since callers pass it
     * through String.format again.
     */
    public static String courseForumUrl(String clazzId, String puid, String courseId) {
        return ApiHosts.baseUrl + "phone/class/forum?clazzid=" + clazzId + "&puid=" + puid + "&courseid=" + courseId;
    }
}
