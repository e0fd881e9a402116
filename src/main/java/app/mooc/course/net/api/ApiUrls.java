/*
 * Collects the server addresses the app calls, as static constants and static builders that join a
 * path and query onto one of the ApiHosts base hosts; a few return fixed full addresses instead.
 * Builders without parameters return a template, and the caller fills its %s and %d slots with
 * String.format in the order they appear. Builders with parameters format the template themselves
 * and return a finished URL. Several data builders choose ApiHosts.unitHost when a unit id is
 * given and moocHost otherwise, and knowledgeCardsUrl picks its host from
 * ApiDebugFlags.useMoocHost. setLogBackupUrl reuses setLogUrl by cutting off the log host prefix
 * and putting the debug host in front, and apart from reading ApiHosts and ApiDebugFlags the class
 * keeps no state.
 */
package app.mooc.course.net.api;

import app.core.util.lang.StringUtil;
import app.config.ApiDebugFlags;
import app.config.ApiHosts;
import app.mooc.util.text.StringChecks;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Holds only static String constants and static methods, and no instance state; every builder
 * returns a new String and nothing is cached between calls.
 */
public class ApiUrls {
    /**
     * Fixed full addresses like this one do not go through ApiHosts, so changing a base host
     * leaves them as they are.
     */
    public static final String ssoLoginUrl = "http://sso.school.example/sso/fycaslogin";
    /**
     * The single %s slot takes the fid value; the caller must format the string before using it.
     */
    public static final String schoolTypeUrl = "http://portal.school.example/schoolapi/stype?fid=%s";
    // Query part appended to a video progress report
    public static final String videoProgressParams = "?otherInfo=%s&playingTime=%s&duration=%d&akid=null&jobid=%s&clipTime=%s&clazzId=%s&objectId=%s&userid=%s&isdrag=%d&enc=%s&dtype=Video&view=json";
    /**
     * Both customer service addresses are complete strings without placeholders and are used as
     * they stand.
     */
    public static final String customerServiceUrl = "http://www2.53kf.com/webCompany.php?arg=COMPANY_ID&style=1";
    public static final String customerServiceAltUrl = "http://www15.53kf.com/webCompany.php?arg=SECOND_COMPANY_ID";
    /**
     * Built once, when ApiUrls is initialized, by joining ApiHosts.passportHost with the path. The
     * builder methods below join their host on each call, so if the host fields change at run time
     * only the methods follow the change. The three %s slots take schoolid, name and pwd, and
     * nothing here encodes them.
     */
    public static final String schoolLoginUrl = ApiHosts.passportHost + "api/login?schoolid=%s&name=%s&pwd=%s";
    /**
     * Ends in a slash, so a relative path can be appended to it directly without adding a
     * separator.
     */
    public static final String gasBaseUrl = ApiHosts.mainHost + "gas/";
    /**
     * One %s slot after the fixed path segment, which the caller fills before use.
     */
    public static final String userSpaceUrl = ApiHosts.mainHost + "u/28/%s";
    /**
     * Carries no query and no placeholders; any parameters for this call are not part of the
     * string.
     */
    public static final String addDiscussUrl = ApiHosts.mainHost + "bbsapi/addDiscuss";
    public static final String addClassDiscussReplyUrl = ApiHosts.mainHost + "bbsapi/addClassDiscussReply";
    /**
     * Three %s slots in order schoolid, discussid, userid; type=0 and view=json are fixed in the
     * text.
     */
    public static final String addBbsPraiseUrl = ApiHosts.mainHost
            + "bbsapi/addBBSPraise?schoolid=%s&discussid=%s&type=0&userid=%s&view=json";
    public static final String allCityUrl = ApiHosts.passportHost + "org/allcity";
    /**
     * Two %s slots, cityid then pid; letter and allowjoin are always sent with empty values.
     */
    public static final String schoolsByCityUrl = ApiHosts.passportHost + "org/froms?cityid=%s&letter=&allowjoin=&pid=%s";
    /**
     * Two %s slots, schoolid then enc, filled by the caller in that order.
     */
    public static final String schoolInfoUrl = ApiHosts.passportHost + "api/schoolinfo?schoolid=%s&enc=%s";
    public static final String phoneCourseUrl = ApiHosts.mainHost + "phone/course/%s.html";
    /**
     * The statisticsHost and moocHost variants of each stats address share the same path and query
     * and differ only in host. The per-user form takes courseId, classId, schoolid and userid in
     * that order.
     */
    public static final String userPhoneStatsUrl = ApiHosts.statisticsHost + "phone/getphonetj?courseId=%s&classId=%s&schoolid=%s&userid=%s";
    public static final String moocUserPhoneStatsUrl = ApiHosts.moocHost + "phone/getphonetj?courseId=%s&classId=%s&schoolid=%s&userid=%s";
    /**
     * Like the per-user form but without userid and on the getphonetjs path, so it takes three
     * slots: courseId, classId, schoolid.
     */
    public static final String classPhoneStatsUrl = ApiHosts.statisticsHost + "phone/getphonetjs?courseId=%s&classId=%s&schoolid=%s";
    public static final String moocClassPhoneStatsUrl = ApiHosts.moocHost + "phone/getphonetjs?courseId=%s&classId=%s&schoolid=%s";

    /**
     * Ends in a bare '?' with no parameters, so the caller appends its own query pairs; the other
     * builders that end this way follow the same pattern.
     */
    public static String classGroupSettingUrl() {
        return ApiHosts.moocHost + "teachingClassPhoneManage/phone/clsGroupSetting?";
    }

    /**
     * Five slots: four %s, then showSaveBtn as %d. String.format accepts only an integer type for
     * %d, so passing a String there throws IllegalFormatConversionException.
     */
    public static String taskSignUrl() {
        return ApiHosts.mobileLearnHost + "pptSign/gotasksign?courseId=%s&classId=%s&puid=%s&source=%s&showSaveBtn=%d";
    }

    /**
     * A single %s slot for mid; view=json is fixed.
     */
    public static String videoSubtitleUrl() {
        return ApiHosts.mainHost + "richvideo/subtitle?mid=%s&view=json";
    }

    public static String updateClassFiledUrl() {
        return ApiHosts.moocHost + "teachingClassPhoneManage/phone/updateClassFiled";
    }

    /**
     * Five %s slots in order activePrimaryId, chatId, general, classId, uid; sys, ls and appType
     * are fixed values in the text.
     */
    public static String preSignUrl() {
        return ApiHosts.mobileLearnHost
                + "pptSign/preSign?activePrimaryId=%s&sys=1&chatId=%s&general=%s&ls=1&appType=15&classId=%s&uid=%s";
    }

    public static String taskActiveListUrl() {
        return ApiHosts.mobileLearnHost + "ppt/activeAPI/taskactivelist?courseId=%s&classId=%s&uid=%s";
    }

    public static String quickVoteUrl() {
        return ApiHosts.mobileLearnHost + "widget/quickvote/goQVote?courseId=%s&classId=%s";
    }

    /**
     * Six %s slots in order id, userid, type, limit, offset, orderway; order=time, the fields list
     * and view=json are fixed.
     */
    public static String taskMessageListUrl() {
        return ApiHosts.moocHost
                + "gas/taskmsg?id=%s&userid=%s&type=%s&limit=%s&offset=%s&order=time&orderway=%s&fields=id,userid,taskrefid,classid,courseid,taskcreatetime,taskopentime,taskendtime,status,type,coursename,coursecover,title,dotaskurl,clientexam,finishstandard&view=json";
    }

    /**
     * Offset and limit sit inside the person.fields(...) expression, so the slot order is id,
     * offset, limit, and the expression's commas and parentheses are sent literally.
     */
    public static String clazzPersonListUrl() {
        return ApiHosts.moocHost
                + "gas/clazz?id=%s&fields=person.fields(userId,username,avatarurl).offset(%s).limit(%s)&isteachcourse=true&view=json";
    }

    /**
     * Six %s slots: clazzid, courseid, knowledgeid, cardid, userid, and then control, which comes
     * after the fixed view=json.
     */
    public static String knowledgeMargUrl() {
        return ApiHosts.mainHost
                + "knowledge/marg?clazzid=%s&courseid=%s&knowledgeid=%s&cardid=%s&userid=%s&view=json&control=%s";
    }

    /**
     * Two %s slots, userid then type; unfinish=true and the short fields list are fixed.
     */
    public static String unfinishedTaskMessageUrl() {
        return ApiHosts.moocHost + "gas/taskmsg?userid=%s&type=%s&view=json&unfinish=true&fields=id,taskcreatetime";
    }

    public static String updateClassStateUrl() {
        return ApiHosts.moocHost + "teachingClassManage/updateClassState?";
    }

    /**
     * Five %s slots in order node, userid, clazzid, courseid, personid.
     */
    public static String submitStudyUrl() {
        return ApiHosts.mainHost + "job/submitstudy?node=%s&userid=%s&clazzid=%s&courseid=%s&personid=%s&view=json";
    }

    public static String addZtChapterUrl() {
        return ApiHosts.moocHost + "phone/data/addztchapter";
    }

    /**
     * Same path and slot order as studentStatisticsUrl(courseId, classId), which formats it
     * directly instead of returning the template.
     */
    public static String studentStatisticsTemplateUrl() {
        return ApiHosts.moocHost + "phone/moocAnalysis/statistics-std?courseId=%s&classId=%s";
    }

    public static String addIosUnintUrl() {
        return ApiHosts.mobileLearnHost + "ppt/taskAPI/addIosUnint?";
    }

    // Path as in NoteSubjectApi.addNoteResource, on the same host as the other phone/data calls (inferred).
    public static String addNoteResourceUrl() {
        return ApiHosts.moocHost + "phone/data/addnoteresource";
    }

    public static String addLibResourceUrl() {
        return ApiHosts.moocHost + "phone/data/addlibresource";
    }

    /**
     * One %s slot for courseId, formatted by the caller.
     */
    public static String courseManageUrl() {
        return ApiHosts.moocHost + "teachingClassPhoneManage/phone/courseManage?courseId=%s";
    }

    public static String addIosUnintForStudentUrl() {
        return ApiHosts.mobileLearnHost + "ppt/taskAPI/addIosUnintForStu?";
    }

    public static String importZtChapterUrl() {
        return ApiHosts.moocHost + "phone/data/import-ztchapter-zt";
    }

    /**
     * The query lists classId before courseId, the reverse of studentStatisticsTemplateUrl, so
     * callers must pass the arguments in that order.
     */
    public static String teacherStatisticsUrl() {
        return ApiHosts.moocHost + "phone/moocAnalysis/statistics-tch?classId=%s&courseId=%s";
    }

    public static String classThemeInfoUrl() {
        return ApiHosts.mobileLearnHost + "classroomapi/classtheme/info?chatId=%s";
    }

    public static String groupMoveActiveUrl() {
        return ApiHosts.mobileLearnHost + "ppt/groupAPI/moveActive?";
    }

    public static String courseFactorsUrl() {
        return ApiHosts.moocHost + "phone/coursecontroller/factors";
    }

    public static String addTaskPlanUrl() {
        // Four %s slots and then a #INNER fragment. String.format leaves the fragment alone
        // because it holds no % sign, so it stays at the end of the formatted URL after the query.
        return ApiHosts.mobileLearnHost + "ppt/taskPlanAPI/addPlan?courseId=%s&classId=%s&puid=%s&source=%s#INNER";
    }

    public static String taskMoveActiveUrl() {
        return ApiHosts.mobileLearnHost + "ppt/taskAPI/moveActive?";
    }

    // path inferred (same host and API as taskMoveActiveUrl)
    public static String saveTaskTpUrl() {
        return ApiHosts.mobileLearnHost + "ppt/taskAPI/saveTp?";
    }

    // path inferred (same host and API as groupMoveActiveUrl)
    public static String saveGroupTpUrl() {
        return ApiHosts.mobileLearnHost + "ppt/groupAPI/saveTp?";
    }

    public static String createTeachingPlanPptUrl() {
        return ApiHosts.mobileLearnHost + "widget/teachingPlan/createPPT?";
    }

    /**
     * String.format with no arguments returns the joined text unchanged as long as it holds no %
     * conversion; a % in mobileLearnHost would make it throw instead.
     */
    public static String studentSaveRenwuUrl() {
        return String.format(ApiHosts.mobileLearnHost + "widget/apis/renwu/studentSaveRenwu?");
    }

    public static String createChapterPptUrl() {
        return ApiHosts.mobileLearnHost + "widget/teachingPlan/createChapterPPT";
    }

    /**
     * Six slots: five %s in order courseId, classId, source, puid, activePrimary, then showSaveBtn
     * as %d.
     */
    public static String createTaskAnswerUrl() {
        return ApiHosts.mobileLearnHost
                + "pptAnswer/createTaskAnswer?courseId=%s&classId=%s&source=%s&puid=%s&activePrimary=%s&showSaveBtn=%d";
    }

    public static String taskMoveActiveSortUrl() {
        return ApiHosts.mobileLearnHost + "ppt/taskAPI/moveActivesort?";
    }

    /**
     * Two %s slots, userid then id, with view=json fixed.
     */
    public static String updateMessageStatusUrl() {
        return ApiHosts.moocHost + "api/phone/updateOneMsgStatus?userid=%s&id=%s&view=json";
    }

    public static String sortChapterUrl() {
        return ApiHosts.moocHost + "phone/edit/sortchapter";
    }

    /**
     * Same factors path as courseFactorsUrl, but this one already carries a query with type=zt.
     */
    public static String ztCourseFactorsUrl() {
        return ApiHosts.moocHost + "phone/coursecontroller/factors?type=zt";
    }

    /**
     * No placeholders; status=bind and retainStatus=1 are fixed.
     */
    public static String bindLoginUrl() {
        return ApiHosts.passportHost + "v5/login?status=bind&retainStatus=1";
    }

    public static String groupMoveActiveSortUrl() {
        return ApiHosts.mobileLearnHost + "ppt/groupAPI/moveActivesort?";
    }

    /**
     * Three %s slots in order bsid, uid, clazzid.
     */
    public static String simpleActiveUrl() {
        return ApiHosts.mobileLearnHost + "ppt/activeAPI/getSimpleActive?bsid=%s&uid=%s&clazzid=%s";
    }

    /**
     * Six slots: courseId, classId, source, uid and activePrimaryId as %s, then showSaveBtn as %d.
     */
    public static String selectPersonUrl() {
        return ApiHosts.mobileLearnHost
                + "selectperson/goselectperson?courseId=%s&classId=%s&source=%s&uid=%s&activePrimaryId=%s&showSaveBtn=%d";
    }

    public static String groupMoveTpUrl() {
        return ApiHosts.mobileLearnHost + "ppt/groupAPI/movetp?";
    }

    /**
     * Only courseid is left open; unitId, robotId and referUrl are fixed. robotChatUrl uses the
     * same chat path with different fixed values.
     */
    public static String courseRobotChatUrl() {
        return ApiHosts.robotHost
                + "chat?unitId=25518&robotId=ROBOT_ID&referUrl=courses.school.example&courseid=%s";
    }

    public static String toCustomerUrl() {
        return ApiHosts.passportHost + "v5/toCustomer";
    }

    public static String taskMoveTpUrl() {
        return ApiHosts.mobileLearnHost + "ppt/taskAPI/movetp?";
    }

    /**
     * Four %s slots in order courseId, classId, source, puid; logId is always 0.
     */
    public static String createTaskDataUrl() {
        return ApiHosts.mobileLearnHost + "information/createTaskData?courseId=%s&classId=%s&source=%s&puid=%s&logId=0";
    }

    /**
     * Like studentSaveRenwuUrl, String.format is called without arguments and returns the joined
     * text as it is.
     */
    public static String courseBulletFormatUrl() {
        return String.format(ApiHosts.moocHost + "edit/coursebulletFormat");
    }

    public static String sortCoursewarePlansUrl() {
        return ApiHosts.mobileLearnHost + "widget/CWareDataController/sortCPlans";
    }

    /**
     * One %s slot for tpid.
     */
    public static String deletePlanTpUrl() {
        return ApiHosts.mobileLearnHost + "ppt/planAPI/deletetp?tpid=%s";
    }

    public static String thesisExistUrl() {
        return ApiHosts.mobileLearnHost + "thesisapi/exist?classId=%s";
    }

    public static String studentSubmitRenwuUrl() {
        return String.format(ApiHosts.mobileLearnHost + "widget/apis/renwu/studentSubmitRenwu?");
    }

    public static String deleteTeachingPlanUrl() {
        return ApiHosts.mobileLearnHost + "teachingPlanAPI/deletetp?id=%s";
    }

    /**
     * Ends with '?', so the caller supplies the whole query.
     */
    public static String renwuPublishSettingUrl() {
        return ApiHosts.mobileLearnHost + "widget/renwu/publishSetting?";
    }

    public static String deleteMessageUrl() {
        return ApiHosts.moocHost + "api/phone/deleteOneMsg?userid=%s&id=%s&view=json";
    }

    public static String activeLibraryPublishSettingUrl() {
        return ApiHosts.mobileLearnHost + "widget/renwu/activeLibraryPublishSetting?";
    }

    /**
     * Six %s slots in order courseId, classId, puid, type, activePriId, source.
     */
    public static String discussPageUrl() {
        return ApiHosts.mobileLearnHost + "newdiscuss/godiscuspage?courseId=%s&classId=%s&puid=%s&type=%s&activePriId=%s&source=%s";
    }

    public static String analysisScoreV2Url() {
        // Two %s slots followed by the #INNER fragment, which stays at the end after formatting.
        return ApiHosts.moocHost + "phone/moocAnalysis/analysisScoreV2?courseId=%s&classId=%s#INNER";
    }

    public static String taskStudentSubmitUrl() {
        return String.format(ApiHosts.mobileLearnHost + "task/stuSubmit?");
    }

    /**
     * Four slots; clazzname is a %s inserted without encoding, and checkClazzName is %d and needs
     * an integer argument.
     */
    public static String editClazzNameUrl() {
        return ApiHosts.moocHost + "clazz/editclazzname?courseid=%s&clazzid=%s&clazzname=%s&checkClazzName=%d";
    }

    public static String teacherProgressUrl() {
        return ApiHosts.moocHost + "phone/moocAnalysis/tch-progress?courseId=%s&classId=%s#INNER";
    }

    public static String updateNoticeUrl() {
        return ApiHosts.mobileLearnHost + "notice/updateNotice?uid=%s&nid=%s";
    }

    /**
     * One %s slot for courseId on the tocatelog path.
     */
    public static String catalogUrl() {
        return ApiHosts.moocHost + "tocatelog?courseId=%s";
    }

    public static String analysisScoreNewUrl() {
        return ApiHosts.moocHost + "phone/moocAnalysis/analysisScore_new?courseId=%s&classId=%s#INNER";
    }

    public static String uploadFileUrl() {
        return ApiHosts.moocHost + "phone/uploadfile";
    }

    public static String jumpTeachingPlanUrl() {
        return ApiHosts.mobileLearnHost + "teachingPlanAPI/jumptp?courseId=%s&uid=%s&fid=%s&tpid=%s";
    }

    /**
     * Uses studyHost rather than moocHost; three %s slots (courseid, clazzid, cpi), ut=t fixed,
     * and the #INNER fragment at the end.
     */
    public static String mobileIndexUrl() {
        return ApiHosts.studyHost + "mobile/index?courseid=%s&clazzid=%s&cpi=%s&ut=t#INNER";
    }

    /**
     * Only classId is variable; qtype is fixed to work,exam.
     */
    public static String taskStatusUrl() {
        return ApiHosts.moocHost + "api/task-status?classId=%s&qtype=work,exam&view=json";
    }

    public static String visitStatisticUrl() {
        return ApiHosts.moocHost + "phone/moocAnalysis/visitStatistic_new?courseId=%s&classId=%s#INNER";
    }

    public static String examPassFinishStandardUrl() {
        return ApiHosts.moocHost + "exam/test/isPassFinishStandard?examid=%s&courseid=%s&classid=%s&view=json";
    }

    public static String thirdAqUrl() {
        return ApiHosts.moocHost + "third/aq?courseid=%s&isphone=true";
    }

    /**
     * Three %s slots in order bsid, isbegins, tpid.
     */
    public static String setBeginsStatusUrl() {
        return ApiHosts.mobileLearnHost + "ppt/beginsAPI/setStatus?bsid=%s&isbegins=%s&tpid=%s";
    }

    public static String examListUrl() {
        return ApiHosts.moocHost + "phone/moocAnalysis/examList?courseId=%s&classId=%s";
    }

    /**
     * Takes courseId before classId, but the query lists classId first, so the format call passes
     * them swapped. innerGroupId is boxed to Long and page, pageSize and getAllStudent to Integer
     * for the %d slots. Example: classPersonUrl("c1", "k9", 0, 1, 20, 0, "x") gives
     * ...getclassperson?classId=k9&courseId=c1&innerGroupId=0&page=1&pageSize=20&getAllStudent=0&lastClazzPersonId=x.
     * A null lastClazzPersonId is printed as the text null.
     */
    public static String classPersonUrl(String courseId, String classId, long innerGroupId, int page, int pageSize,
            int getAllStudent, String lastClazzPersonId) {
        return String.format(ApiHosts.moocHost
                + "teachingClassPhoneManage/phone/getclassperson?classId=%s&courseId=%s&innerGroupId=%d&page=%d&pageSize=%d&getAllStudent=%d&lastClazzPersonId=%s",
                classId, courseId, Long.valueOf(innerGroupId), Integer.valueOf(page), Integer.valueOf(pageSize),
                Integer.valueOf(getAllStudent), lastClazzPersonId);
    }

    /**
     * Uses workHost; six %s slots in order workid, schoolid, knowledgeid, courseid, curschoolid,
     * userid, with needRedirect fixed to true.
     */
    public static String workSpecialUrl() {
        return ApiHosts.workHost
                + "android/mworkspecial?workid=%s&schoolid=%s&needRedirect=true&knowledgeid=%s&courseid=%s&curschoolid=%s&userid=%s";
    }

    /**
     * Two %s slots, courseId then classId.
     */
    public static String workListUrl() {
        return ApiHosts.moocHost + "phone/moocAnalysis/workList?courseId=%s&classId=%s";
    }

    /**
     * Makes the same courseId/classId swap as classPersonUrl. require goes in as given, whereas
     * studentClassDetailByHistoryUrl URL-encodes it first.
     */
    public static String classDetailByHistoryUrl(String courseId, String classId, String require, long innerGroupId,
            int page, int pageSize, int getAllStudent) {
        return String.format(ApiHosts.moocHost
                + "teachingClassPhoneManage/phone/fetchClsDetailByHistory_client?classId=%s&courseId=%s&innerGroupId=%d&require=%s&page=%d&pageSize=%d&getAllStudent=%d",
                classId, courseId, Long.valueOf(innerGroupId), require, Integer.valueOf(page),
                Integer.valueOf(pageSize), Integer.valueOf(getAllStudent));
    }

    /**
     * No placeholders; t and v are fixed values.
     */
    public static String passwordForAppUrl() {
        return ApiHosts.passportHost + "pwd/getpwdforapp?t=1&v=9";
    }

    /**
     * Three %s slots: courseid, clazzid, userid.
     */
    public static String clazzPersonInfoUrl() {
        return ApiHosts.moocHost + "gas/clazzperson?courseid=%s&clazzid=%s&userid=%s&view=json&fields=clazzid,clazzname";
    }

    /**
     * classId comes first in the query even though the method takes courseId first; ut is passed
     * through as given.
     */
    public static String classDetailClientUrl(String courseId, String classId, String ut) {
        return String.format(ApiHosts.moocHost
                + "teachingClassPhoneManage/phone/fetchClsDetail_client?classId=%s&courseId=%s&ut=%s", classId,
                courseId, ut);
    }

    /**
     * Six %s slots in order courseid, clazzid, knowledgeid, jobid, page, pageSize.
     */
    public static String jobFinishedListUrl() {
        return ApiHosts.moocHost
                + "api/phone/jobfinishedList?courseid=%s&clazzid=%s&knowledgeid=%s&jobid=%s&page=%s&pageSize=%s&view=json";
    }

    public static String phoneTimeListUrl() {
        return ApiHosts.mobileLearnHost + "phoneactivehistory/phonetimelist?courseId=%s&classId=%s";
    }

    /**
     * Formats right away with id and then userid. The long fields expression, including the nested
     * clazz.fields(...).rankid(2) and coursesetting.fields(...), is sent literally without
     * encoding.
     */
    public static String courseInfoUrl(String courseId, String userId) {
        return String.format(ApiHosts.moocHost
                + "gas/course?id=%s&userid=%s&fields=role,bbsid,bulletformat,teacherfactor,objectid,id,infocontent,name,mappingcourseid,classscore,imageurl,isfiled,createrid,clazz.fields(id,name,chatid,bbsid,studentcount,invitecode).rankid(2),coursesetting.fields(id,courseid,hiddencoursecover)&isteachcourse=true&view=json",
                courseId, userId);
    }

    /**
     * Same slot layout as createTaskAnswerUrl on the pptPingFen path: five %s, then showSaveBtn as
     * %d.
     */
    public static String createTaskGradeUrl() {
        return ApiHosts.mobileLearnHost
                + "pptPingFen/createTaskGrade?courseId=%s&classId=%s&source=%s&puid=%s&activePrimary=%s&showSaveBtn=%d";
    }

    /**
     * Three %s slots: courseId, classId, cpi.
     */
    public static String wrongCollectionTypeUrl() {
        return ApiHosts.moocHost + "wrong-collection/type?courseId=%s&classId=%s&cpi=%s";
    }

    /**
     * Uses the same factors path as courseFactorsUrl, with type=exportZT fixed and appCourseId
     * filled from the argument.
     */
    public static String exportZtFactorsUrl(String appCourseId) {
        return String.format(ApiHosts.moocHost + "phone/coursecontroller/factors?type=exportZT&appCourseId=%s",
                appCourseId);
    }

    public static String taskSetStatusUrl() {
        return ApiHosts.mobileLearnHost + "ppt/taskAPI/setstatus?";
    }

    /**
     * One %s slot for clazzid.
     */
    public static String studentArchiveUrl() {
        return ApiHosts.moocHost + "visit/doarchive/student?clazzid=%s";
    }

    /**
     * Only id is variable; the fields list, including the nested course.fields(...), is fixed
     * text.
     */
    public static String clazzInfoUrl(String clazzId) {
        return String.format(ApiHosts.moocHost
                + "gas/clazz?id=%s&fields=id,bbsid,classscore,isstart,chatid,name,state,isfiled,course.fields(id,name,imageurl,teacherfactor)&view=json",
                clazzId);
    }

    public static String groupGradeUrl() {
        return ApiHosts.mobileLearnHost + "pptPingFen/groupGrade?courseId=%s&activePrimaryId=%s&source=%s";
    }

    public static String loginV6Url() {
        return ApiHosts.passportHost + "v6/login";
    }

    /**
     * Uses versionHost and formats uid and version directly; view=json is fixed.
     */
    public static String monitorVersionUrl(String uid, String version) {
        return String.format(ApiHosts.versionHost + "api/monitor-version?uid=%s&version=%s&view=json", uid, version);
    }

    public static String groupTaskStatusUrl() {
        // Three %s slots in order groupId, uid, tuid.
        return ApiHosts.mobileLearnHost + "ppt/groupAPI/getTaskStatus?groupId=%s&uid=%s&tuid=%s";
    }

    public static String studentSettingUrl() {
        return ApiHosts.moocHost + "teachingClassPhoneManage/phone/stu-setting-tch?courseId=%s";
    }

    /**
     * Built by string concatenation rather than String.format, so a null argument is written as
     * the text null. For example, courseRoleUrl("12", null) ends in courseId=12&userId=null.
     * Neither value is encoded.
     */
    public static String courseRoleUrl(String courseId, String userId) {
        return ApiHosts.moocHost + "courseapi/courseRole?courseId=" + courseId + "&userId=" + userId;
    }

    /**
     * Two %s slots, aid then status.
     */
    public static String groupSetDelUrl() {
        return ApiHosts.mobileLearnHost + "ppt/groupAPI/setdel?aid=%s&status=%s";
    }

    // Path inferred from taskSetStatusUrl / groupSetDelUrl (the group API mirrors the task API).
    public static String groupSetStatusUrl() {
        return ApiHosts.mobileLearnHost + "ppt/groupAPI/setstatus?";
    }

    public static String registerUrl() {
        return ApiHosts.passportHost + "v9/register?toIndex=true";
    }

    /**
     * One student's page in the class; path inferred from the class student calls beside it.
     */
    public static String classStudentUrl(String classId, String uid) {
        return String.format(ApiHosts.moocHost + "teachingClassPhoneManage/phone/classStudent?classId=%s&uid=%s",
                classId, uid);
    }

    /**
     * Takes courseId first, but the query puts classId first, so the format call swaps them.
     */
    public static String classStudentListUrl(String courseId, String classId) {
        return String.format(ApiHosts.moocHost + "teachingClassPhoneManage/phone/fetchClassStuList?classId=%s&courseId=%s",
                classId, courseId);
    }

    /**
     * Six %s slots in order groupId, uid, status, type, pstart, pconut.
     */
    public static String groupListUrl() {
        return ApiHosts.mobileLearnHost + "ppt/groupAPI/getList?groupId=%s&uid=%s&status=%s&type=%s&pstart=%s&pconut=%s";
    }

    /**
     * Only courseid is open; unitId, robotId and referUrl are fixed, with values different from
     * courseRobotChatUrl.
     */
    public static String robotChatUrl() {
        return ApiHosts.robotHost + "chat?unitId=40080&robotId=ROBOT_ID&referUrl=app&courseid=%s";
    }

    /**
     * Uses versionHost; only uid is variable.
     */
    public static String mobileVersionUrl(String uid) {
        return String.format(ApiHosts.versionHost + "api/mobile-version?uid=%s&view=json", uid);
    }

    /**
     * Three %s slots (circleId, uid, tid), and appType is fixed to 17.
     */
    public static String circlePreAddQuestionUrl() {
        return ApiHosts.mobileLearnHost + "pptTestPaper/preAddQuestion?circleId=%s&uid=%s&tid=%s&appType=17";
    }

    public static String planListUrl() {
        return ApiHosts.mobileLearnHost + "ppt/planAPI/list?uid=%s&courseId=%s";
    }

    public static String cookiesUrl(String fid) {
        // When fid is empty the bare address is returned, so no empty fid= parameter is sent.
        // Otherwise fid is the only query parameter. Neither form uses ApiHosts.
        if (StringUtil.isEmpty(fid)) {
            return "https://accounts.school.example/api/cookies";
        }
        return String.format("https://accounts.school.example/api/cookies?fid=%s", fid);
    }

    public static String newSignUrl() {
        // Four %s slots in order circleId, uid, tid, appType.
        return ApiHosts.mobileLearnHost + "newsign/gotasksign?circleId=%s&uid=%s&tid=%s&appType=%s";
    }

    public static String teachingPlanListUrl() {
        return ApiHosts.mobileLearnHost + "teachingPlanAPI/list?uid=%s&courseId=%s";
    }

    /**
     * One %s slot for courseId; onlyOneCls=true and ut=t are fixed.
     */
    public static String addClassUrl() {
        return ApiHosts.moocHost + "teachingClassPhoneManage/phone/gotoAddCls?courseId=%s&onlyOneCls=true&ut=t";
    }

    /**
     * String.format without arguments returns the joined text; the trailing '?' leaves the query
     * to the caller.
     */
    public static String deleteDataUrl() {
        return String.format(ApiHosts.moocHost + "phone/data/delete?");
    }

    /**
     * Formats classId and then uid straight into the integral detail query.
     */
    public static String integralDetailUrl(String classId, String uid) {
        return String.format(ApiHosts.mobileLearnHost + "integral/getIntegraldetail?classId=%s&uid=%s", classId, uid);
    }

    public static String groupAnswerUrl() {
        return ApiHosts.mobileLearnHost + "pptAnswer/groupAnswer?courseId=%s&source=%s";
    }

    public static String editCourseInfoUrl() {
        return ApiHosts.moocHost + "phone/coursecontroller/editcourseinfo?courseId=%s";
    }

    public static String saveTeachingPlanUrl() {
        // Four %s slots in order uid, courseId, mastSort, fid.
        return ApiHosts.mobileLearnHost + "teachingPlanAPI/savetp?uid=%s&courseId=%s&mastSort=%s&fid=%s";
    }

    public static String createWorkUrl() {
        return ApiHosts.moocHost + "work/phone/toCreateWork?GroupId=%s";
    }

    public static String courseIndexUrl() {
        return ApiHosts.moocHost + "phone/courseindex?courseid=%s";
    }

    public static String feedbackUrl() {
        return ApiHosts.mainHost + "erya/feedback";
    }

    public static String simulateLoginUrl() {
        // Six %s slots on statisticsHost, in order courseId, classId, schoolId, userId, ut, enc.
        return ApiHosts.statisticsHost + "android/simulateLogin?courseId=%s&classId=%s&schoolId=%s&userId=%s&ut=%s&enc=%s";
    }

    public static String loginIndexUrl() {
        // One %s slot for courseId; type and app are fixed.
        return ApiHosts.mobileLearnHost + "login/index?type=1&app=4&courseId=%s";
    }

    public static String setCurrentStatusUrl() {
        // Three %s slots in order aid, oid, cstatus.
        return ApiHosts.mobileLearnHost + "ppt/activeAPI/setcurrentstatus?aid=%s&oid=%s&cstatus=%s";
    }

    public static String workLibraryListUrl() {
        // Three %s slots in order courseId, cpi, teachPlan.
        return ApiHosts.moocHost + "work/phone/workLib-list?courseId=%s&cpi=%s&teachPlan=%s";
    }

    public static String teacherDataUrl() {
        return ApiHosts.moocHost + "phone/data?courseId=%s&ut=t";
    }

    public static String dataSortUrl(String dataId, String unitId) {
        // Unit data is served by the unit host; without a unit id the mooc host is used
        String host = ApiHosts.unitHost;
        // Resetting unitId to an empty string means the moocHost form always ends in a bare
        // unitId=, whatever empty value was passed in.
        if (StringChecks.isEmpty(unitId)) {
            host = ApiHosts.moocHost;
            unitId = "";
        }
        // Example: dataSortUrl("d1", "u5") gives unitHost +
        // phone/data/dataSort?dataId=d1&unitId=u5, while an empty unitId gives moocHost +
        // phone/data/dataSort?dataId=d1&unitId=.
        return String.format(host + "phone/data/dataSort?dataId=%s&unitId=%s", dataId, unitId);
    }

    public static String isUpCourseUrl() {
        // Two %s slots, tpid then chartId.
        return ApiHosts.mobileLearnHost + "ppt/beginsAPI/isupCrouse?tpid=%s&chartId=%s";
    }

    public static String teacherExamUrl() {
        return ApiHosts.moocHost + "exam/phone/exam-tch?courseId=%s";
    }

    public static String publishSettingUrl() {
        // Two %s slots, courseId then chapterId; edit=true is fixed. chapterPublishSettingUrl adds
        // an isChapter flag to the same path.
        return ApiHosts.moocHost + "course/phone/node/publish-setting?courseId=%s&chapterId=%s&edit=true";
    }

    public static String analysisJobByNodeUrl() {
        // Three %s slots in order courseId, classId, chapterId.
        return ApiHosts.moocHost + "phone/moocAnalysis/analysisJobByNode?courseId=%s&classId=%s&chapterId=%s";
    }

    public static String forwardDataUrl() {
        return String.format(ApiHosts.moocHost + "phone/data/forwardData?");
    }

    public static String activeListUrl() {
        // Takes bsid only. The two-argument activeListUrl overload further down builds a different
        // page/active path and formats it itself.
        return ApiHosts.mobileLearnHost + "ppt/activeAPI/getActiveList?bsid=%s";
    }

    public static String addZjPageUrl() {
        // Four %s slots in order courseId, classId, puid, source.
        return ApiHosts.mobileLearnHost + "zj/goAddZjPage?courseId=%s&classId=%s&puid=%s&source=%s";
    }

    public static String workPublishListUrl() {
        return ApiHosts.moocHost + "work/phone/publish-list?courseId=%s";
    }

    public static String userCountUrl() {
        // Two %s slots, bsid then uid.
        return ApiHosts.mobileLearnHost + "ppt/beginsAPI/getUsercount?bsid=%s&uid=%s";
    }

    public static String savePhoneUrl() {
        return ApiHosts.mainHost + "erya/savephone";
    }

    public static String teachSettingUrl() {
        return ApiHosts.moocHost + "teachingClassPhoneManage/phone/teach-setting-tch?courseId=%s&ut=t";
    }

    public static String updateRetireUrl() {
        return ApiHosts.moocHost + "teachingClassManage/updateRetire?";
    }

    public static String classroomActiveListUrl() {
        // Four %s slots in order chatId, uid, courseId, classId.
        return ApiHosts.mobileLearnHost + "classroomapi/active/list?chatId=%s&uid=%s&courseId=%s&classId=%s";
    }

    public static String thesisHistoryListUrl() {
        // Four %s slots in order courseId, classId, uid, tid.
        return ApiHosts.mobileLearnHost + "thesis/history/list?courseId=%s&classId=%s&uid=%s&tid=%s";
    }

    public static String updateGroupUrl() {
        return ApiHosts.moocHost + "teachingClassPhoneManage/phone/updateGroup?";
    }

    public static String classroomAllActivesUrl() {
        // Three %s slots in order classroomId, tuid, chatId.
        return ApiHosts.mobileLearnHost + "classroomModel/allActives?classroomId=%s&tuid=%s&chatId=%s";
    }

    public static String updateCustomPointsUrl() {
        return ApiHosts.moocHost + "teachingClassPhoneManage/phone/updateCustomPoints?";
    }

    public static String mirrorCourseStatisticUrl() {
        // Two %s slots and then the #INNER fragment, which stays at the end of the formatted URL.
        return ApiHosts.moocHost + "phone/mirror_course_statistic?courseId=%s&classId=%s#INNER";
    }

    public static String workLibraryUrl() {
        // Five %s slots in order courseId, classId, uid, source, with appType=15 fixed between uid
        // and source, so source is the last slot.
        return ApiHosts.mobileLearnHost + "pptTest/workLibrary?courseId=%s&classId=%s&uid=%s&appType=15&source=%s";
    }

    public static String createInnerGroupUrl() {
        return ApiHosts.moocHost + "teachingClassPhoneManage/phone/createClsInnerGroup?";
    }

    public static String screenSwitchStatusUrl() {
        // Uses screenHost and ends with '?', so the caller appends the query.
        return ApiHosts.screenHost + "apis/toScreen/toScreenSwitchStatus?";
    }

    public static String thesisTeacherStartUrl() {
        // Five %s slots in order courseId, classId, source, puid, activePrimaryId.
        return ApiHosts.mobileLearnHost + "taskthesis/teacher/start?courseId=%s&classId=%s&source=%s&puid=%s&activePrimaryId=%s";
    }

    public static String deleteStudentUrl() {
        return ApiHosts.moocHost + "teachingClassPhoneManage/phone/deleteStu?";
    }

    public static String taskSetDelUrl() {
        // Two %s slots, aid then status, matching groupSetDelUrl on the task API.
        return ApiHosts.mobileLearnHost + "ppt/taskAPI/setdel?aid=%s&status=%s";
    }

    public static String jobUnfinishedListUrl() {
        // Same six slots as jobFinishedListUrl, on the jobunfinishedList path.
        return ApiHosts.moocHost
                + "api/phone/jobunfinishedList?courseid=%s&clazzid=%s&knowledgeid=%s&jobid=%s&page=%s&pageSize=%s&view=json";
    }

    public static String dismissInnerGroupUrl() {
        return ApiHosts.moocHost + "teachingClassPhoneManage/phone/disMissClsInnerGroup?";
    }

    public static String preAddQuestionUrl() {
        // Seven slots: courseId, classId, uid, tid, then source after the fixed appType=15, and
        // finally showSaveBtn as %d.
        return ApiHosts.mobileLearnHost
                + "pptTestPaper/preAddQuestion?courseId=%s&classId=%s&uid=%s&tid=%s&appType=15&source=%s&showSaveBtn=%d";
    }

    public static String unitWorkPublishListUrl() {
        // Two %s slots, courseId then unitid, on the same path as workPublishListUrl.
        return ApiHosts.moocHost + "work/phone/publish-list?courseId=%s&unitid=%s";
    }

    public static String classPersonByScoreUrl(String courseId, String classId, long innerGroupId, int page,
            int pageSize, String lastClazzPersonId, int order) {
        // Makes the same courseId/classId swap as classPersonUrl. Here lastClazzPersonId comes
        // before order, while studentClassPersonByScoreUrl puts order first; each call passes its
        // arguments to match its own template.
        return String.format(ApiHosts.moocHost
                + "teachingClassPhoneManage/phone/getclassperson_orderactiveScore?classId=%s&courseId=%s&innerGroupId=%d&page=%d&pageSize=%d&lastClazzPersonId=%s&order=%d",
                classId, courseId, Long.valueOf(innerGroupId), Integer.valueOf(page), Integer.valueOf(pageSize),
                lastClazzPersonId, Integer.valueOf(order));
    }

    public static String inviteCodeUrl(String classId, int type) {
        // type is boxed to Integer for the %d slot; classId is the only string.
        return String.format(ApiHosts.moocHost + "teachingClassPhoneManage/phone/intoClassInvitecode?classId=%s&type=%d",
                classId, Integer.valueOf(type));
    }

    public static String classDetailUrl(String classId, String courseId) {
        // Takes classId first, matching the query order; ut is fixed to t.
        return String.format(ApiHosts.moocHost
                + "teachingClassPhoneManage/phone/fetchClsDetail?classId=%s&courseId=%s&ut=t", classId, courseId);
    }

    public static String makeFolderUrl(String courseId, String dataName, String courseName, String rootId,
            String isOpen) {
        // All five values go in unencoded, so a name holding & or spaces reaches the query as it
        // is; dataType and source are fixed.
        return String.format(ApiHosts.moocHost
                + "phone/data/mkdir?courseId=%s&dataName=%s&courseName=%s&rootId=%s&dataType=afolder&source=1&isOpen=%s",
                courseId, dataName, courseName, rootId, isOpen);
    }

    public static String groupDeleteTpUrl() {
        return ApiHosts.mobileLearnHost + "ppt/groupAPI/deltp?";
    }

    public static String studentStatisticsUrl(String courseId, String classId) {
        // Formats the path of studentStatisticsTemplateUrl directly with courseId and then
        // classId.
        return String.format(ApiHosts.moocHost + "phone/moocAnalysis/statistics-std?courseId=%s&classId=%s", courseId,
                classId);
    }

    public static String classSettingUrl() {
        // Two %s slots, courseId then classId; ut=t and editClsName=true are fixed.
        return ApiHosts.moocHost
                + "teachingClassPhoneManage/phone/toClsSetting?courseId=%s&classId=%s&ut=t&editClsName=true";
    }

    public static String groupUpdateTpUrl() {
        return ApiHosts.mobileLearnHost + "ppt/groupAPI/updatetp?";
    }

    public static String taskUpdateTpUrl() {
        return ApiHosts.mobileLearnHost + "ppt/taskAPI/updatetp?";
    }

    public static String studentDataUrl(String courseId, String classId) {
        // Formats courseId and classId right away, with ut fixed to s.
        return String.format(ApiHosts.moocHost + "phone/data?courseId=%s&classId=%s&&ut=s", courseId, classId);
    }

    public static String courseDetailsStudentUrl(String courseId, String classId) {
        return String.format(ApiHosts.moocHost + "phone/moocAnalysis/coursedetails-std-client?courseId=%s&classId=%s",
                courseId, classId);
    }

    public static String allFolderUrl(String courseId) {
        // One value, courseId, formatted directly.
        return String.format(ApiHosts.moocHost + "phone/data/allFolder?courseId=%s", courseId);
    }

    public static String liveStatusUrl(String streamName, String vdoid) {
        // Fixed streaming host rather than ApiHosts; streamName and vdoid are formatted in that
        // order.
        return String.format("https://stream.school.example/liveAPI/getlivestatus?streamName=%s&vdoid=%s", streamName,
                vdoid);
    }

    public static String permissionSettingsJsonUrl(String courseId, String teacherId) {
        // Same path as permissionSettingsUrl, plus view=json.
        return String.format(ApiHosts.moocHost
                + "teachingClassPhoneManage/phone/courseManage-permissionSettings?courseId=%s&teacherId=%s&view=json",
                courseId, teacherId);
    }

    public static String permissionSettingsUrl(String courseId, String teacherId) {
        return String.format(ApiHosts.moocHost
                + "teachingClassPhoneManage/phone/courseManage-permissionSettings?courseId=%s&teacherId=%s", courseId,
                teacherId);
    }

    public static String createChapterUrl(String courseId, String knowledgeId) {
        // layer is fixed to 1 and specialType to newMag; only courseId and knowledgeId vary.
        return String.format(ApiHosts.moocHost + "createnewchapter?specialType=newMag&courseId=%s&layer=1&knowledgeId=%s",
                courseId, knowledgeId);
    }

    public static String newPublishSettingUrl(String courseId, String classId) {
        // Formats courseId and classId on mobileLearnHost.
        return String.format(ApiHosts.mobileLearnHost + "widget/renwu/newPublishSetting?courseId=%s&classId=%s", courseId,
                classId);
    }

    public static String changeScoreUrl(String classId, String fid, String tid, String uid, String score) {
        // Uses activeApiHost; all five values are Strings, so score is sent exactly as the caller
        // wrote it.
        return String.format(ApiHosts.activeApiHost
                + "apis/active/courseintegral/changeScore?classid=%s&fid=%s&tid=%s&uid=%s&score=%s", classId, fid, tid,
                uid, score);
    }

    public static String studyInfoUrl(String classId, String courseId, String uid, String ut, String cpi) {
        // Five values in order classId, courseId, uid, ut, cpi, all inserted as given.
        return String.format(ApiHosts.mobileLearnHost
                + "widget/userStudyInfo/studyInfo?classId=%s&courseId=%s&uid=%s&ut=%s&cpi=%s",
                classId, courseId, uid, ut, cpi);
    }

    public static String teacherActiveListUrl(String courseId, String classId, String uid, String mcode,
            String status) {
        // Five values in order courseId, classId, uid, mcode, status.
        return String.format(ApiHosts.mobileLearnHost
                + "ppt/taskAPI/getTeacherActiveListV2?courseId=%s&classId=%s&uid=%s&mcode=%s&status=%s", courseId,
                classId, uid, mcode, status);
    }

    public static String taskSaveTpUrl() {
        return ApiHosts.mobileLearnHost + "ppt/taskAPI/savetp?";
    }

    public static String jobUrl(String jobId, String knowledgeId, String courseId, String clazzId, String jtoken) {
        // Five values in order jobid, knowledgeid, courseid, clazzid, jtoken; jtoken is inserted
        // as given.
        return String.format(ApiHosts.moocHost + "ananas/job?jobid=%s&knowledgeid=%s&courseid=%s&clazzid=%s&jtoken=%s",
                jobId, knowledgeId, courseId, clazzId, jtoken);
    }

    public static String taskDeleteTpUrl() {
        return ApiHosts.mobileLearnHost + "ppt/taskAPI/deltp?";
    }

    public static String mobileStudyUrl(String courseId, String clazzId, String cpi) {
        // Uses studyHost, like mobileIndexUrl, but formats courseid, clazzid and cpi immediately.
        return String.format(ApiHosts.studyHost + "mobile/study?courseid=%s&clazzid=%s&cpi=%s", courseId, clazzId, cpi);
    }

    public static String asyncActiveLibDataUrl(String courseId, String uid, String classId) {
        // Three values in order courseId, uid, classId; activeLibraryCountUrl uses the same order.
        return String.format(ApiHosts.mobileLearnHost + "ppt/taskAPI/asyncActiveLibdata?courseId=%s&uid=%s&classId=%s",
                courseId, uid, classId);
    }

    public static String activeLibraryCountUrl(String courseId, String uid, String classId) {
        return String.format(ApiHosts.mobileLearnHost + "ppt/taskAPI/getActiveLibraryCount?courseId=%s&uid=%s&classId=%s",
                courseId, uid, classId);
    }

    public static String deleteUnitDataUrl(String courseId, String dataId, String unitId) {
        // Chooses the host and blanks unitId the same way dataSortUrl does. The query then lists
        // dataId before courseId, even though the method takes courseId first.
        String host = ApiHosts.unitHost;
        if (StringChecks.isEmpty(unitId)) {
            host = ApiHosts.moocHost;
            unitId = "";
        }
        return String.format(host + "phone/data/delete?dataId=%s&courseId=%s&unitId=%s", dataId, courseId, unitId);
    }

    public static String publishChapterUrl(String courseId, String clazzId, String chapterId) {
        // Three values in order courseId, clazzid, chapterId.
        return String.format(ApiHosts.moocHost + "course/phone/node/publish?courseId=%s&clazzid=%s&chapterId=%s",
                courseId, clazzId, chapterId);
    }

    public static String activeDataUrl(String activeId) {
        // Fixed classroom host instead of ApiHosts; only activeId is variable.
        return String.format("https://classroom.school.example/ppt/taskAPI/getActiveDataV2?activeId=%s", activeId);
    }

    public static String jumpPlanUrl() {
        // Four %s slots in order uid, courseId, tpid, fid.
        return ApiHosts.mobileLearnHost + "ppt/planAPI/jumptp?uid=%s&courseId=%s&tpid=%s&fid=%s";
    }

    public static String setLogUrl(String uid, String courseId, String classId, String chapterId, String personId,
            String encode) {
        // Four forms result. chapterId is tested only against null, so an empty chapterId still
        // adds chapterId= to the query; personId is left out whenever StringUtil.isEmpty reports
        // it empty. Example: chapterId null with personId "p7" takes the last branch and gives
        // ...classId=...&encode=...&personid=p7&view=json.
        if (chapterId != null) {
            if (StringUtil.isEmpty(personId)) {
                return String.format(ApiHosts.logHost
                        + "log/setlog?uid=%s&courseId=%s&classId=%s&chapterId=%s&encode=%s&view=json", uid, courseId,
                        classId, chapterId, encode);
            }
            // In every form that carries personid, it comes after encode and before view=json.
            return String.format(ApiHosts.logHost
                    + "log/setlog?uid=%s&courseId=%s&classId=%s&chapterId=%s&encode=%s&personid=%s&view=json", uid,
                    courseId, classId, chapterId, encode, personId);
        }
        if (StringUtil.isEmpty(personId)) {
            return String.format(ApiHosts.logHost + "log/setlog?uid=%s&courseId=%s&classId=%s&encode=%s&view=json", uid,
                    courseId, classId, encode);
        }
        return String.format(ApiHosts.logHost + "log/setlog?uid=%s&courseId=%s&classId=%s&encode=%s&personid=%s&view=json",
                uid, courseId, classId, encode, personId);
    }

    /**
     * The setLogUrl request on debugHost, used while ApiDebugFlags.debugEnabled is set.
     */
    public static String setLogBackupUrl(String uid, String courseId, String classId, String chapterId,
            String personId, String encode) {
        // Every setLogUrl branch starts with ApiHosts.logHost, so cutting off that many characters
        // leaves the text from log/setlog onward, which is then put after debugHost. Example: if
        // logHost were "h/", the text "h/log/setlog?uid=1..." would become debugHost +
        // "log/setlog?uid=1...".
        return ApiHosts.debugHost + setLogUrl(uid, courseId, classId, chapterId, personId, encode)
                .substring(ApiHosts.logHost.length());
    }

    public static String setStudyLogUrl(String uid, String courseId, String classId, String chapterId,
            String personId, String encode) {
        // Produces the same four forms as setLogUrl on logHost, with the same null test on
        // chapterId and the same emptiness test on personId.
        if (chapterId != null) {
            if (StringUtil.isEmpty(personId)) {
                return String.format(ApiHosts.logHost
                        + "log/setlog?uid=%s&courseId=%s&classId=%s&chapterId=%s&encode=%s&view=json", uid, courseId,
                        classId, chapterId, encode);
            }
            return String.format(ApiHosts.logHost
                    + "log/setlog?uid=%s&courseId=%s&classId=%s&chapterId=%s&encode=%s&personid=%s&view=json", uid,
                    courseId, classId, chapterId, encode, personId);
        }
        if (StringUtil.isEmpty(personId)) {
            return String.format(ApiHosts.logHost + "log/setlog?uid=%s&courseId=%s&classId=%s&encode=%s&view=json", uid,
                    courseId, classId, encode);
        }
        return String.format(ApiHosts.logHost + "log/setlog?uid=%s&courseId=%s&classId=%s&encode=%s&personid=%s&view=json",
                uid, courseId, classId, encode, personId);
    }

    public static String renameChapterUrl(String courseId, String chapterId, String chapterName, String courseName) {
        // Four values inserted unencoded, in order courseId, chapterId, chapterName, coursename.
        return String.format(ApiHosts.moocHost
                + "course/phone/chapterrename?courseId=%s&chapterId=%s&chapterName=%s&coursename=%s", courseId,
                chapterId, chapterName, courseName);
    }

    public static String renwuGroupAnswerUrl(String groupId) {
        // Formats groupId into the renwu groupAnswer path.
        return String.format(ApiHosts.mobileLearnHost + "widget/apis/renwu/groupAnswer?groupId=%s", groupId);
    }

    public static String inviteCodeStatusUrl(String courseId, String uid) {
        // Fixed invite host rather than ApiHosts; courseId then uid.
        return String.format("https://invite.school.example/apis/connectInviteCode/getInviteCodeStatus?courseId=%s&uid=%s",
                courseId, uid);
    }

    public static String classActivityListUrl(String classId, String puid, String courseId) {
        // Three values in order classId, puid, courseId on the kthd path.
        return String.format(ApiHosts.mobileLearnHost + "kthd/ktlist?classId=%s&puid=%s&courseId=%s", classId, puid,
                courseId);
    }

    public static String teacherNoticeUrl(String courseId) {
        return String.format(ApiHosts.moocHost + "teachingClassPhoneManage/phone/getTeacher_notice?courseId=%s",
                courseId);
    }

    public static String courseOfferedUrl(String courseId) {
        // Uses courseOfferedHost; updateCourseOfferedUrl writes to the same API.
        return String.format(ApiHosts.courseOfferedHost + "apis/active/courseOffered/getCourseOffered?courseId=%s",
                courseId);
    }

    // 课程封面显示设置（路径由调用处推断；参数名同 coursesetting 的 hiddencoursecover）
    public static String updateHiddenCoverUrl(String courseId, int hidden) {
        // The int argument is boxed automatically for the %d slot.
        return String.format(ApiHosts.moocHost + "teachingClassPhoneManage/phone/update-hidden-cover?courseId=%s&hiddencoursecover=%d",
                courseId, hidden);
    }

    // 课程活动同步设置（路径由调用处推断）
    public static String synActiveUrl(String courseId, int syn) {
        return String.format(ApiHosts.moocHost + "teachingClassPhoneManage/phone/syn-active?courseId=%s&synActive=%d",
                courseId, syn);
    }

    public static String teacherListUrl(String courseId) {
        // One value, courseId.
        return String.format(ApiHosts.moocHost + "teachingClassPhoneManage/phone/getTeacher?courseId=%s", courseId);
    }

    public static String groupActiveDetailUrl() {
        // Two %s slots, uid then groupId.
        return ApiHosts.mobileLearnHost + "ppt/groupAPI/getActiveDetail?uid=%s&groupId=%s";
    }

    public static String renwuAttendUrl(String id) {
        // One value, id, on the renwuAPI getAttend path.
        return String.format(ApiHosts.mobileLearnHost + "ppt/renwuAPI/getAttend?id=%s", id);
    }

    public static String updateCourseOfferedUrl(String courseId, int activityTranMode) {
        // activityTranMode is boxed to Integer for the %d slot.
        return String.format(ApiHosts.courseOfferedHost
                + "apis/active/courseOffered/updateCourseOffered?courseId=%s&activityTranMode=%d", courseId,
                Integer.valueOf(activityTranMode));
    }

    public static String hideCourseCoverUrl(String courseId, int hiddenCourseCover) {
        // Differs from updateHiddenCoverUrl in path (update-hidcoucover) and in using a %s slot.
        // Formatting the Integer with %s prints the same digits, so 1 becomes hiddenCourseCover=1.
        return String.format(ApiHosts.moocHost
                + "teachingClassPhoneManage/phone/update-hidcoucover?courseId=%s&hiddenCourseCover=%s", courseId,
                Integer.valueOf(hiddenCourseCover));
    }

    public static String studyRecordUrl(String courseId, String classId) {
        // Two values, courseId then classId, on the study-record-v3 path.
        return String.format(ApiHosts.moocHost + "phone/moocAnalysis/stu/study-record-v3?courseId=%s&classId=%s",
                courseId, classId);
    }

    public static String taskSetStatusDetailUrl() {
        // Seven %s slots in order aid, classId, status, uid, title, url, courseId; this template
        // does no encoding, so title and url go in as the caller formats them.
        return ApiHosts.mobileLearnHost + "ppt/taskAPI/setstatus?aid=%s&classId=%s&status=%s&uid=%s&title=%s&url=%s&courseId=%s";
    }

    public static String groupSaveTpUrl() {
        return ApiHosts.mobileLearnHost + "ppt/groupAPI/savetp?";
    }

    public static String expandReadUrl(String courseId, String clazzId, String cpi) {
        // Three values and a fixed ut=s, on the jumpexpandread path.
        return String.format(ApiHosts.moocHost
                + "teachingClassPhoneManage/phone/jumpexpandread?courseId=%s&clazzId=%s&cpi=%s&ut=s", courseId,
                clazzId, cpi);
    }

    public static String startFaceUrl(String courseId, String clazzId, String cpi) {
        // Three values in order courseId, clazzId, cpi.
        return String.format(ApiHosts.moocHost + "visit/course/startface?courseId=%s&clazzId=%s&cpi=%s", courseId,
                clazzId, cpi);
    }

    public static String setInviteCodeStatusUrl(String courseId, String uid, int status) {
        // Fixed invite host; status is boxed for %d, after courseId and uid.
        return String.format("https://invite.school.example/apis/connectInviteCode/setInviteCodeStatus?courseId=%s&uid=%s&status=%d",
                courseId, uid, Integer.valueOf(status));
    }

    public static String folderListUrl() {
        // Ends with '?' after the api/getfolderlist path, so the caller supplies the query.
        return ApiHosts.moocHost + "phone/data/api/getfolderlist?";
    }

    public static String syncActiveToOtherClassUrl(String courseId, int enable) {
        // -1 reads the current setting, any other value sets it
        if (enable == -1) {
            // Both forms use a fixed host rather than ApiHosts.
            return String.format("http://lessons.school.example/apis/config/courseClass/getSynActiveToOtherClassEnable?courseId=%s",
                    courseId);
        }
        // Example: enable 1 gives ...setSynActiveToOtherClassEnable?courseId=c&enable=1, and
        // enable 0 gives enable=0; only -1 selects the read address.
        return String.format("http://lessons.school.example/apis/config/courseClass/setSynActiveToOtherClassEnable?courseId=%s&enable=%s",
                courseId, Integer.valueOf(enable));
    }

    public static String teacherDataListUrl(String courseId, String rootId, String require, int pageNum, String cpi,
            String unitId, boolean business) {
        // Chooses the host the same way as dataSortUrl: unitHost for a non-empty unitId, otherwise
        // moocHost with unitId blanked.
        String host = ApiHosts.unitHost;
        if (StringChecks.isEmpty(unitId)) {
            host = ApiHosts.moocHost;
            unitId = "";
        }
        // cpi is left out entirely when empty; otherwise it goes between pageNum and unitId.
        // business prints as true or false. Example: pageNum 2, empty cpi, empty unitId and
        // business false give moocHost + ...pageNum=2&unitId=&business=false.
        if (StringUtil.isEmpty(cpi)) {
            return String.format(host
                    + "phone/data/teacher-datalist?courseId=%s&rootId=%s&require=%s&pageNum=%s&unitId=%s&business=%s",
                    courseId, rootId, require, Integer.valueOf(pageNum), unitId, Boolean.valueOf(business));
        }
        return String.format(host
                + "phone/data/teacher-datalist?courseId=%s&rootId=%s&require=%s&pageNum=%s&cpi=%s&unitId=%s&business=%s",
                courseId, rootId, require, Integer.valueOf(pageNum), cpi, unitId, Boolean.valueOf(business));
    }

    public static String selfServiceUrl(String clazzId, String nodeId, String code, String userId) {
        // Four values in order clazzid, nodeid, code, userid.
        return String.format(ApiHosts.moocHost + "courseapi/selfservice?clazzid=%s&nodeid=%s&code=%s&userid=%s", clazzId,
                nodeId, code, userId);
    }

    public static String deleteChapterUrl(String courseId, String nodeId) {
        // Two values, courseid then nodeid.
        return String.format(ApiHosts.moocHost + "edit/deletechapter?courseid=%s&nodeid=%s", courseId, nodeId);
    }

    public static String editCatalogUrl(String courseId, String chapterId, int layer) {
        // layer is boxed for the %d slot; specialType is fixed to new.
        return String.format(ApiHosts.moocHost + "editnewcatelog2?specialType=new&courseId=%s&chapterId=%s&layer=%d",
                courseId, chapterId, Integer.valueOf(layer));
    }

    public static String renwuEditConfigUrl(int type) {
        // Fixed classroom host; type is boxed and printed through %s.
        return String.format("http://classroom3.school.example/ppt/renwuAPI/geteditconfig?type=%s",
                Integer.valueOf(type));
    }

    public static String createGroupUrl(String courseId) {
        // One value, courseId.
        return String.format(ApiHosts.moocHost + "courseapi/createGroup?courseId=%s", courseId);
    }

    public static String assistantAuthSettingUrl() {
        // Ends with '?', so the caller appends the query.
        return ApiHosts.moocHost + "teachingClassManage/assistantAuthSetting?";
    }

    public static String studentDataListUrl(String courseId, String rootId, String require, int pageNum,
            String classId, String cpi) {
        // The two forms differ only in the trailing cpi parameter, which is added when cpi is not
        // empty. This builder always uses moocHost, with no unit host choice.
        if (StringUtil.isEmpty(cpi)) {
            return String.format(ApiHosts.moocHost
                    + "phone/data/student-datalist?courseId=%s&rootId=%s&require=%s&pageNum=%s&classId=%s", courseId,
                    rootId, require, Integer.valueOf(pageNum), classId);
        }
        return String.format(ApiHosts.moocHost
                + "phone/data/student-datalist?courseId=%s&rootId=%s&require=%s&pageNum=%s&classId=%s&cpi=%s", courseId,
                rootId, require, Integer.valueOf(pageNum), classId, cpi);
    }

    public static String newActiveLibraryPublishSettingUrl(String aid, String courseId, String classId) {
        // Three values in order aid, courseId, classId; activeLibraryOrNotBegin is always 1.
        return String.format(ApiHosts.mobileLearnHost
                + "widget/renwu/newActiveLibraryPublishSetting?aid=%s&courseId=%s&classId=%s&activeLibraryOrNotBegin=1",
                aid, courseId, classId);
    }

    public static String restartActiveUrl(long activePrimaryId) {
        // Fixed classroom host. timeLong is left empty at the end of the query, and
        // activePrimaryId is printed through %s, so 42 gives activePrimaryId=42&timeLong=.
        return String.format("https://classroom.school.example/widget/active/restartActive?activePrimaryId=%s&timeLong=",
                Long.valueOf(activePrimaryId));
    }

    public static String studentClassPersonByScoreUrl(String courseId, String classId, long innerGroupId, int page,
            int pageSize, String lastClazzPersonId, int order) {
        // Student form of classPersonByScoreUrl: it adds isStudent=1 and view=json, and puts order
        // before lastClazzPersonId.
        return String.format(ApiHosts.moocHost
                + "teachingClassPhoneManage/phone/getclassperson_orderactiveScore?classId=%s&courseId=%s&innerGroupId=%d&page=%d&pageSize=%d&order=%d&lastClazzPersonId=%s&isStudent=1&view=json",
                classId, courseId, Long.valueOf(innerGroupId), Integer.valueOf(page), Integer.valueOf(pageSize),
                Integer.valueOf(order), lastClazzPersonId);
    }

    public static String courseResourceListUrl(String courseId, String rootId, String require, int pageNum,
            int pageSize) {
        // Five values; pageNum and pageSize are boxed and printed through %s.
        return String.format(ApiHosts.moocHost
                + "phone/data/courseresource/datalist?courseId=%s&rootId=%s&require=%s&pageNum=%s&pageSize=%s", courseId,
                rootId, require, Integer.valueOf(pageNum), Integer.valueOf(pageSize));
    }

    public static String renameDataUrl(String dataId, String dataName, String isOpen, boolean withOpenFlag) {
        // withOpenFlag decides whether isOpen is sent; when it is false, the isOpen argument does
        // not appear in the URL.
        if (withOpenFlag) {
            return String.format(ApiHosts.moocHost + "phone/data/dataReNameNew?dataId=%s&dataName=%s&isOpen=%s", dataId,
                    dataName, isOpen);
        }
        return String.format(ApiHosts.moocHost + "phone/data/dataReNameNew?dataId=%s&dataName=%s", dataId, dataName);
    }

    public static String moveDataUrl(String dataId, long rootId, String unitId) {
        // Chooses the host and blanks unitId the same way as dataSortUrl.
        String host = ApiHosts.unitHost;
        if (StringChecks.isEmpty(unitId)) {
            host = ApiHosts.moocHost;
            unitId = "";
        }
        // rootId -1 is sent as an empty rootId=, and any other value, including 0, is printed as a
        // number. Example: moveDataUrl("d1", 7, "") gives moocHost +
        // phone/data/dataMove?dataId=d1&rootId=7&unitId=.
        if (rootId != -1L) {
            return String.format(host + "phone/data/dataMove?dataId=%s&rootId=%s&unitId=%s", dataId,
                    Long.valueOf(rootId), unitId);
        }
        return String.format(host + "phone/data/dataMove?dataId=%s&rootId=&unitId=%s", dataId, unitId);
    }

    public static String activeListWithTpUrl(int flag) {
        // The returned template has two %s slots, bsid then sftp, for the caller to fill.
        return ApiHosts.mobileLearnHost + "ppt/activeAPI/getActiveList?bsid=%s&sftp=%s";
    }

    public static String taskStatusByRoleUrl(String courseId, String classId, String uid, int role) {
        // role is boxed for the %d slot after courseId, classId and uid.
        return String.format(ApiHosts.mobileLearnHost + "ppt/taskAPI/getTaskStatus?courseId=%s&classId=%s&uid=%s&role=%d",
                courseId, classId, uid, Integer.valueOf(role));
    }

    public static String taskListUrl(String courseId, String classId, String uid, int status, int type,
            String mcode, int role) {
        // Seven values: status, type and role are boxed for %d, and mcode sits between type and
        // role.
        return String.format(ApiHosts.mobileLearnHost
                + "ppt/taskAPI/getList?courseId=%s&classId=%s&uid=%s&status=%d&type=%d&mcode=%s&role=%d", courseId,
                classId, uid, Integer.valueOf(status), Integer.valueOf(type), mcode, Integer.valueOf(role));
    }

    public static String classroomPlansUrl(String courseId, String classId, String puid, int page, int pageSize,
            int ifPptList) {
        // Six values; page, pageSize and ifPptList are boxed and printed through %s.
        return String.format(ApiHosts.mobileLearnHost
                + "widget/teachingPlan/getClassroonPlans?courseId=%s&classId=%s&puid=%s&page=%s&pageSize=%s&ifPPTList=%s",
                courseId, classId, puid, Integer.valueOf(page), Integer.valueOf(pageSize), Integer.valueOf(ifPptList));
    }

    public static String deleteCardUrl(String id, String courseId, String userId, String enc) {
        // Four values in order id, courseId, userId, enc; enc is passed through as given.
        return String.format(ApiHosts.moocHost + "courseapi/deletecard?id=%s&courseId=%s&userId=%s&enc=%s", id,
                courseId, userId, enc);
    }

    public static String chapterPublishSettingUrl(String courseId, String chapterId, int isChapter) {
        // Same path as publishSettingUrl, with isChapter boxed for an extra %d slot.
        return String.format(ApiHosts.moocHost
                + "course/phone/node/publish-setting?courseId=%s&chapterId=%s&edit=true&isChapter=%d", courseId,
                chapterId, Integer.valueOf(isChapter));
    }

    public static String renwuActiveUrl(String aid, int isClone) {
        // isClone is boxed and printed through %s after aid.
        return String.format(ApiHosts.mobileLearnHost + "ppt/renwuAPI/getActive?aid=%s&isclone=%s", aid,
                Integer.valueOf(isClone));
    }

    public static String batchDeleteTasksUrl(String aids) {
        // aids is inserted as a single string, and status is always -1.
        return String.format(ApiHosts.mobileLearnHost + "ppt/taskAPI/batchsetdel?aids=%s&status=-1", aids);
    }

    public static String deleteCoursewarePlansUrl() {
        // String.format without arguments returns the joined text unchanged.
        return String.format(ApiHosts.mobileLearnHost + "widget/CWareDataController/deleteCPlansById");
    }

    // Path made from the builder's name (the share page of a class's missions)
    public static String getShareMissionUrl(String clazzId, String puid, String courseId) {
        // Three values in order classId, puid, courseId on the taskAPI shareMission path.
        return String.format(ApiHosts.mobileLearnHost + "ppt/taskAPI/shareMission?classId=%s&puid=%s&courseId=%s",
                clazzId, puid, courseId);
    }

    // Path made from the builder's name (the teacher's own mission library, one folder of it)
    public static String personalMissionListUrl(String uid, String courseId, String folderId, String keyword) {
        // keyword is URL-encoded as UTF-8 before formatting, so spaces become + and reserved
        // characters become %XX escapes; uid, courseId and folderId go in unencoded. keyword must
        // not be null, because URLEncoder.encode throws NullPointerException for it and only
        // UnsupportedEncodingException is caught.
        try {
            keyword = URLEncoder.encode(keyword, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run; if it did, the unencoded keyword would be used.
            e.printStackTrace();
        }
        return String.format(ApiHosts.mobileLearnHost
                + "ppt/taskAPI/personalMissionList?uid=%s&courseId=%s&folderId=%s&keyword=%s", uid, courseId,
                folderId, keyword);
    }

    public static String asyncActivePageUrl(String courseId, String uid, String classId) {
        // Three values in order courseId, uid, classId.
        return String.format(ApiHosts.mobileLearnHost + "ppt/taskAPI/asyncActivePage?courseId=%s&uid=%s&classId=%s",
                courseId, uid, classId);
    }

    public static String knowledgeCardsUrl(String clazzId, String courseId, String knowledgeId, int num,
            int isPhone, String control, String cpi) {
        // The flag selects the mooc host instead of the main host
        if (ApiDebugFlags.useMoocHost) {
            // Both forms share one query: num is boxed and printed through %s, and isPhone goes
            // into a %d slot; only the host differs.
            return String.format(ApiHosts.moocHost
                    + "knowledge/cards?clazzid=%s&courseid=%s&knowledgeid=%s&num=%s&isPhone=%d&control=%s&cpi=%s",
                    clazzId, courseId, knowledgeId, Integer.valueOf(num), Integer.valueOf(isPhone), control, cpi);
        }
        return String.format(ApiHosts.mainHost
                + "knowledge/cards?clazzid=%s&courseid=%s&knowledgeid=%s&num=%s&isPhone=%d&control=%s&cpi=%s", clazzId,
                courseId, knowledgeId, Integer.valueOf(num), Integer.valueOf(isPhone), control, cpi);
    }

    public static String addWhiteboardUrl(String courseId, String classId) {
        // Two values, courseId then classId; isTeachingCalendar is always 1.
        return String.format(ApiHosts.mobileLearnHost + "widget/whiteboard/addwb?courseId=%s&classId=%s&isTeachingCalendar=1",
                courseId, classId);
    }

    public static String endActiveUrl(long activeId) {
        // Uses activeApiHost; activeId is boxed to Long for the %d slot.
        return String.format(ApiHosts.activeApiHost + "apis/active/common/endActive?activeId=%d", Long.valueOf(activeId));
    }

    public static String studentClassPersonUrl(String courseId, String classId, long innerGroupId, int page,
            int pageSize, String lastClazzPersonId) {
        // Student form of classPersonUrl: it drops getAllStudent and adds isStudent=1 and
        // view=json, with the same courseId/classId swap.
        return String.format(ApiHosts.moocHost
                + "teachingClassPhoneManage/phone/getclassperson?classId=%s&courseId=%s&innerGroupId=%d&page=%d&pageSize=%d&lastClazzPersonId=%s&isStudent=1&view=json",
                classId, courseId, Long.valueOf(innerGroupId), Integer.valueOf(page), Integer.valueOf(pageSize),
                lastClazzPersonId);
    }

    public static String studentClassDetailByHistoryUrl(String classId, String courseId, String require,
            long innerGroupId, int page, int pageSize, int isStudent) {
        // Unlike classDetailByHistoryUrl, require is URL-encoded here, and the method takes
        // classId before courseId. require must not be null, for the same reason as keyword in
        // personalMissionListUrl.
        try {
            require = URLEncoder.encode(require, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return String.format(ApiHosts.moocHost
                + "teachingClassPhoneManage/phone/fetchClsDetailByHistory_client?classId=%s&courseId=%s&innerGroupId=%d&require=%s&page=%d&pageSize=%d&isStudent=%d",
                classId, courseId, Long.valueOf(innerGroupId), require, Integer.valueOf(page),
                Integer.valueOf(pageSize), Integer.valueOf(isStudent));
    }

    public static String libArmUrl() {
        // Fixed file address with no placeholders.
        return "http://files.reader.example/so/libarm.so";
    }

    public static String cookieUrl() {
        // Singular cookie path on the same accounts host as cookiesUrl, with no fid choice.
        return "https://accounts.school.example/api/cookie";
    }

    public static String newResourceActiveUrl() {
        // Fixed lessons host with no placeholders.
        return "http://lessons.school.example/apis/active/resource/newResourceActive";
    }

    public static String liveTelecastUrl() {
        // liveTelecastUrl and liveBroadcastUrl return the same address.
        return "https://stream.school.example/liveTelecast";
    }

    public static String liveBroadcastUrl() {
        return "https://stream.school.example/liveTelecast";
    }

    public static String addGroupUrl() {
        // Fixed groups host; four %s slots in order courseId, classId, puid, source.
        return "http://groups.school.example/group/addUI?courseId=%s&classId=%s&puid=%s&source=%s";
    }

    public static String preAddQuizQuestionUrl() {
        // Fixed classroom host; three %s slots (courseId, classId, uid), while appType, source and
        // showSaveBtn are fixed.
        return "https://classroom.school.example/pptTestPaper/preAddQuestion2quiz?courseId=%s&classId=%s&uid=%s&appType=15&source=1&showSaveBtn=0";
    }

    /**
     * One page of a class's students; a search for more pages passes the last person id seen.
     */
    public static String classPersonPageUrl(String courseId, String clazzId, long groupId, int page, int pageSize,
                                            int searchMore, String lastPersonId) {
        // The long and int arguments are boxed automatically for the %d slots. The query calls the
        // group groupId and the last person lastId.
        return String.format(ApiHosts.moocHost + "teachingClassPhoneManage/phone/clsPersonList?courseId=%s&clazzId=%s&groupId=%d&page=%d&pageSize=%d&searchMore=%d&lastId=%s",
                courseId, clazzId, groupId, page, pageSize, searchMore, lastPersonId);
    }

    /**
     * Students of a class whose name or number matches the keyword.
     */
    public static String clsDetailHistoryUrl(String courseId, String clazzId, String keyword, long groupId, int page,
                                             int pageSize, int searchMore) {
        // keyword is inserted as given; clsDetailHistoryEncodedUrl encodes it before calling this
        // method.
        return String.format(ApiHosts.moocHost + "teachingClassPhoneManage/phone/clsDetailHistory?courseId=%s&clazzId=%s&keyword=%s&groupId=%d&page=%d&pageSize=%d&searchMore=%d",
                courseId, clazzId, keyword, groupId, page, pageSize, searchMore);
    }

    /**
     * Same as clsDetailHistoryUrl, with the keyword URL-encoded.
     */
    public static String clsDetailHistoryEncodedUrl(String clazzId, String courseId, String keyword, long groupId,
                                                    int page, int pageSize, int searchMore) {
        // encoded starts as the raw keyword, so that value is kept if encoding throws.
        String encoded = keyword;
        try {
            // A null keyword becomes an empty string before encoding, so the result carries an
            // empty keyword= instead of throwing.
            encoded = URLEncoder.encode(keyword == null ? "" : keyword, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // This method takes clazzId before courseId, but clsDetailHistoryUrl takes courseId first,
        // so the two are swapped in this call.
        return clsDetailHistoryUrl(courseId, clazzId, encoded, groupId, page, pageSize, searchMore);
    }

    /**
     * Format: clazzId, page size, count.
     */
    public static String classPersonListUrl() {
        // The three %s slots take clazzId, page and pageSize, in that order.
        return ApiHosts.moocHost + "teachingClassPhoneManage/phone/clsPersonList?clazzId=%s&page=%s&pageSize=%s";
    }

    public static String ktListUrl(String clazzId, String puid, String courseId) {
        // Three values in order classId, puid, courseId on the v2 kthd list path.
        return String.format(ApiHosts.mobileLearnHost + "v2/apis/class/ktlist?classId=%s&puid=%s&courseId=%s",
                clazzId, puid, courseId);
    }

    public static String goNewLiveUrl(String courseId, String clazzId, String puid, int source) {
        // source is an int placed into a %d slot.
        return String.format(ApiHosts.mobileLearnHost + "newLive/goNewLive?courseId=%s&classId=%s&puid=%s&source=%d",
                courseId, clazzId, puid, source);
    }

    public static String classDynamicUrl(String courseId, String clazzId) {
        // Two values, courseId then classId.
        return String.format(ApiHosts.mobileLearnHost + "page/active/classDynamic?courseId=%s&classId=%s",
                courseId, clazzId);
    }

    public static String discussAreaUrl(String courseId, String clazzId, String puid) {
        // Three values in order courseId, clazzid, puid.
        return String.format(ApiHosts.moocHost + "bbscircle/phone/discussArea?courseId=%s&clazzid=%s&puid=%s",
                courseId, clazzId, puid);
    }

    public static String teachingResourceUrl(String clazzId) {
        // One value, clazzId.
        return String.format(ApiHosts.moocHost + "phone/teachingResource?clazzId=%s", clazzId);
    }

    /**
     * Page that renames a subject's unit; title and subTitle come URL-encoded.
     */
    public static String chapterRenameUrl(String courseId, String chapterId, String title, String subTitle) {
        // courseId and chapterId fill the courseid and nodeid parameters; the title values are
        // inserted without further encoding.
        return String.format(ApiHosts.moocHost + "edit/phone/chapterRename?courseid=%s&nodeid=%s&title=%s&subtitle=%s",
                courseId, chapterId, title, subTitle);
    }

    /**
     * Page that sets whether a subject's chapter is published (open 1) or not (open 0).
     */
    public static String nodePublishSettingChapterUrl(String courseId, String chapterId, int open) {
        // open goes into a %d slot, and chapterId is sent as nodeid.
        return String.format(ApiHosts.moocHost + "edit/phone/nodePublishSetting?courseid=%s&nodeid=%s&open=%d",
                courseId, chapterId, open);
    }

    /**
     * Format: courseId.
     */
    public static String examTeacherUrl() {
        // One %s slot, on the teacher-exam-list path.
        return ApiHosts.moocHost + "exam/phone/teacher-exam-list?courseId=%s";
    }

    // The three addresses below are guessed from their callers, in the style of
    // studentClassPersonUrl.

    /**
     * One page of a class's students in score order (sortType 0 ascending, 1 descending), after
     * the score of the last student of the page before ("0" for the first page).
     */
    public static String studentOrderScorePageUrl(String courseId, String classId, long innerGroupId, int page,
            int pageSize, String lastScore, int sortType) {
        // innerGroupId, page, pageSize and sortType are boxed for the %d slots, while lastScore is
        // a String placed through %s.
        return String.format(ApiHosts.moocHost
                + "teachingClassPhoneManage/phone/getclasspersonbyscore?classId=%s&courseId=%s&innerGroupId=%d&page=%d&pageSize=%d&lastScore=%s&sortType=%d&isStudent=1&view=json",
                classId, courseId, Long.valueOf(innerGroupId), Integer.valueOf(page), Integer.valueOf(pageSize),
                lastScore, Integer.valueOf(sortType));
    }

    /**
     * Checks the verification code of a chapter for the class chat and the user.
     */
    public static String buildVerifyCodeUrl(String chatId, String knowledgeId, String code, String puid) {
        // Four values in order chatid, knowledgeid, code, puid, with view=json fixed.
        return String.format(ApiHosts.moocHost
                + "knowledge/verifycode?chatid=%s&knowledgeid=%s&code=%s&puid=%s&view=json",
                chatId, knowledgeId, code, puid);
    }

    /**
     * The course's consultation page; the course id goes in with String.format.
     */
    public static String courseChatUrl() {
        // One %s slot on the coursechat path.
        return ApiHosts.moocHost + "phone/coursechat?courseId=%s";
    }

    // Path inferred from the caller: format courseId, classId, puid.
    public static String testMissionUrl() {
        return ApiHosts.mobileLearnHost + "widget/testMission/goTestMission?courseId=%s&classId=%s&puid=%s";
    }

    // Path inferred from the caller.
    public static String missionsUrl(String courseId, String classId) {
        // Formats courseId and classId right away on the page/active missionList path.
        return String.format(ApiHosts.mobileLearnHost + "page/active/missionList?courseId=%s&classId=%s",
                courseId, classId);
    }

    // Path inferred from the caller.
    public static String materialUrl(String courseId, String classId) {
        // Formats courseId and classId right away on moocHost.
        return String.format(ApiHosts.moocHost + "phone/material?courseId=%s&classId=%s", courseId, classId);
    }

    // Path inferred from the caller: format courseId, classId.
    public static String studentWorkUrl() {
        return ApiHosts.moocHost + "work/phone/stu-work-list?courseId=%s&classId=%s";
    }

    // Path inferred from the caller: format courseId, classId.
    public static String studentExamUrl() {
        return ApiHosts.moocHost + "exam/phone/stu-exam-list?courseId=%s&classId=%s";
    }

    // Path inferred from the caller.
    public static String workUrl(String courseId, String classId, int isPhone) {
        // isPhone is boxed for the %d slot after courseId and classId.
        return String.format(ApiHosts.moocHost + "work/phone/work-list?courseId=%s&classId=%s&isPhone=%d",
                courseId, classId, Integer.valueOf(isPhone));
    }

    // Path inferred from the caller: the answer holds data[0].isteacher.
    public static String classRoleUrl(String classId, String puid) {
        return String.format(ApiHosts.moocHost + "gas/clazzperson?clazzid=%s&userid=%s&fields=isteacher&view=json",
                classId, puid);
    }

    // Path inferred from the caller.
    public static String activeListUrl(String chatId, int type) {
        // Overloads the no-argument activeListUrl template but builds a page/active path and
        // formats it here; type goes into a %d slot.
        return String.format(ApiHosts.mobileLearnHost + "page/active/activeList?chatId=%s&type=%d", chatId,
                Integer.valueOf(type));
    }

    // Path inferred from the caller (AttachmentLoader): format chatId; the answer's "data" holds
    // the course chat's welcome attachments.
    public static String chatWelcomeAttachmentsUrl() {
        return ApiHosts.mobileLearnHost + "chatapi/welcomeAttachments?chatId=%s";
    }
}
