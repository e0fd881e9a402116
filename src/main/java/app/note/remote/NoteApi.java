/*
 * Declares the Retrofit endpoints that the note features call: note, draft and recycle-bin reads
 * and writes, activity feeds, recommendations, cooperators, replies, exports and lesson plans.
 * Each method maps its arguments to query parameters, form fields or a raw body. Retrofit then
 * builds the request against the base URL of the instance that creates this interface, or against
 * the URL argument where @Url is used. Every method returns a LiveData of Resource2, so that
 * Retrofit instance needs a call adapter that produces LiveData and a converter that parses each
 * body into the declared wrapper type.
 */
package app.note.remote;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.DynamicRecommend;
import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.group.TDynamicRecommendData;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.note.NoteDraft;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.bean.LessonPlan;
import com.elnoren.mobile.note.bean.RecycleBean;
import com.elnoren.mobile.note.bean.TDataDynamicList;
import com.elnoren.mobile.note.bean.TShareNoteDataList;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendResponse4Note;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.to.TDataPageOffList;
import com.gartetor.to.TMsg;

import app.net.Resource2;

import java.util.HashMap;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface NoteApi {
    /**
     * Fields of an interface are implicitly public static final, so these hosts are shared
     * constants. No annotation below refers to them, so a relative path reaches whichever of them
     * is given as the base URL when Retrofit is built.
     */
    String noteUrl = "https://note.example/";
    String groupUrl = "https://group.example/";
    String commendUrl = "https://commend.example/";
    String mobileLearnUrl = "https://mobilelearn.example/";
    String exportUrl = "https://export.example/";
    String cooperateUrl = "https://cooperate.example/";
    String recUrl = "https://rec2.example/";
    String dataUrl = "https://data.example/";
    String learnUrl = "https://learn.example/";

    @GET("widget/apis/ppt/getTeachplanContent")
    public LiveData<Resource2<TData<LessonPlan>>> getTeachplanContent(@Query("id") String id);

    /**
     * maxW is a primitive int, so it is always sent, even as 0. A null puid or cid is dropped from
     * the query string.
     */
    @GET("apis/note/getNoteDetail")
    LiveData<Resource2<TData<NoteInfo>>> getNoteDetail(
            @Query("puid") String puid,
            @Query("maxW") int maxW,
            @Query("cid") String cid);

    /**
     * Deletes one note of the user on the server (the local row is already gone). Inferred: the
     * path is named from the caller (NoteManager.deleteNote) after the other apis/note paths of
     * this host; it is not in the tree.
     */
    @GET("apis/note/deleteNote")
    LiveData<Resource2<TData<String>>> deleteNote(
            @Query("puid") String puid,
            @Query("cid") String cid);

    /**
     * Takes the same parameters as getNoteDetail under the recyclebin path, and both parse into
     * NoteInfo, so a binned note and a live note can be handled by the same code.
     */
    @GET("apis/recyclebin/getNoteDetail")
    LiveData<Resource2<TData<NoteInfo>>> getRecycleNoteDetail(
            @Query("puid") String puid,
            @Query("maxW") int maxW,
            @Query("cid") String cid);

    /**
     * Keys the draft by noteCid instead of cid. It returns a NoteInfo, not the NoteDraft type that
     * getNoteDraftList uses; category is an int and is always sent.
     */
    @GET("apis/draft/getNoteDraft")
    LiveData<Resource2<TData<NoteInfo>>> getNoteDraft(
            @Query("puid") String puid,
            @Query("maxW") int maxW,
            @Query("noteCid") String noteCid,
            @Query("category") int category);

    /**
     * Pages by the pair index_updateTime and index_Id rather than by a page number. Passing null
     * for both leaves them out of the query.
     */
    @GET("apis/activity/getActivitys_me")
    LiveData<Resource2<TDataDynamicList<DynamicDataInfo>>> getActivitysMe(
            @Query("puid") String puid,
            @Query("pageSize") int pageSize,
            @Query("kw") String kw,
            @Query("maxW") int maxW,
            @Query("index_updateTime") String indexUpdateTime,
            @Query("index_Id") String indexId);

    /**
     * Takes the same cursor parameters as getActivitysMe, plus queryPrivate and unitPrivate. Both
     * are ints, so they are present on every request.
     */
    @GET("apis/activity/getActivitys_attention")
    LiveData<Resource2<TDataDynamicList<DynamicDataInfo>>> getActivitysAttention(
            @Query("puid") String puid,
            @Query("pageSize") int pageSize,
            @Query("kw") String kw,
            @Query("maxW") int maxW,
            @Query("index_updateTime") String indexUpdateTime,
            @Query("index_Id") String indexId,
            @Query("queryPrivate") int queryPrivate,
            @Query("unitPrivate") int unitPrivate);

    /**
     * All cids travel in one string parameter, so the caller joins them. Retrofit URL-encodes the
     * string as a single value and never splits it.
     */
    @GET("apis/recyclebin/restore")
    LiveData<Resource2<TData<String>>> restoreRecycleNotes(
            @Query("puid") String puid,
            @Query("cids") String cids);

    /**
     * Takes the same joined cids string as restoreRecycleNotes; clearData is an int and is always
     * sent.
     */
    @GET("apis/recyclebin/deleteResource")
    LiveData<Resource2<TData<String>>> deleteRecycleResource(
            @Query("puid") String puid,
            @Query("cids") String cids,
            @Query("clearData") int clearData);


    /**
     * Paged by page number and pageSize, unlike the cursor-paged feeds in this interface.
     */
    @GET("apis/usersgroup/getGroupUsers")
    LiveData<Resource2<TDataList<ContactPersonInfo>>> getGroupUsers(
            @Query("puid") String puid,
            @Query("usersGroupId") String usersGroupId,
            @Query("page") int page,
            @Query("pageSize") int pageSize);

    /**
     * Pages by the string offsetValue cursor, and also sends contSize and maxW.
     */
    @GET("apis/recyclebin/getResource")
    LiveData<Resource2<TDataList<RecycleBean>>> getRecycleResources(
            @Query("puid") String puid,
            @Query("offsetValue") String offsetValue,
            @Query("pageSize") int pageSize,
            @Query("contSize") int contSize,
            @Query("maxW") int maxW,
            @Query("kw") String kw);

    /**
     * Pages by the updateTime string. The body is parsed into TDataPageOffList rather than
     * TDataList.
     */
    @GET("apis/cooperate/getCooperateNotes")
    LiveData<Resource2<TDataPageOffList<NoteInfo>>> getCooperateNotes(
            @Query("puid") String puid,
            @Query("updateTime") String updateTime,
            @Query("pageSize") int pageSize,
            @Query("maxW") int maxW,
            @Query("kw") String kw);

    /**
     * Recommended dynamics of a group page, selected by the page's ut value.
     */
    @GET("apis/commend/queryCommend")
    LiveData<Resource2<TDataDynamicList<DynamicDataInfo>>> getCommendDynamics(@Query("ut") String ut);

    /**
     * Shares its path with getCommendDynamics and queryRecommendedCommend. The three differ only
     * in which parameters they send and which type the converter builds from the body, so a change
     * to this path has to be made in all three.
     */
    @GET("apis/commend/queryCommend")
    LiveData<Resource2<TDataDynamicList<DynamicDataInfo>>> queryCommendDynamics(
            @Query("puid") String puid,
            @Query("cpuid") String cpuid,
            @Query("pageSize") int pageSize,
            @Query("page") int page,
            @Query("keyword") String keyword,
            @Query("maxW") int maxW,
            @Query("type") String type,
            @Query("relationId") String relationId,
            @Query("tags") String tags);

    /**
     * updateTime is a long here, while the other cursors in this interface are strings. It is
     * written as plain decimal digits, for example 1500 becomes updateTime=1500.
     */
    @GET("apis/draft/getNoteDraftList")
    LiveData<Resource2<TDataList<NoteDraft>>> getNoteDraftList(
            @Query("puid") String puid,
            @Query("kw") String kw,
            @Query("pageSize") int pageSize,
            @Query("updateTime") long updateTime,
            @Query("maxW") int maxW);

    /**
     * Pages replies by the lastValue string cursor. The order and from ints are always sent.
     */
    @GET("apis/invitation/getNoteReplysWithPoff")
    LiveData<Resource2<TDataList<TopicReply>>> getNoteReplysWithPoff(
            @Query("noteCid") String noteCid,
            @Query("puid") String puid,
            @Query("maxW") int maxW,
            @Query("lastValue") String lastValue,
            @Query("pageSize") int pageSize,
            @Query("order") int order,
            @Query("from") int from);

    /**
     * Uses the same cursor paging as getActivitysMe, narrowed to one friendsGroupId.
     */
    @GET("apis/activity/getActivitys_friendsGroup")
    LiveData<Resource2<TDataDynamicList<DynamicDataInfo>>> getActivitysFriendsGroup(
            @Query("puid") String puid,
            @Query("friendsGroupId") String friendsGroupId,
            @Query("pageSize") int pageSize,
            @Query("kw") String kw,
            @Query("maxW") int maxW,
            @Query("index_updateTime") String indexUpdateTime,
            @Query("index_Id") String indexId);

    /**
     * cooperatorPuids carries several puids in one string that the caller joins. deleteCooperator
     * takes only a single puid.
     */
    @GET("apis/relation/addCooperator")
    LiveData<Resource2<TData<String>>> addCooperator(
            @Query("puid") String puid,
            @Query("resourceCid") String resourceCid,
            @Query("cooperatorPuids") String cooperatorPuids);

    /**
     * All four parameters are strings, so any one of them can be left out by passing null.
     */
    @GET("apis/export/richTextExport")
    LiveData<Resource2<TData<DalneTiaFile1>>> richTextExport(@Query("puid")String puid, @Query("cid")String cid,
                                                             @Query("type")String type, @Query("sync")String sync);

    /**
     * The result is wrapped in TMsg rather than TData, so success has to be read from that
     * wrapper.
     */
    @GET("apis/friend/updateFollowTopsign")
    LiveData<Resource2<TMsg<String>>> updateFollowTopsign(
            @Query("puid")String puid,
            @Query("uid")String uid,
            @Query("followedPuid")String followedPuid,
            @Query("followedUid")String followedUid,
            @Query("topsign")int topsign);

    /**
     * The path starts with api/v1 instead of apis. The result type sits directly in Resource2 with
     * no TData wrapper, so the converter parses the whole body into RecommendResponse4Note.
     */
    @GET("api/v1/recommend/related")
    LiveData<Resource2<RecommendResponse4Note>> getRelatedRecommend(
            @Query("resourceId")String resourceId,
            @Query("resourceType")String resourceType,
            @Query("source")String source,
            @Query("uid")String uid,
            @Query("sn")String sn);

    /**
     * number and tagnumber are strings and are dropped when null. client, maxW and unitPrivate are
     * ints and are always present.
     */
    @GET("apis/commend/randCommend")
    LiveData<Resource2<TDataDynamicList<DynamicDataInfo>>> getRandCommend(@Query("type")String type,
            @Query("duration")String duration, @Query("number")String number, @Query("tags")String tags,
                                                                          @Query("tagnumber")String tagnumber,
                                                                          @Query("client")int client,
                                                                          @Query("maxW")int maxW,
                                                                          @Query("unitPrivate")int unitPrivate);

    @FormUrlEncoded
    @POST("apis/draft/uploadNoteDraft")
    LiveData<Resource2<TData<String>>> uploadNoteDraft(@Field("puid") String puid,
                                                        @Field("cid") String cid,
                                                        @Field("noteCid") String noteCid,
                                                        @Field("notebookCid") String notebookCid,
                                                        @Field("title") String title,
                                                        @Field("content") String content,
                                                        @Field("files_url") String files_url,
                                                        @Field("attachment") String attachment,
                                                        @Field("rtf_content") String rtf_content,
                                                        @Field("isRtf") int isRtf,
                                                        @Field("delete") int delete,
                                                        @Field("category") int category,
                                                        @Field("extension") String extension
                                                        );

    /**
     * The map's entries become the form fields as given. Retrofit throws IllegalArgumentException
     * when the request is built if the map holds a null key or a null value.
     */
    @FormUrlEncoded
    @POST("apis/usersgroup/addUsersGroup")
    LiveData<Resource2<TData<String>>> addUsersGroup(@FieldMap HashMap<String, String> parameters);

    @POST
    LiveData<Resource2<TData<String>>> postUrlBody(@Url String url,
                                              @Body RequestBody body);

    /**
     * The common logs shared with the account between two days (yyyy-MM-dd, either may be empty),
     * filtered by kw; path inferred.
     */
    @GET("apis/activity/commonLogActivity")
    LiveData<Resource2<TShareNoteDataList>> getCommonLogActivity(@Query("puid") String puid,
                                                                 @Query("kw") String kw,
                                                                 @Query("startTime") String startTime,
                                                                 @Query("endTime") String endTime,
                                                                 @Query("page") int page,
                                                                 @Query("pageSize") int pageSize);

    /**
     * The filters fpuid, notebookCid, friendsGroupId and kw are dropped when null, so one method
     * serves several scopes. It parses into the same TShareNoteDataList as getCommonLogActivity
     * and NotebookApi.getOpenedNotes.
     */
    @GET("apis/activity/noteActivity")
    LiveData<Resource2<TShareNoteDataList>> getNoteActivity(@Query("puid")String puid,
                                                            @Query("fpuid")String fpuid,
                                                            @Query("notebookCid")String notebookCid,
                                                            @Query("friendsGroupId")String friendsGroupId,
                                                            @Query("kw")String kw,
                                                            @Query("contSize")int contSize,
                                                            @Query("maxW")int maxW,
                                                            @Query("page")int page,
                                                            @Query("pageSize")int pageSize
    );

    /**
     * Combines the caller-supplied address of postUrlBody with the form-map encoding of
     * addUsersGroup. The same null rule for map entries applies.
     */
    @FormUrlEncoded
    @POST
    LiveData<Resource2<TData<String>>> postUrlForm(@Url String url, @FieldMap HashMap<String, String> map);

    /**
     * One endpoint serves both directions, and the top int chooses which. top is always sent.
     */
    @GET("apis/invitation/setOrCancelReplyTop")
    LiveData<Resource2<TData<String>>> setOrCancelReplyTop(@Query("top")int top,
                                                          @Query("puid") String puid,
                                                          @Query("replyUuid") String replyUuid);

    /**
     * Works like setOrCancelReplyTop, with choice as the int that selects the direction.
     */
    @GET("apis/invitation/setOrCancelReplyChoice")
    LiveData<Resource2<TData<String>>> setOrCancelReplyChoice(@Query("choice")int choice,
                                                             @Query("puid") String puid,
                                                             @Query("replyUuid") String replyUuid);
    @GET("")
    LiveData<Resource2<TData<PraiseResult>>> getPraiseResult(@Url String url);

    /**
     * Takes the same cursor pair as the other getActivitys feeds, with no extra filter.
     */
    @GET("apis/activity/getActivitys_all")
    LiveData<Resource2<TDataDynamicList<DynamicDataInfo>>> getActivitysAll(
            @Query("puid")String puid,
            @Query("pageSize")int pageSize,
            @Query("kw")String kw,
            @Query("maxW")int maxW,
            @Query("index_updateTime")String index_updateTime,
            @Query("index_Id")String index_Id
    );

    /**
     * Identifies the user by uid, not puid. The attention int is always sent, and the result comes
     * back in TMsg.
     */
    @GET("apis/cmem/attentionCircle")
    LiveData<Resource2<TMsg<String>>> attentionCircle(
            @Query("circleId") String circleId,
            @Query("uid") String uid,
            @Query("attention") int attention);

    /**
     * Takes the same parameters as queryCommendDynamics on the same path. Only the result type
     * differs, so the same response is read as TDynamicRecommendData of DynamicRecommend.
     */
    @GET("apis/commend/queryCommend")
    LiveData<Resource2<TDynamicRecommendData<DynamicRecommend>>> queryRecommendedCommend(@Query("puid") String puid,
            @Query("cpuid") String cpuid,
            @Query("pageSize") int pageSize,
            @Query("page") int page,
            @Query("keyword") String keyword,
            @Query("maxW") int maxW,
            @Query("type") String type,
            @Query("relationId") String relationId,
            @Query("tags") String tags);

    /**
     * Uses the same cursor paging as getActivitysAll, narrowed by fid.
     */
    @GET("apis/activity/getActivitys_unit")
    LiveData<Resource2<TDataDynamicList<DynamicDataInfo>>> getActivitysUnit(
            @Query("puid")String puid,
            @Query("fid")String fid,
            @Query("pageSize")int pageSize,
            @Query("kw")String kw,
            @Query("maxW")int maxW,
            @Query("index_updateTime")String index_updateTime,
            @Query("index_Id")String index_Id
    );

    /**
     * Takes a single cooperatorPuid, whereas addCooperator accepts a joined list.
     */
    @GET("apis/relation/deleteCooperator")
    LiveData<Resource2<TData<String>>> deleteCooperator(@Query("puid") String puid,
                                                        @Query("resourceCid") String resourceCid,
                                                        @Query("cooperatorPuid") String cooperatorPuid);

    /**
     * Uses the analysis/ path, with the single-value rid. recommendsAnalysis is the same call with
     * the plural rids.
     */
    @GET("analysis/recommend")
    LiveData<Resource2<TData<String>>> recommendAnalysis(@Query("f") String f,
                                                         @Query("rid") String rid,
                                                         @Query("u") String u,
                                                         @Query("enc") String enc);

    /**
     * Creates a lesson plan from form fields. isPublic is an int and is always written, while a
     * null parentFolderId is skipped.
     */
    @FormUrlEncoded
    @POST("widget/apis/ppt/insertTeachplan")
    LiveData<Resource2<TData<String>>> insertTeachplan(@Field("courseId") String courseId,
                                                        @Field("parentFolderId") String parentFolderId,
                                                        @Field("title") String title,
                                                        @Field("content") String content,
                                                        @Field("isPublic") int isPublic);

    /**
     * Unlike postUrlForm, the body is not wrapped in TData, so the Retrofit instance needs a
     * converter that can return the raw body as a String.
     */
    @FormUrlEncoded
    @POST
    LiveData<Resource2<String>> postUrlFormString(@Url String url, @FieldMap HashMap<String, String> map);

    /**
     * Takes only puid, so it addresses the user's drafts as a whole rather than one cid.
     */
    @GET("apis/draft/clearNoteDraft")
    LiveData<Resource2<TData<String>>> clearNoteDraft(@Query("puid") String puid);

    /**
     * resourceCid and resourceCids are both optional strings, and a null one is dropped, so the
     * caller can ask about one resource or several. The answer is a map from String to Integer.
     */
    @GET("apis/relation/checkIsCooperator")
    LiveData<Resource2<TData<HashMap<String, Integer>>>> checkIsCooperator(
            @Query("cooperatorPuid") String cooperatorPuid,
            @Query("resourceCid") String resourceCid,
            @Query("resourceCids") String resourceCids);

    /**
     * Works like recommendAnalysis, but takes the plural rids.
     */
    @GET("analysis/recommends")
    LiveData<Resource2<TData<String>>> recommendsAnalysis(@Query("f") String f,
                                                         @Query("rids") String rids,
                                                         @Query("u") String u,
                                                         @Query("enc") String enc);

    /**
     * The version string and the updateOrCover int go with the new title and content as form
     * fields; a null version is simply not sent.
     */
    @FormUrlEncoded
    @POST("widget/apis/ppt/updateTeachplan")
    LiveData<Resource2<TData<String>>> updateTeachplan(@Field("id") String id,
                                                        @Field("title") String title,
                                                        @Field("content") String content,
                                                        @Field("version") String version,
                                                        @Field("updateOrCover") int updateOrCover);

    /**
     * The address comes wholly from url, as in getPraiseResult. The body is parsed into the same
     * dynamic-list type that the activity feeds use.
     */
    @GET("")
    LiveData<Resource2<TDataDynamicList<DynamicDataInfo>>> getDynamicList(@Url String url);

    /**
     * Who has read a note, a page at a time.
     */
    @GET("apis/note/getReaders")
    LiveData<Resource2<TDataList<ContactPersonInfo>>> getNoteReaders(@Query("puid") String puid,
                                                                     @Query("noteId") String noteId,
                                                                     @Query("page") int page,
                                                                     @Query("pageSize") int pageSize);
}
