/*
 * Declares the Retrofit endpoints for courses and teaching classes: members, groups, assistants,
 * scores, teaching-plan and PPT folders, catalogs, class chats, synced classes and activities.
 * Retrofit builds each request from the annotations on a method. Relative paths resolve against
 * the base URL the Retrofit builder was given, while methods taking @Url use a full address the
 * caller has assembled. LiveData<Resource2<T>> methods deliver the parsed result to observers, and
 * Call<T> methods leave execute or enqueue to the caller. The interface holds no state, so each
 * request stands alone and any ordering between requests is up to callers.
 */
package app.network.api;

import android.arch.lifecycle.LiveData;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.fanya.model.CourseResourceDataListResponse;
import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.course.bean.CourseChat;
import com.elnoren.mobile.course.bean.CourseData;
import com.elnoren.mobile.course.bean.CourseMoocResponse;
import com.elnoren.mobile.fanya.ClassTaskData;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.fanya.CourseAuthorityResponse;
import com.elnoren.mobile.fanya.CourseManageItem;
import com.elnoren.mobile.fanya.model.CourseBaseResponse;
import com.elnoren.mobile.fanya.model.CourseWeightResponse;
import com.elnoren.mobile.fanya.model.CreatePptFolderResponse;
import com.elnoren.mobile.fanya.model.SyncClassRoomResponse;
import com.elnoren.mobile.fanya.model.TeacherCourseManageResponse;
import com.elnoren.mobile.fanya.model.WeiXinSetting;
import com.elnoren.mobile.main.Model.LastLive;
import com.elnoren.mobile.resource.CourseQrCode;
import com.elnoren.mobile.study.model.Data;
import com.gartetor.loader.ListData;
import com.elnoren.mobile.note.TListData;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.loader.Result;
import com.gartetor.to.TData;

import app.net.Resource2;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

public interface CourseApi {

    // Base URLs of the course services
    String appBaseUrl = "https://app.example/";
    /**
     * Interface fields are implicitly public static final, so these base URLs are shared
     * constants. Each ends in "/", which Retrofit requires of a base URL. A relative path such as
     * "teaching/getCourseStatus" is then appended after that slash.
     */
    String studyApiBaseUrl = "https://study-api.example/";
    String mobileLearnBaseUrl = "https://mobile-learn.example/";
    String dataBaseUrl = "https://data.example/";
    String keBaseUrl = "https://course.example/";
    String v1BaseUrl = "https://v1.example/";
    String cvBaseUrl = "https://cv.example/";

    @GET
    LiveData<Resource2<CourseQrCode>> fetchQrCode(@Url String url);

    @GET
    LiveData<Resource2<Result>> fetchResultByUrl(@Url String url);

    /**
     * Retrofit's built-in converters cannot produce a String, so this result depends on a
     * registered converter that returns the body text for the caller to parse.
     */
    @GET
    LiveData<Resource2<String>> fetchStringByUrl(@Url String url);

    /*
     * Class management screen of a teacher: the class, its members, groups, assistants and
     * scores.
     */

    @GET("teachingClassPhoneManage/phone/getClassInfo")
    LiveData<Resource2<Result>> getClassInfo(@Query("courseId") String courseId, @Query("classId") String classId,
                                             @Query("cpi") String cpi);

    /**
     * The caller builds the full address, paging and filters included, so this method adds nothing
     * to the URL.
     */
    @GET
    LiveData<Resource2<Result>> getStudentList(@Url String url);

    /**
     * Takes the same three ids as getClassInfo. The answer is wrapped in DataModel with a
     * CourseQrCode payload, whereas fetchQrCode parses a CourseQrCode directly.
     */
    @GET("teachingClassPhoneManage/phone/getQrCode")
    LiveData<Resource2<DataModel<CourseQrCode>>> getQrCode(@Query("courseId") String courseId,
                                                           @Query("classId") String classId,
                                                           @Query("cpi") String cpi);

    @FormUrlEncoded
    @POST("teachingClassPhoneManage/phone/dismissGroup")
    LiveData<Resource2<CourseBaseResponse>> dismissGroup(@Field("courseId") String courseId,
                                                         @Field("classId") String classId,
                                                         @Field("groupId") long groupId);

    /**
     * personId names the member to take out of the class. deleteStudent posts the same three
     * fields to a different path, phone/deleteStu.
     */
    @FormUrlEncoded
    @POST("teachingClassPhoneManage/phone/removeStudent")
    LiveData<Resource2<CourseBaseResponse>> removeStudent(@Field("courseId") String courseId,
                                                          @Field("classId") String classId,
                                                          @Field("personId") String personId);

    /**
     * role "2" makes the member an assistant; memberInfo describes the member as JSON.
     */
    @FormUrlEncoded
    @POST("teachingClassPhoneManage/phone/setAssistant")
    Call<String> setAssistant(@Field("classId") String classId, @Field("courseId") String courseId,
                              @Field("role") String role, @Field("memberInfo") String memberInfo);

    /**
     * Sends only courseId and uid, with no classId. It returns a Call whose raw text answer the
     * caller runs and parses itself.
     */
    @FormUrlEncoded
    @POST("teachingClassPhoneManage/phone/revokeAssistant")
    Call<String> revokeAssistant(@Field("courseId") String courseId, @Field("uid") String uid);

    /**
     * score travels as a String, so the caller formats the number. changeScore sends similar ids
     * as GET query parameters to another path, with lower-case classid and a tid.
     */
    @FormUrlEncoded
    @POST("apis/class/addScore")
    LiveData<Resource2<CourseBaseResponse>> addScore(@Field("classId") String classId, @Field("fid") String fid,
                                                     @Field("puid") String puid, @Field("uid") String uid,
                                                     @Field("score") String score);

    /**
     * One page of class members (a job's finished or unfinished students).
     */
    @GET
    LiveData<Resource2<TListData<ContactPersonInfo>>> fetchContactList(@Url String url);

    @GET
    LiveData<Resource2<Result>> fetchResultData(@Url String url);

    /**
     * Returns the same Course type as fetchCourseInfo and fetchCourseByUrlE, so whichever is
     * called, the body at the given address must fit Course.
     */
    @GET
    LiveData<Resource2<Course>> fetchCourseByUrl(@Url String url);

    @GET
    Call<ResponseBody> fetchRawBody(@Url String url);

    @GET
    LiveData<Resource2<Result>> fetchResultStatus(@Url String url);

    /**
     * A Call runs once, by execute() on the current thread or by enqueue() with a callback. A
     * retry needs clone().
     */
    @GET
    Call<Result> fetchCallResult(@Url String url);

    @GET
    LiveData<Resource2<CourseBaseResponse>> fetchCourseBaseByUrl(@Url String url);

    @GET
    LiveData<Resource2<Result>> fetchResultInfo(@Url String url);

    /**
     * courseId "12" gives teaching/getCourseStatus?courseId=12. A null courseId drops the
     * parameter altogether.
     */
    @GET("teaching/getCourseStatus")
    LiveData<Resource2<CourseMoocResponse>> getCourseStatus(@Query("courseId") String courseId);

    @GET
    LiveData<Resource2<Result>> fetchResultList(@Url String url);

    @GET
    LiveData<Resource2<String>> fetchStringList(@Url String url);

    /**
     * The path is matched as written. getSyncCourseList uses a different path,
     * classSpace/getSyncClass, and adds enc, yet both parse into Result<List<CourseData>>.
     */
    @GET("inter/classSpace/getSycnClass")
    LiveData<Resource2<Result<List<CourseData>>>> getSyncClassList(@Query("chatId") String chatId);

    @GET
    LiveData<Resource2<CourseResourceDataListResponse>> fetchCourseResources(@Url String url);

    /**
     * getTeacherManage uses the same path, but this one parses the body as a bare
     * List<CourseManageItem> and that one as a TeacherCourseManageResponse. The server's answer
     * must fit the type of whichever method is chosen.
     */
    @GET("teachingClassPhoneManage/phone/getTeacher")
    Call<List<CourseManageItem>> getTeacherManageItems(@Query("courseId") String courseId);

    /**
     * The body is parsed straight into a list, so it must be a JSON array rather than an object
     * wrapping one.
     */
    @GET
    LiveData<Resource2<List<CourseAuthority>>> fetchCourseAuthorities(@Url String url);

    /**
     * type is an int, so it is always sent, as decimal text.
     */
    @GET("teachingClassPhoneManage/phone/intoClassInvitecode")
    LiveData<Resource2<CourseBaseResponse>> getInviteCode(@Query("classId") String classId
            , @Query("type") int type);

    /**
     * page and pageSize are primitives and always sent, while a null folderId is left out. For
     * example, courseId "12", page 2, pageSize 20 and folderId null give
     * courseId=12&page=2&pageSize=20.
     */
    @GET("widget/teachingPlan/getFolderList")
    LiveData<Resource2<ClassTaskData>> getFolderList(@Query("courseId") String courseId,
                                                     @Query("page") int page,
                                                     @Query("pageSize") int pageSize,
                                                     @Query("folderId") String folderId);

    /**
     * This GET changes a setting. Its answer is the same Data<WeiXinSetting> type that
     * getClassConfig reads, so either result can refresh the same view state.
     */
    @GET("widget/courseClassConfig/setPushToWeixin")
    LiveData<Resource2<Data<WeiXinSetting>>> setPushToWeixin(@Query("classId") String classId
            , @Query("pushToWeixin") int pushToWeixin, @Query("uid") String uid);


    /**
     * Takes the same name, shareType and parentFolderId fields as createPptFolder, plus the
     * folderId of the folder being changed.
     */
    @FormUrlEncoded
    @POST("widget/teachingPlan/updatePPTFolderStatus")
    LiveData<Resource2<CreatePptFolderResponse>> updatePptFolderStatus(
            @Field("folderId") String folderId,
            @Field("shareType") int shareType,
            @Field("parentFolderId") String parentFolderId,
            @Field("name") String name
    );

    /**
     * mMaxW, page and pageSize are ints and always present. kw, tag, type and puid drop out when
     * null, so an empty search is sent by passing null, not "".
     */
    @GET("apis/notice/myNotices")
    LiveData<Resource2<String>> getMyNotices(@Query("type") String type, @Query("mMaxW") int mMaxW,
                                             @Query("kw") String kw, @Query("tag") String tag,
                                             @Query("page") int page, @Query("pageSize") int pageSize,
                                             @Query("puid") String puid);

    /**
     * data carries a serialized payload in one field. Form encoding percent-encodes characters
     * such as & and = inside it, so they arrive intact.
     */
    @FormUrlEncoded
    @POST("phone/data/addztchapter")
    LiveData<Resource2<String>> addZtChapter(@Field("courseid") String courseId,
                                             @Field("data") String data);

    /**
     * Pairs with getCourseManageStatus, which reads back the same SyncClassRoomResponse for the
     * same courseId and uid.
     */
    @GET("widget/courseClassConfig/setCourseManageStatus")
    LiveData<Resource2<SyncClassRoomResponse>> setCourseManageStatus(@Query("courseId") String courseId,
                                                                     @Query("uid") String uid,
                                                                     @Query("status") int status);

    /**
     * Retrofit keeps the literal query in the path and appends the parameters after it with &. For
     * example, courseId 12, classId 34, page 1, pageSize 20 and parentFolderId "0" give
     * …?DB_STRATEGY=COURSEID&STRATEGY_PARA=courseId&courseId=12&classId=34&page=1&pageSize=20&parentFolderId=0.
     */
    @GET("v2/apis/activePlan/getCourseWareList?DB_STRATEGY=COURSEID&STRATEGY_PARA=courseId")
    LiveData<Resource2<ClassTaskData>> getCourseWareList(@Query("courseId") String courseId,
                                                         @Query("classId") String classId,
                                                         @Query("page") int page,
                                                         @Query("pageSize") int pageSize,
                                                         @Query("parentFolderId") String parentFolderId);

    /**
     * withTeachplan is an int flag, so it is always sent, unlike the nullable String ids.
     */
    @GET("widget/teachingPlan/getPPTFileList")
    LiveData<Resource2<ClassTaskData>> getPptFileList(@Query("courseId") String courseId,
                                                      @Query("classId") String classId,
                                                      @Query("page") int page,
                                                      @Query("pageSize") int pageSize,
                                                      @Query("parentFolderId") String parentFolderId,
                                                      @Query("withTeachplan") int withTeachplan);

    /**
     * activeId picks the file. topsign is an int sent as decimal text.
     */
    @FormUrlEncoded
    @POST("widget/teachingPlan/fileSetTop")
    LiveData<Resource2<CourseBaseResponse>> setFileTop(@Field("courseId") String courseId,
                                                       @Field("activeId") String activeId,
                                                       @Field("topsign") int topsign,
                                                       @Field("parentFolderId") String parentFolderId);

    /**
     * Carries a clsInnerGroupId, while dismissGroup carries a groupId to a different path, so the
     * caller must pass the id that matches the group kind.
     */
    @FormUrlEncoded
    @POST("teachingClassPhoneManage/phone/disMissClsInnerGroup")
    LiveData<Resource2<CourseBaseResponse>> dismissClassInnerGroup(@Field("courseId") String courseId,
                                                                   @Field("classId") String classId,
                                                                   @Field("clsInnerGroupId") long clsInnerGroupId);

    /**
     * analysisWeight is one String the caller composes. getWeights reads weights back, but it
     * takes classId before courseId.
     */
    @FormUrlEncoded
    @POST("scoreAnalysis/phone/setWeights")
    LiveData<Resource2<CourseBaseResponse>> setWeights(@Field("courseId") String courseId,
                                                       @Field("classId") String classId,
                                                       @Field("analysisWeight") String analysisWeight,
                                                       @Field("flag") int flag);


    @GET("widget/teachingPlan/getClassroonPlans")
    LiveData<Resource2<ClassTaskData>> getClassroomPlans(@Query("courseId") String courseId,
                                                         @Query("classId") String classId,
                                                         @Query("puid") String puid,
                                                         @Query("page") int page,
                                                         @Query("pageSize") int pageSize,
                                                         @Query("ifPPTList") int ifPPTList);

    /**
     * Every entry of addressGroupData is appended after the four named fields. A map key equal to
     * a named field sends that name twice. Retrofit rejects a null map, key or value with
     * IllegalArgumentException.
     */
    @FormUrlEncoded
    @POST("apis/active/common/saveActiveByBatch")
    LiveData<Resource2<CourseBaseResponse>> saveActivesByBatch(@Field("activeIds") String activeIds,
                                                               @Field("courseId") String courseId,
                                                               @Field("classId") String classId,
                                                               @Field("isPPTLibrary") int isPPTLibrary,
                                                               @FieldMap HashMap<String, String> addressGroupData);

    /**
     * Moves the member userId into group groupId. A null userId is simply omitted from the body.
     */
    @FormUrlEncoded
    @POST("teachingClassPhoneManage/phone/updateGroup")
    LiveData<Resource2<CourseBaseResponse>> updateGroup(@Field("courseId") String courseId,
                                                        @Field("classId") String classId,
                                                        @Field("userId") String userId,
                                                        @Field("groupId") long groupId);

    /**
     * Renames or configures an inner group by clsInnerGroupId. checkGroupName is an int flag, also
     * used by createClassInnerGroup.
     */
    @FormUrlEncoded
    @POST("teachingClassPhoneManage/phone/clsGroupSetting")
    LiveData<Resource2<CourseBaseResponse>> setClassGroupSetting(@Field("courseId") String courseId,
                                                                 @Field("classId") String classId,
                                                                 @Field("clsGroupName") String clsGroupName,
                                                                 @Field("clsInnerGroupId") long clsInnerGroupId,
                                                                 @Field("checkGroupName") int checkGroupName);

    /**
     * needBackStage and view are Strings, so they are omitted when null, not sent as defaults.
     */
    @GET("teachingClassPhoneManage/phone/courseManage-permissionSettings")
    LiveData<Resource2<CourseAuthority>> getTeacherPermissions(@Query("courseId") String courseId,
                                                               @Query("teacherId") String teacherId,
                                                               @Query("userid") String userid,
                                                               @Query("needBackStage") String needBackStage,
                                                               @Query("view") String view);

    /**
     * The literal query stays in the URL while the six fields go into the form body. isUpdate is a
     * String, so a null drops it.
     */
    @FormUrlEncoded
    @POST("v2/apis/activePlan/createCourseware?DB_STRATEGY=COURSEID&STRATEGY_PARA=courseId")
    LiveData<Resource2<CourseBaseResponse>> createCourseware(@Field("courseId") String courseId,
                                                             @Field("classId") String classId,
                                                             @Field("pptData") String pptData,
                                                             @Field("fid") String fid,
                                                             @Field("isUpdate") String isUpdate,
                                                             @Field("parentFolderId") String parentFolderId);

    /**
     * Map<String, Object> values become text through the converter's string conversion, which by
     * default is toString(). Null values are rejected.
     */
    @FormUrlEncoded
    @POST("teachingClassManage/assistantAuthSetting")
    LiveData<Resource2<Result>> setAssistantAuth(@Field("courseId") String courseId,
                                                 @Field("isPhoneAuthSetting") String isPhoneAuthSetting,
                                                 @Field("assistantIds") String assistantIds,
                                                 @Field("view") String view,
                                                 @FieldMap Map<String, Object> params);

    /**
     * The caller supplies both the address and every field. An empty map sends an empty form body.
     */
    @FormUrlEncoded
    @POST
    LiveData<Resource2<Result>> postUrlForm(@Url String url, @FieldMap Map<String, String> params);

    @POST("phone/uploadfile")
    LiveData<Resource2<Result>> uploadFile(@Body MultipartBody data);

    @GET("apis/live/whetherExistNoClassRoomLiving")
    Call<LastLive> getLiveClassroomStatus();

    /**
     * courseid is an int, so a course id outside the int range cannot be passed here.
     */
    @GET("api/xxt/delXXTCourse")
    Call<CourseBaseResponse> deleteCourse(@Query("courseid") int courseId);

    /**
     * Annotation order does not matter. The Java names differ from the wire names: userId goes out
     * as puid, vclassUid as uuid, formType as type and className as title.
     */
    @POST("apis/vclass/createVClass")
    @FormUrlEncoded
    Call<String> createVirtualClass(@Field("puid") String userId,
                                     @Field("uuid") String vclassUid,
                                     @Field("type") int formType,
                                     @Field("title") String className,
                                     @Field("infoData") String infoData);

    /**
     * forwardData, forwardSwiftData and forwardDataUnit all post to phone/data/forwardData. They
     * differ only in an extra swiftcourse or unitId field, and the argument dataId goes out as
     * dataStr.
     */
    @FormUrlEncoded
    @POST("phone/data/forwardData")
    Call<String> forwardData(@Field("courseId") String courseId,
                              @Field("rootId") String rootId,
                              @Field("dataStr") String dataId);

    /**
     * allowSelfDelete is an int and always sent. The other four parameters drop out when null.
     */
    @GET("teachingClassPhoneManage/phone/deleteAssistantOrTeacher")
    Call<CourseBaseResponse> deleteAssistantOrTeacher(@Query("courseId") String courseId
            , @Query("personId") String personId
            , @Query("userId") String userId
            , @Query("allowSelfDelete") int allowSelfDelete
            , @Query("cpi") String cpi);

    /**
     * memberType and memberInfo are single strings, so the caller serializes the whole member list
     * before the call.
     */
    @FormUrlEncoded
    @POST("teachingClassPhoneManage/phone/addClsMultiMember")
    Call<String> addClassMembers(@Field("classId") String classId,
                                  @Field("courseId") String courseId,
                                  @Field("memberType") String memberType,
                                  @Field("memberInfo") String memberInfo);

    /**
     * isfidios is a String, but iscourseIos is an int and always sent. clazzIds is one string
     * holding every class id the caller joined.
     */
    @FormUrlEncoded
    @POST("ppt/taskAPI/addIosUnint")
    Call<Result> addIosUnit(@Field("fid") String fid,
                             @Field("courseId") String courseId,
                             @Field("uid") String uid,
                             @Field("isfidios") String isfidios,
                             @Field("iscourseIos") int iscourseIos,
                             @Field("clazzIds") String clazzIds);

    /**
     * Non-null parameters join the query in declaration order: u, sign, description, enc,
     * personid, classid, courseid. A null drops only its own pair.
     */
    @GET("analysis/course/tab")
    Call<String> getCourseTab(@Query("u") String u,
                               @Query("sign") String sign,
                               @Query("description") String description,
                               @Query("enc") String enc,
                               @Query("personid") String personid,
                               @Query("classid") String classid,
                               @Query("courseid") String courseid);

    /**
     * A boolean field goes out as "true" or "false", and being primitive it is always present.
     */
    @FormUrlEncoded
    @POST("phone/data/forwardData")
    Call<String> forwardSwiftData(@Field("courseId") String courseId,
                                   @Field("rootId") String rootId,
                                   @Field("dataStr") String dataStr,
                                   @Field("swiftcourse") boolean swiftCourse);

    /**
     * Retrofit rejects a null value anywhere in this map, so entries must be removed, not set to
     * null.
     */
    @FormUrlEncoded
    @POST("coursedata/update/update-read-count")
    Call<String> updateReadCount(@FieldMap HashMap<String, Object> params);

    /**
     * The catalog endpoints under mycourse (rename, create, batch move, delete and reorder) all
     * take a caller-built map, so their field names live in the callers.
     */
    @FormUrlEncoded
    @POST("mycourse/cataLogReName")
    Call<String> renameCatalog(@FieldMap Map<String, String> params);

    @GET("apis/synclassroom/getUserUnfinishedClassroomLive")
    LiveData<Resource2<String>> getUnfinishedClassroomLive();

    /**
     * Returns the same CourseMoocResponse as getCourseStatus. status is an int sent as decimal
     * text.
     */
    @GET("teaching/courseEdit")
    LiveData<Resource2<CourseMoocResponse>> getCourseEdit(@Query("courseId") String courseId, @Query("status") int status);

    /**
     * The literal query is kept, and courseId, page, pageSize and a non-null folderId follow after
     * &.
     */
    @GET("v2/apis/activePlan/getTeachingPlanFolderList?DB_STRATEGY=COURSEID&STRATEGY_PARA=courseId")
    LiveData<Resource2<ClassTaskData>> getTeachingPlanFolders(@Query("courseId") String courseId,
                                                              @Query("page") int page,
                                                              @Query("pageSize") int pageSize,
                                                              @Query("folderId") String folderId);

    @FormUrlEncoded
    @POST("widget/teachingPlan/updatePPT")
    LiveData<Resource2<CourseBaseResponse>> updatePpt(@Field("activeId") String activeId,
                                                      @Field("pptData") String pptData);

    /**
     * isfiled is an int here, while updateClassFiled and updateClassFiledPhone send it as a
     * String.
     */
    @FormUrlEncoded
    @POST("teachingClassManage/updateClassState")
    LiveData<Resource2<CourseBaseResponse>> updateClassState(@Field("courseId") String courseId,
                                                             @Field("classId") String classId,
                                                             @Field("isfiled") int isfiled);

    /**
     * createTeachingPlanFolder is overloaded. This version takes (String, String, int, String),
     * and the other takes (String, String, String, int), so the argument types decide which
     * request is sent.
     */
    @FormUrlEncoded
    @POST("v2/apis/activePlan/createTeachingPlanFolder?DB_STRATEGY=COURSEID&STRATEGY_PARA=courseId")
    LiveData<Resource2<CreatePptFolderResponse>> createTeachingPlanFolder(@Field("courseId") String courseId,
                                                                          @Field("name") String name,
                                                                          @Field("shareType") int shareType,
                                                                          @Field("parentFolderId") String parentFolderId);

    /**
     * Same path and fields as updateClassFiledPhone, so the two build identical requests.
     * updateClassFiledWithCpi goes to teachingClassManage instead and adds cpi.
     */
    @FormUrlEncoded
    @POST("teachingClassPhoneManage/phone/updateClassFiled")
    LiveData<Resource2<CourseBaseResponse>> updateClassFiled(@Field("courseId") String courseId,
                                                             @Field("classId") String classId,
                                                             @Field("isfiled") String isfiled);

    @FormUrlEncoded
    @POST("teachingClassManage/updateClassFiled")
    LiveData<Resource2<CourseBaseResponse>> updateClassFiledWithCpi(@Field("courseId") String courseId,
                                                                    @Field("classId") String classId,
                                                                    @Field("cpi") String cpi,
                                                                    @Field("isfiled") int isfiled);

    /**
     * setGroupLeader takes the same four query parameters in the same order. Only the path decides
     * whether leadership is granted or removed.
     */
    @GET("teachingClassPhoneManage/phone/remove-group-leader")
    LiveData<Resource2<CourseBaseResponse>> removeGroupLeader(@Query("groupId") String groupId,
                                                              @Query("personId") String personId,
                                                              @Query("classId") String classId,
                                                              @Query("courseId") String courseId);

    /**
     * The Java parameter courseId goes out as newCourseId.
     */
    @GET("course/coursecopysingle")
    LiveData<Resource2<CourseBaseResponse>> copyCourseSingle(@Query("newCourseId") String courseId,
                                                             @Query("userId") String userId,
                                                             @Query("stringDataIds") String stringDataIds,
                                                             @Query("enc") String enc,
                                                             @Query("copyType") String copyType);

    /**
     * postUrlForm, postUrlObjectMap and postUrlWithObjects send the same kind of form to a
     * caller-given URL. They differ only in the map's value type and the response type parsed.
     */
    @FormUrlEncoded
    @POST
    LiveData<Resource2<CourseBaseResponse>> postUrlObjectMap(@Url String url, @FieldMap Map<String, Object> params);

    @POST("course/phone/start-again")
    @FormUrlEncoded
    LiveData<Resource2<Result>> restartCourse(@FieldMap Map<String, String> params);

    @GET
    Call<String> fetchStringCall(@Url String url);

    @GET("widget/active/restartActive")
    LiveData<Resource2<Result>> restartActive(@Query("activePrimaryId") String activePrimaryId);

    /**
     * clazzName goes out as teachingClassName.
     */
    @FormUrlEncoded
    @POST("teachingClassPhoneManage/phone/checkClazzNameExists")
    LiveData<Resource2<CourseBaseResponse>> checkClassNameExists(@Field("courseId") String courseId,
                                                                 @Field("teachingClassName") String clazzName);


    /**
     * The fields go in the form body, not after the "?" that ends the path.
     */
    @FormUrlEncoded
    @POST("teachingClassManage/updateRetire?")
    LiveData<Resource2<CourseBaseResponse>> updateRetire(@Field("courseId") String courseId,
                                                         @Field("classId") String classId,
                                                         @Field("retire") int retire);

    /**
     * Takes the same fields as updatePptFolderStatus except folderId, since the folder does not
     * exist yet.
     */
    @POST("widget/teachingPlan/createPPTFolder")
    @FormUrlEncoded
    LiveData<Resource2<CreatePptFolderResponse>> createPptFolder(
            @Field("courseId") String courseId,
            @Field("name") String name,
            @Field("shareType") int shareType,
            @Field("parentFolderId") String parentFolderId);

    @POST("teachingClassPhoneManage/phone/updateClassFiled")
    @FormUrlEncoded
    LiveData<Resource2<CourseBaseResponse>> updateClassFiledPhone(@Field("courseId") String courseId,
                                                                  @Field("classId") String classId,
                                                                  @Field("isfiled") String isfiled);

    /**
     * Creates the inner group that setClassGroupSetting and dismissClassInnerGroup later address
     * by clsInnerGroupId.
     */
    @POST("teachingClassPhoneManage/phone/createClsInnerGroup")
    @FormUrlEncoded
    LiveData<Resource2<Result>> createClassInnerGroup(
            @Field("courseId") String courseId,
            @Field("classId") String classId,
            @Field("clsInnerGroupName") String clsInnerGroupName,
            @Field("checkGroupName") int checkGroupName);

    /**
     * The class is named clazzId here, where most class endpoints use classId.
     */
    @POST("teachingClassPhoneManage/phone/create-clazz-chat")
    @FormUrlEncoded
    LiveData<Resource2<DataModel<CourseChat>>> createClazzChat(@Field("courseId") String courseId,
                                                               @Field("clazzId") String clazzId,
                                                               @Field("groupChatName") String groupChatName,
                                                               @Field("cpi") String cpi);

    /**
     * A GET with lower-case classid. score is a String the caller formats.
     */
    @GET("apis/active/courseintegral/changeScore")
    LiveData<Resource2<CourseBaseResponse>> changeScore(@Query("classid") String classid, @Query("fid") String fid,
                                                        @Query("tid") String tid,
                                                        @Query("uid") String uid,
                                                        @Query("score") String score);

    @POST
    @FormUrlEncoded
    LiveData<Resource2<Result>> postUrlWithObjects(@Url String url, @FieldMap Map<String, Object> params);


    @POST("mycourse/batchMove")
    @FormUrlEncoded
    Call<Result> batchMoveCatalog(@FieldMap Map<String, String> params);

    @GET
    LiveData<Resource2<String>> fetchStringData(@Url String url);

    /**
     * enc is the only addition over getSyncClassList, and a null enc drops it.
     */
    @GET("classSpace/getSyncClass")
    LiveData<Resource2<Result<List<CourseData>>>> getSyncCourseList(@Query("chatId") String chatId, @Query("enc") String enc);

    @POST("teachingClassManage/deleteClass")
    @FormUrlEncoded
    LiveData<Resource2<CourseBaseResponse>> deleteClass(@Field("courseId") String courseId,
                                                        @Field("classId") String classId,
                                                        @Field("cpi") String cpi);

    /**
     * Mirrors removeGroupLeader: the same four query parameters, on the set path.
     */
    @GET("teachingClassPhoneManage/phone/set-group-leader")
    LiveData<Resource2<CourseBaseResponse>> setGroupLeader(@Query("groupId") String groupId,
                                                           @Query("personId") String personId,
                                                           @Query("classId") String classId,
                                                           @Query("courseId") String courseId);

    @POST("phone/coursecontroller/create")
    @FormUrlEncoded
    LiveData<Resource2<Result>> createCourseController(@FieldMap Map<String, String> params);

    @GET
    LiveData<Resource2<Course>> fetchCourseInfo(@Url String url);

    @POST("widget/teachingPlan/getPPTSameNameCount")
    @FormUrlEncoded
    LiveData<Resource2<CourseBaseResponse>> getPptSameNameCount(
            @Field("courseId") String courseId,
            @Field("pptData") String pptData,
            @Field("parentFolderId") String parentFolderId);

    /**
     * sortmax, sortmin and cPlanids are Strings the caller prepares, and each is omitted when
     * null.
     */
    @POST("widget/CWareDataController/sortCPlans")
    @FormUrlEncoded
    LiveData<Resource2<CourseBaseResponse>> sortPlans(@Field("sortmax") String sortmax,
                                                      @Field("sortmin") String sortmin,
                                                      @Field("cPlanids") String cPlanids,
                                                      @Field("parentFolderId") String parentFolderId);

    /**
     * Same path as deleteAssistantOrTeacher, but it sends only courseId and userId, with no
     * personId, allowSelfDelete or cpi.
     */
    @GET("teachingClassPhoneManage/phone/deleteAssistantOrTeacher")
    Call<String> deleteAssistantOrTeacherByUser(@Query("courseId") String courseId,
                                                 @Query("userId") String userId);

    @POST("mycourse/createCataLog")
    @FormUrlEncoded
    Call<String> createCatalog(@FieldMap Map<String, String> params);

    @GET
    LiveData<Resource2<Result>> fetchResultDetail(@Url String url);

    @GET("widget/courseClassConfig/getCourseManageStatus")
    LiveData<Resource2<SyncClassRoomResponse>> getCourseManageStatus(@Query("courseId") String courseId, @Query("uid") String uid);

    /**
     * The class id goes out as clazzId. The result has the same DataModel<CourseQrCode> shape as
     * getQrCode.
     */
    @GET("clazz/getinvitationcode")
    LiveData<Resource2<DataModel<CourseQrCode>>> getInvitationCode(@Query("courseId") String courseId,
                                                                   @Query("clazzId") String clazzId,
                                                                   @Query("cpi") String cpi);


    @POST("teachingClassPhoneManage/phone/clsSetting")
    @FormUrlEncoded
    LiveData<Resource2<Result>> setClassSetting(@Field("courseId") String courseId,
                                                @Field("classId") String classId,
                                                @Field("className") String className,
                                                @Field("onlyClassName") String onlyClassName);

    @POST("mycourse/batchDelete")
    @FormUrlEncoded
    Call<String> batchDeleteCatalog(@FieldMap Map<String, String> params);

    /**
     * cPlanIds is one String, so several ids are joined by the caller.
     */
    @POST("widget/CWareDataController/deleteCPlansById")
    @FormUrlEncoded
    LiveData<Resource2<CourseBaseResponse>> deleteCPlans(@Field("cPlanIds") String cPlanIds);

    /**
     * Gives a lesson plan (PPT) a new name.
     */
    @POST("widget/CWareDataController/renameCPlan")
    @FormUrlEncoded
    LiveData<Resource2<CourseBaseResponse>> renameCPlan(@Field("cPlanId") String cPlanId, @Field("name") String name);

    /**
     * DataModel is used raw, so the converter gets no payload type and the caller handles whatever
     * data arrives.
     */
    @GET("teachingClassPhoneManage/phone/check-clazz-chat")
    LiveData<Resource2<DataModel>> checkClazzChat(@Query("courseId") String courseId, @Query("clazzId") String clazzId);

    @POST("teachingClassPhoneManage/phone/deleteStu")
    @FormUrlEncoded
    LiveData<Resource2<CourseBaseResponse>> deleteStudent(@Field("courseId") String courseId,
                                                          @Field("classId") String classId,
                                                          @Field("personId") String personId);

    @FormUrlEncoded
    @POST("phone/data/forwardData")
    Call<String> forwardDataUnit(@Field("courseId") String courseId,
                                  @Field("rootId") String rootId,
                                  @Field("dataStr") String dataStr,
                                  @Field("unitId") String unitId);

    @POST("mycourse/batchReOrder")
    @FormUrlEncoded
    Call<String> batchReorderCatalog(@FieldMap Map<String, String> params);

    /**
     * Reads the same Data<WeiXinSetting> that setPushToWeixin returns.
     */
    @GET("widget/courseClassConfig/getClassConfig")
    LiveData<Resource2<Data<WeiXinSetting>>> getClassConfig(@Query("classId") String classId);

    /**
     * onlyOneCls is a String flag, omitted when null.
     */
    @POST("teachingClassPhoneManage/phone/createTeachingClass")
    @FormUrlEncoded
    LiveData<Resource2<Result>> createTeachingClass(@Field("courseId") String courseId,
                                                    @Field("teachingClassName") String teachingClassName,
                                                    @Field("onlyOneCls") String onlyOneCls);

    /**
     * The fields go in the form body. The map must hold no null values.
     */
    @POST("phone/coursecontroller/updateCourseCover_client?")
    @FormUrlEncoded
    LiveData<Resource2<Result>> updateCourseCover(@FieldMap Map<String, String> params);

    /**
     * Sends teacherId rather than personId or userId, unlike the other two
     * deleteAssistantOrTeacher variants.
     */
    @GET("teachingClassPhoneManage/phone/deleteAssistantOrTeacher2")
    Call<CourseBaseResponse> deleteAssistantOrTeacher2(@Query("courseId") String courseId, @Query("teacherId") String teacherId);

    @POST("widget/CWareDataController/overFeedback")
    @FormUrlEncoded
    Call<String> overFeedback(@Field("courseId") String courseId,
                               @Field("classId") String classId,
                               @Field("activeId") String activeId,
                               @Field("chatid") String chatId);

    /**
     * Parameters are positional. classId comes first here but second in setWeights, so swapped
     * arguments send the wrong ids.
     */
    @GET("scoreAnalysis/phone/getweights")
    LiveData<Resource2<CourseWeightResponse>> getWeights(@Query("classId") String classId,
                                                         @Query("courseId") String courseId);

    @POST("v2/apis/active/createTeachPlanActive")
    @FormUrlEncoded
    LiveData<Resource2<Result>> createTeachPlanActive(@Field("courseId") String courseId,
                                                      @Field("classId") String classId,
                                                      @Field("teachPlanData") String teachPlanData);

    /**
     * The Java parameter chatId goes out as chatid.
     */
    @GET("teachingClassPhoneManage/phone/create-clazz-chatid")
    LiveData<Resource2<Result>> createClazzChatId(@Query("courseId") String courseId,
                                                  @Query("chatid") String chatId,
                                                  @Query("cpi") String cpi,
                                                  @Query("clazzName") String clazzName);

    @GET
    Call<String> fetchTextCall(@Url String url);

    @GET
    LiveData<Resource2<Result>> fetchResultContent(@Url String url);

    /**
     * Takes the same two fields as updatePpt.
     */
    @FormUrlEncoded
    @POST("widget/teachingPlan/checkPPTInfo")
    LiveData<Resource2<CourseBaseResponse>> checkPptInfo(@Field("activeId") String activeId,
                                                         @Field("pptData") String pptData);

    @GET("teachingClassPhoneManage/phone/fetchClsDetail_client")
    LiveData<Resource2<Result>> fetchClassDetail(@Query("courseId") String courseId,
                                                 @Query("classId") String classId,
                                                 @Query("ut") String ut);

    /**
     * The Java parameter cpiId goes out as cpi.
     */
    @GET("teachingClassPhoneManage/phone/getteacherpower")
    LiveData<Resource2<CourseAuthorityResponse>> getTeacherPower(@Query("courseId") String courseId,
                                                                 @Query("personId") String personId,
                                                                 @Query("cpi") String cpiId,
                                                                 @Query("view") String view);

    /**
     * endActive is overloaded. This version sends only activeId, and the four-argument one adds
     * courseId, classId and chatId on the same path.
     */
    @GET("apis/active/common/endActive")
    LiveData<Resource2<Result>> endActive(@Query("activeId") String id);

    /**
     * Ends the running activity of the course chat chatId; the body is the raw JSON answer.
     */
    @GET("apis/active/common/endActive")
    Call<String> endActive(@Query("courseId") String courseId, @Query("classId") String classId,
                           @Query("activeId") String activeId, @Query("chatId") String chatId);

    /**
     * addSyncClassInter uses another path, adds clazzid and takes courseId first, so argument
     * order differs between the two.
     */
    @GET("classSpace/addSyncClass")
    LiveData<Resource2<String>> addSyncClass(@Query("chatId") String chatId, @Query("courseid") String courseId);

    @GET("inter/classSpace/addSycnClass")
    LiveData<Resource2<String>> addSyncClassInter(@Query("courseid") String courseId, @Query("chatId") String chatId, @Query("clazzid") String clazzid);

    @FormUrlEncoded
    @POST("widget/teachingPlan/movePPTFiles")
    LiveData<Resource2<CourseBaseResponse>> movePptFiles(@Field("activeIds") String activeIds,
                                                @Field("fromFileId") String fromFileId,
                                                @Field("toFileId") String toFileId,
                                                @Field("courseId") String courseId);

    /**
     * pptIds is one String. dcourseId is the course the copies go into.
     */
    @FormUrlEncoded
    @POST("widget/pptSource/copyPPTSource")
    LiveData<Resource2<CourseBaseResponse>> copyPpt(@Field("dcourseId") String dcourseId,
                                          @Field("pptIds") String pptIds);

    @GET("analysis/tab")
    LiveData<Resource2<String>> getCourseAnalysisTab(@Query("u") String u,
                                            @Query("m") String m,
                                            @Query("enc") String enc);

    @POST("widget/teachingPlan/createPPT")
    @FormUrlEncoded
    LiveData<Resource2<Result>> createPpt(@Field("courseId") String courseId,
                                  @Field("classId") String classId,
                                  @Field("pptData") String pptData,
                                  @Field("fid") String fid);

    @GET
    Call<String> fetchContentCall(@Url String url);

    @GET
    LiveData<Resource2<Knowledge>> fetchKnowledge(@Url String url);

    /**
     * Uses the same classSpace prefix and enc parameter as getSyncCourseList.
     */
    @GET("classSpace/delSyncCourse")
    LiveData<Resource2<TData<String>>> delSyncCourse(@Query("chatId") String chatId,
                                                     @Query("courseid") String courseId,
                                                     @Query("enc") String enc);

    @GET("teachingClassPhoneManage/phone/getTeacher")
    LiveData<Resource2<TeacherCourseManageResponse>> getTeacherManage(@Query("courseId") String courseId);

    @POST("apis/active/resource/newResourceActive")
    @FormUrlEncoded
    LiveData<Resource2<Result>> newResourceActive(@Field("courseId") String courseId,
                                                  @Field("classId") String classId,
                                                  @Field("resourceArray") String resourceArray);

    @GET
    Call<Result> fetchResultCall(@Url String url);

    @GET
    Call<String> fetchPageCall(@Url String url);

    @GET
    LiveData<Resource2<Result>> fetchResultPage(@Url String url);

    @GET
    LiveData<Resource2<Result>> fetchResultItems(@Url String url);

    @GET
    LiveData<Resource2<Result>> fetchResultText(@Url String url);

    @GET
    Call<CourseQrCode> fetchQrCodeCall(@Url String url);

    @GET("apis/synclassroom/overSynClassroom")
    LiveData<Resource2<String>> overSyncClassroom(@Query("synClassroomId") String synClassroomId);

    @GET
    Call<Boolean> fetchBoolean(@Url String url);

    @GET
    Call<String> fetchDataCall(@Url String url);


    /**
     * Retrofit replaces {classId} with the URL-encoded argument, so "42" gives
     * punch-class/api/punch/42/count. A null value throws IllegalArgumentException.
     */
    @GET("punch-class/api/punch/{classId}/count")
    LiveData<Resource2<String>> getPunchCount(@Path("classId") String classId);

    @GET("widget/active/getActiveInfo")
    LiveData<Resource2<Result>> getActiveInfo(@Query("id") String id);

    /**
     * The parameter named api is the full request address.
     */
    @GET
    LiveData<Resource2<Result<ListData>>> fetchListData(@Url String api);

    /**
     * action and url are appended to the given address, after & if it already has a query.
     * targetUrl is percent-encoded, so "p?q=1" goes out as url=p%3Fq%3D1.
     */
    @GET
    LiveData<Resource2<String>> getRawData(@Url String url, @Query("action") String action, @Query("url") String targetUrl);

    /**
     * cpi is appended to the caller's URL and left out when null.
     */
    @GET
    LiveData<Resource2<Result<List<CourseData>>>> getCourseDataList(@Url String url, @Query("cpi") String cpi);

    @GET
    LiveData<Resource2<Result<List<CourseData>>>> getCourseData(@Url String url);

    /**
     * cpi and status are appended after any query the URL already holds. The answer parses as
     * TData<String>.
     */
    @GET
    LiveData<Resource2<TData<String>>> getCvResource(@Url String url, @Query("cpi") String cpi, @Query("status") String status);

    @GET
    LiveData<Resource2<String>> getCvRawData(@Url String url, @Query("status") String status);

    /**
     * This is a GET on a caller-built URL, so the group's details must already be in that URL's
     * query.
     */
    @GET
    LiveData<Resource2<Result>> createGroup(@Url String url);

    @GET
    LiveData<Resource2<Result>> getGroupStatus(@Url String url);

    @GET
    LiveData<Resource2<Result>> getNotices(@Url String url);

    /**
     * Reports that a student opened a course resource; the path is guessed from the caller.
     */
    @FormUrlEncoded
    @POST("courseData/reportResourceRead")
    Call<String> reportResourceRead(@FieldMap HashMap<String, Object> params);

    /**
     * The teacher's classes of a course, from a caller-built URL.
     */
    @GET
    LiveData<Resource2<Result<List<com.elnoren.mobile.course.bean.TeacherAssignClazz>>>> fetchTeacherClazzList(@Url String url);

    /**
     * The course at a caller-built URL, parsed by the builder's response parser (CourseInfoRepository).
     */
    @GET
    LiveData<Resource2<Course>> fetchCourseByUrlE(@Url String url);

    /**
     * Teaching-plan folder for a course created by a teacher person (CourseInfoRepository); same path as above.
     */
    @FormUrlEncoded
    @POST("v2/apis/activePlan/createTeachingPlanFolder?DB_STRATEGY=COURSEID&STRATEGY_PARA=courseId")
    LiveData<Resource2<CourseBaseResponse>> createTeachingPlanFolder(@Field("courseId") String courseId,
                                                                     @Field("uid") String userId,
                                                                     @Field("personId") String personId,
                                                                     @Field("parentFolderId") int parentFolderId);

    /**
     * Whether the user has a classroom voice live left unfinished: data.hasUnfinishedClassroomLive
     * is 1 with its liveId and synClassroomId (path inferred).
     */
    @GET("liveAPI/getUnfinishedClassroomLive")
    LiveData<Resource2<String>> getUnfinishedLive();

    /**
     * Forwards the resources described by selectInfo (a JSON list under "selectInfo") into the
     * folder folderId ("0" the root) of the course's materials; the answer's "status" tells
     * whether it was done (path inferred).
     */
    @FormUrlEncoded
    @POST("phone/data/forwardResources")
    Call<String> forwardResources(@Field("courseId") String courseId, @Field("folderId") String folderId,
                                  @Field("selectInfo") String selectInfo, @Field("cover") boolean cover);
}
