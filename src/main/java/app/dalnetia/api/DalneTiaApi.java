/*
 * Declares a Retrofit interface for a cloud-disk service. It covers listing, creating, renaming,
 * moving, deleting and sharing files and folders; checking a file's crc on the server; registering
 * and uploading files; and managing folder and share members. Retrofit turns each method into one
 * HTTP request. Fixed paths resolve against the base URL of the Retrofit instance, and @Url
 * methods take their address from the caller. Methods that return LiveData<Resource2<...>> depend
 * on a call adapter on that instance that produces LiveData, while Call methods are run by the
 * caller. The interface holds no state, so its methods can be called in any order.
 */
package app.dalnetia.api;

import android.arch.lifecycle.LiveData;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.dalnetia.CloudObject;
import com.elnoren.mobile.dalnetia.QuestionInfo;
import com.elnoren.mobile.dalnetia.bean.CloudBaseResponse;
import com.elnoren.mobile.dalnetia.bean.CloudCopyRightResponse;
import com.elnoren.mobile.dalnetia.bean.CloudCreateFolderResponse;
import com.elnoren.mobile.dalnetia.bean.CloudCreateShareResponse;
import com.elnoren.mobile.dalnetia.bean.CloudDetailsResponse;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudFolderShareResponse;
import com.elnoren.mobile.dalnetia.bean.CloudListResponse;
import com.elnoren.mobile.dalnetia.bean.CloudMediaResponse;
import com.elnoren.mobile.dalnetia.bean.CloudThirdDataResponse;
import com.elnoren.mobile.dalnetia.bean.CloudUploadResponse;
import com.elnoren.mobile.dalnetia.bean.CloudUserAuthResponse;
import com.elnoren.mobile.dalnetia.bean.CloudUserListResponse;
import com.elnoren.mobile.dalnetia.bean.CloudZipResponse;
import com.elnoren.mobile.dalnetia.bean.FileCrcResponse;
import com.elnoren.mobile.dalnetia.bean.MoocFileCrcResponse;
import com.elnoren.mobile.dalnetia.bean.PPTClassResponseResult;
import com.elnoren.mobile.dalnetia.bean.ScreenCastStatusResponseResult;
import com.elnoren.mobile.dalnetia.bean.SharePersonListResponse;
import com.elnoren.mobile.dalnetia.bean.SubscribeStatusResponse;
import com.elnoren.mobile.dalnetia.bean.UnitCloudSaveResponse;
import com.elnoren.mobile.dalnetia.bean.UserToken;
import com.gartetor.loader.Result;

import app.net.Resource2;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * Retrofit builds an implementation of this interface at runtime, so every return type here must
 * be supported by the adapters and converters registered on the Retrofit instance. Without a
 * LiveData-producing adapter, or without converters for String, Resource2 and the response beans,
 * Retrofit fails when it builds the affected method. Several server paths are shared by more than
 * one method, differing only in return type or in Call versus LiveData, so changing a path string
 * can affect a sibling method.
 */
public interface DalneTiaApi {

    @GET
    LiveData<Resource2<CloudListResponse>> getListByUrl(@Url String url);

    @GET("api/getDirs")
    LiveData<Resource2<CloudListResponse>> listDirs(@Query("puid") String puid,
                                                    @Query("fldid") String fldid,
                                                    @Query("page") int page,
                                                    @Query("size") int size);

    /**
     * Like listDirs, but with two more int flags, addrec and showCollect, that are always sent
     * because primitives cannot be null. Passing 0 sends the literal "0"; the flag is never left
     * out.
     */
    @GET("api/getMyDirAndFiles")
    LiveData<Resource2<CloudListResponse>> listMyDirAndFiles(@Query("puid") String puid,
                                                    @Query("fldid") String fldid,
                                                    @Query("page") int page,
                                                    @Query("size") int size,
                                                    @Query("addrec") int addrec,
                                                    @Query("showCollect") int showCollect);

    /*移动资源*/
    @GET("api/move")
    LiveData<Resource2<CloudListResponse>> moveResources(@Query("puid") String puid,
                                          @Query("fldid") String fldid,
                                          @Query("resids") String nlocID);

    @FormUrlEncoded
    @POST("api/newfle")
    LiveData<Resource2<CloudUploadResponse>> uploadNewFile(@Field("puid") String puid, @Field("fs") long fs, @Field("fndest") String fndest,
                                          @Field("fnorigin") String fnorigin, @Field("date")  long date, @Field("crc") String crc, @Field("fldid") String fldid);

    /**
     * Shares the api/share/newfle path with uploadShareFileByShareId, which sends the same six
     * fields in a different parameter order. This variant names the file field fn, not fnorigin as
     * uploadNewFile does. Callers must pass the arguments in this method's own order, because
     * puid, fn, shareid, crc and fldid are all Strings and a swap would not be caught by the
     * compiler.
     */
    @FormUrlEncoded
    @POST("api/share/newfle")
    LiveData<Resource2<CloudUploadResponse>> uploadShareFile(@Field("puid") String puid, @Field("fs") long fs,
                                                             @Field("fn") String fn, @Field("shareid") String shareid,
                                                             @Field("crc") String crc, @Field("fldid")String fldid);

    /**
     * Looks up a download address by objectid, while getDownloadUrl below uses fleid. Both return
     * CloudDetailsResponse, so one response type serves both kinds of id.
     */
    @GET("api/objectid2DownloadUrl")
    LiveData<Resource2<CloudDetailsResponse>> getDownloadUrlByObjectId(@Query("puid") String puid, @Query("objectid") String objectid);

    /**
     * Same response type as getDownloadUrlByObjectId, but keyed by the file id sent as fleid.
     */
    @GET("api/getDownloadUrl")
    LiveData<Resource2<CloudDetailsResponse>> getDownloadUrl(@Query("puid") String puid, @Query("fleid") String fleid);

    @POST
    Call<String> uploadMultipartToUrlAsString(@Url String dalneTiaUrl, @Body MultipartBody builder, @QueryMap Map<String,String> params);

    /**
     * Same request as uploadMultipartToUrlAsString; the order of the query map and body parameters
     * does not change the request. The response is parsed into CloudUploadResponse instead of
     * returned as text. A Call can be executed or enqueued only once, so a retry needs clone().
     */
    @POST
    Call<CloudUploadResponse> uploadMultipartToUrl(@Url String dalneTiaUrl, @QueryMap Map<String,String> params, @Body MultipartBody builder);

    /**
     * Has the same request shape and String result as uploadMultipartToUrlTextSecond below. The
     * two differ only by method name, so either can be changed without affecting the other.
     */
    @POST
    Call<String> uploadMultipartToUrlTextFirst(@Url String dalneTiaUrl, @QueryMap Map<String,String> params, @Body MultipartBody builder);

    /**
     * Same request shape as uploadMultipartToUrlTextFirst. The address, query map and multipart
     * body all come from the caller.
     */
    @POST
    Call<String> uploadMultipartToUrlTextSecond(@Url String dalneTiaUrl, @QueryMap Map<String,String> params, @Body MultipartBody builder);

    /**
     * One of four methods that post to the fixed upload path. This one and uploadFileParts differ
     * only in parameter order, which yields an identical request.
     */
    @POST("upload")
    Call<String> uploadFormParts(@QueryMap Map<String,String> params, @Body MultipartBody part);

    /**
     * Sends the same request as uploadFormParts; the body parameter is simply declared first. The
     * raw response text is returned.
     */
    @POST("upload")
    Call<String> uploadFileParts(@Body MultipartBody part, @QueryMap Map<String,String> params);

    /**
     * Takes no query parameters, so every value the server needs must be inside the multipart
     * parts built by the caller.
     */
    @POST("upload/share")
    Call<String> uploadShareMultipart(@Body MultipartBody partBody);

    /**
     * Like uploadShareMultipart but posts to upload/sarepan. Again only the multipart body carries
     * data.
     */
    @POST("upload/sarepan")
    Call<String> uploadSarepanMultipart(@Body MultipartBody partBody);

    /**
     * Posts to upload/uploadfile with only a multipart body and returns the raw response text.
     */
    @POST("upload/uploadfile")
    Call<String> uploadFileMultipart(@Body MultipartBody partBody);

    /**
     * Same request as uploadFormParts, but the response is parsed into CloudUploadResponse instead
     * of returned as text.
     */
    @POST("upload")
    Call<CloudUploadResponse> uploadMultipartResponse(@QueryMap Map<String,String> params, @Body MultipartBody partBody);

    /**
     * Posts to the same upload path with no query map, so any ids must travel in the body parts.
     */
    @POST("upload")
    Call<String> uploadMultipartPlain(@Body MultipartBody partBody);

    /* 分享文件 */
    @GET("api/share/create")
    LiveData<Resource2<CloudFolderShareResponse>> createShare(@Query("puid") String puid, @Query("resids") String resids,
                                         @Query("type") String type, @Query("vt") String vt, @Query("pantype") String pantype);

    // 编辑个人简介
    @FormUrlEncoded
    @POST("api/belonger/updateSelf")
    LiveData<Resource2<CloudBaseResponse>> updateBelongerSelf(@Field("objectid") String objid, @Field("puid") String puid, @Field("intro") String intro);

    /**
     * The parameter order here is fldid then puid, the reverse of most methods in this interface.
     * Both are Strings, so swapped arguments still compile and are sent under the wrong names.
     */
    @GET("api/getShareDirs")
    LiveData<Resource2<CloudListResponse>> listShareDirs(@Query("fldid") String fldid, @Query("puid") String puid);


    /**
     * Like listShareDirs, with the same fldid-then-puid order that callers must keep.
     */
    @GET("api/getSharedDirAndFiles")
    LiveData<Resource2<CloudListResponse>>listSharedDirAndFiles(@Query("fldid") String fldid, @Query("puid") String puid);

    /**
     * Takes no arguments, so the request carries no parameters. Executing the Call on Android's
     * main thread throws NetworkOnMainThreadException; use enqueue there.
     */
    @GET("api/token/uservalid")
    Call<UserToken> checkUserToken();

    /**
     * Same endpoint as checkUserToken, delivered through LiveData instead of a Call.
     */
    @GET("api/token/uservalid")
    LiveData<Resource2<UserToken>> getUserTokenLive();

    /**
     * The address is supplied whole by the caller, and the response is parsed into DalneTiaFile1.
     */
    @GET
    LiveData<Resource2<DalneTiaFile1>> getDiskFileByUrl(@Url String url);

    /**
     * Fetches any caller-supplied address and parses the body as Result. fetchResultByUrl is the
     * LiveData form of the same request.
     */
    @GET
    Call<Result> getResultByUrlCall(@Url String url);

    /**
     * LiveData form of getResultByUrlCall. The request is the same; only the delivery differs.
     */
    @GET
    LiveData<Resource2<Result>> fetchResultByUrl(@Url String url);

    @GET
    LiveData<Resource2<DataModel<QuestionInfo>>> getQuestionInfo(@Url String url, @Query("uid") String uid,
                                                                  @Query("resId") String resId, @Query("objectId") String objectId);

    /**
     * A GET with only puid and shareid as query parameters. The result is parsed as DalneTiaFile1,
     * not a base response.
     */
    @GET("api/share/updateincode")
    LiveData<Resource2<DalneTiaFile1>> updateShareInCode(@Query("puid") String puid, @Query("shareid") String shareid);

    /**
     * Takes the same three arguments as cancelTopFile, and the two differ only in path. The
     * fileinfoId is scoped by parentId.
     */
    @GET("api/setupTop")
    LiveData<Resource2<CloudBaseResponse>> setTopFile(@Query("puid") String puid, @Query("fileinfoId") String fileinfoId, @Query("parentId") String parentId);

    /**
     * The path is spelled cancalTop here and must match the server exactly, so it cannot be
     * renamed on its own.
     */
    @GET("api/cancalTop")
    LiveData<Resource2<CloudBaseResponse>> cancelTopFile(@Query("puid") String puid, @Query("fileinfoId") String fileinfoId, @Query("parentId") String parentId);

    /**
     * Here page comes before size. listShareContent declares them in the reverse order, so ints
     * copied between the two calls must be reordered or they will be sent under the wrong names.
     */
    @GET("api/share/getDirs")
    LiveData<Resource2<CloudListResponse>> listShareDirsPage(@Query("puid") String puid, @Query("shareid") String shareid, @Query("fldid") String fldid,
                                              @Query("page") int page, @Query("size") int size);

    /**
     * Removes shares by the single shareids string. The string is sent as given, so any joining of
     * several ids must happen before the call.
     */
    @GET("api/share/removeJoinedShares")
    LiveData<Resource2<CloudBaseResponse>> removeJoinedShares(@Query("puid") String puid, @Query("shareids") String shareids);

    /**
     * Seven String queries with no type safety between them. Pairs such as
     * fromshareid/targetshareid and frompuid/targetpuid are easy to swap silently. targetFldid
     * uses camel case while the other names are lower case, and the server sees the names exactly
     * as written.
     */
    @GET("api/share/CopyshareToshare")
    LiveData<Resource2<CloudListResponse>> copyShareToShare(@Query("puid") String puid, @Query("resid") String resid,
                                             @Query("fromshareid") String fromshareid, @Query("targetshareid") String targetshareid,
                                             @Query("frompuid") String frompuid, @Query("targetpuid") String targetpuid,
                                             @Query("targetFldid") String targetFldid
    );

    /**
     * 将个人云盘资源复制到分享文件夹
     * @param puid puid
     * @param fldid fldid
     * @param shareid shareid
     * @param resids resids
     * @return CloudListResponse
     */
    @GET("api/share/copyUserRes2Share")
    LiveData<Resource2<CloudListResponse>> copyUserResToShare(@Query("puid") String puid, @Query("fldid") String fldid,
                                                               @Query("shareid") String shareid, @Query("resids") String resids);


    /**
     * Call form of the crcstatus check. getCrcStatusLive sends the identical request, so the two
     * must stay in step.
     */
    @GET("api/crcstatus")
    Call<FileCrcResponse> getCrcStatusCall(@Query("puid") String puid, @Query("crc") String crc);

    /**
     * LiveData form of getCrcStatusCall, with the same path and query names.
     */
    @GET("api/crcstatus")
    LiveData<Resource2<FileCrcResponse>> getCrcStatusLive(@Query("puid") String puid, @Query("crc") String crc);

    /**
     * 请求给定的url
     *
     * @param url url 链接
     * @return 返回的内容
     */
    @GET
    Call<Resource2<String>> getStringByUrl(@Url String url);

    /**
     * 判断文件在存储服务上的存在状态
     *
     * @param url 接口地址
     * @param uid puid
     * @param crc  文件的曾长流水码
     * @return 文件的状态响应结果实体
     */
    @GET
    LiveData<Resource2<MoocFileCrcResponse>> getMoocFileCrcLive(@Url String url, @Query("puid") String uid, @Query("crc") String crc);

    /**
     * Call form of getMoocFileCrcLive, again with the address given by the caller. An absolute url
     * bypasses the base URL, and puid and crc are appended as queries.
     */
    @GET
    Call<MoocFileCrcResponse> getMoocFileCrcCall(@Url String url, @Query("puid") String uid, @Query("crc") String crc);

    /**
     * 判断文件在存储服务上的存在状态
     *
     * @param puid puid
     * @param crc  文件的曾长流水码
     * @return 文件的状态响应结果实体
     */
    @GET("api/crcStorageStatus")
    LiveData<Resource2<FileCrcResponse>> getCrcStorageStatusLive(@Query("puid") String puid, @Query("crc") String crc);

    /**
     * 判断文件在存储服务上的存在状态
     *
     * @param puid puid
     * @param crc  文件的曾长流水码
     * @return 文件的状态响应结果实体
     */
    @GET("api/crcStorageStatus")
    Call<FileCrcResponse> getCrcStorageStatusCall(@Query("puid") String puid, @Query("crc") String crc);

    /**
     * 从给定的crc中直接进行文件信息的创建存储
     *
     * @param puid puid
     * @param fs   文件的大小
     * @param fn   文件的原名
     * @param date 文件的修改日期
     * @param crc  文件的曾长流水码
     * @return 创建后的文件详细信息
     */
    @FormUrlEncoded
    @POST("api/crc2fle")
    LiveData<Resource2<CloudUploadResponse>> createFileFromCrcLive(@Field("puid") String puid, @Field("fs") long fs, @Field("fnorigin") String fn,
                                                                   @Field("date") long date, @Field("crc") String crc);

    /**
     * 新建文件夹
     *
     * @param puid  puid
     * @param name  新文件夹名称
     * @param pntid 父文件夹id
     * @return 新文件夹的信息
     */
    @FormUrlEncoded
    @POST("api/newfld")
    LiveData<Resource2<CloudCreateFolderResponse>> createFolder(@Field("puid") String puid, @Field("name") String name, @Field("pntid") String pntid);

    /**
     * 新建云盘分享文件夹
     * @param puid puid
     * @param name 新文件夹名字
     * @param pntid 父文件夹id
     * @return CloudCreateFolderResponse
     */
    @FormUrlEncoded
    @POST("api/newShareFld")
    LiveData<Resource2<CloudCreateFolderResponse>> createShareFolder(@Field("puid") String puid,
                                                               @Field("name") String name,
                                                               @Field("pntid") String pntid,
                                                               @Field("shareType") String shareType,
                                                               @Field("vt") String vt,
                                                               @Field("puidRoleArray") String puidRoleArray);
    /**
     * 新建extinfo文件
     *
     * @param fldid     父文件夹id
     * @param puid      puid
     * @param type      文件类型
     * @param name      文件名称
     * @param extinfo   例如群类型需要的fid/cid保存信息
     * @param favoriteType 收藏类型
     * @return CloudBaseResponse
     */
    @FormUrlEncoded
    @POST("api/newExtinfoFile")
    Call<CloudBaseResponse> createExtinfoFile(@Field("fldid") String fldid, @Field("puid") String puid,
                                               @Field("type") String type, @Field("name") String name,
                                               @Field("extinfo") String extinfo, @Field("favoriteType") int favoriteType);

    /**
     * 在分享文件夹中新建extinfo文件
     */
    @FormUrlEncoded
    @POST("api/share/newExtinfoFile")
    Call<CloudBaseResponse> createShareExtinfoFile(@Field("fldid") String fldid, @Field("shareid") String shareid,
                                                    @Field("puid") String puid, @Field("type") String type,
                                                    @Field("name") String name, @Field("extinfo") String extinfo,
                                                    @Field("favoriteType") int favoriteType);

    /**
     * Sent as a url-encoded form under the upload prefix, not as multipart. The resourceType
     * argument goes out as the lower-case field resourcetype, and topuid is sent only when
     * non-null.
     */
    @FormUrlEncoded
    @POST("upload/saveUrlResource")
    Call<CloudBaseResponse> saveUrlResource(@Field("puid") String puid, @Field("resourcePath") String resourcePath, @Field("resourceName") String resourceName,
                                             @Field("resourcetype") String resourceType, @Field("fldid") String fldid, @Field("topuid") String topuid);

    /**
     * 从给定的crc中直接进行文件信息的创建存储
     *
     * @param puid puid
     * @param fs   文件大小
     * @param fn   文件名称
     * @param date 文件的最近修改时间戳
     * @param crc  文件的crc值
     * @return 创建后的文件信息
     */
    @FormUrlEncoded
    @POST("api/crc2fle")
    Call<CloudUploadResponse> createFileFromCrc(@Field("puid") String puid, @Field("fs") long fs, @Field("fnorigin") String fn,
                                                 @Field("date") long date, @Field("crc") String crc);


    /**
     * 查询用户是否收藏
     */
    @FormUrlEncoded
    @POST("api/favorite/getUserFavoriteStatus")
    LiveData<Resource2<SubscribeStatusResponse>> getFavoriteStatus(@FieldMap Map<String, String> data);

    /**
     * 取消收藏
     */
    @FormUrlEncoded
    @POST("api/favorite/delUserFavorite")
    LiveData<Resource2<CloudBaseResponse>> removeFavorite(@FieldMap Map<String, String> data);

    /**
     * Shares api/share/downloadUrl with getShareDownloadDetails. This one returns the body as a
     * String inside Resource2. The sareid argument is sent as sarepuid and the file argument as
     * fleid.
     */
    @GET("api/share/downloadUrl")
    LiveData<Resource2<String>> getShareDownloadUrl(@Query("puid") String puid, @Query("sarepuid") String sareid,
                                                    @Query("objectid") String objectid, @Query("fleid") String file);

    /**
     * Same request as getShareDownloadUrl, but parsed into CloudDetailsResponse. The query name
     * mapping is the same: sareid goes out as sarepuid and file as fleid.
     */
    @GET("api/share/downloadUrl")
    LiveData<Resource2<CloudDetailsResponse>> getShareDownloadDetails(@Query("puid") String puid, @Query("sarepuid") String sareid,
                                                                      @Query("objectid") String objectid, @Query("fleid") String file);

    /**
     *  投屏
     */
    @GET("apis/toScreen/toScreenSwitchStatus")
    Call<Resource2<ScreenCastStatusResponseResult>> getScreenCastStatus();

    /**
     * fileArray is a single form field sent exactly as passed. The raw response text is returned
     * for the caller to parse.
     */
    @FormUrlEncoded
    @POST("api/checkFiles")
    Call<String> checkFiles(@Field("puid") String puid, @Field("fid") String fid, @Field("fileArray") String fileArray);

    /**
     * The first of four methods on api/extfilesInfo, each with the same three queries and a
     * different result type: CloudObject here, DalneTiaFile1 in two others, and Result in
     * getExtFilesInfo.
     */
    @GET("api/extfilesInfo")
    LiveData<Resource2<CloudObject>> getExtFileObject(@Query("resids") String resids, @Query("puid") String puid, @Query("objectId") String objectId);

    /**
     * 获取文件详细信息
     * @param resids resids
     * @param puid puid
     * @param objectId objectId
     * @return DalneTiaFile1
     */
    @GET("api/extfilesInfo")
    LiveData<Resource2<DalneTiaFile1>> getExtFileDetail(@Query("resids") String resids, @Query("puid") String puid, @Query("objectId") String objectId);

    /**
     * Call form of getExtFileDetail; the caller must enqueue or execute it, and it can run only
     * once.
     */
    @GET("api/extfilesInfo")
    Call<DalneTiaFile1> getExtFileDetailCall(@Query("resids") String resids, @Query("puid") String puid, @Query("objectId") String objectId);

    // 获取音视频时长
    @FormUrlEncoded
    @POST("api/convert/getMediaDurations")
    LiveData<Resource2<CloudListResponse>> getMediaDurations(@FieldMap Map<String, String> data);

    /**
     * The resids argument is sent as fleid, matching how getDownloadUrl names the file id.
     */
    @GET("api/media/info")
    LiveData<Resource2<CloudMediaResponse>> getMediaInfo(@Query("puid") String puid, @Query("fleid") String resids, @Query("objectid") String objectid);

    /**
     * Call form of getMediaInfo, with the same query mapping of resids to fleid.
     */
    @GET("api/media/info")
    Call<CloudMediaResponse> getMediaInfoCall(@Query("puid") String puid, @Query("fleid") String resids, @Query("objectid") String objectid);

    /**
     * 第三方数据转存云盘
     */

    @FormUrlEncoded
    @POST
    LiveData<Resource2<CloudThirdDataResponse>> postThirdData(@Url String url, @Field("name") String name);

    /**
     * Sends the same kind of request as getListByUrl, a GET to a caller-supplied address parsed as
     * CloudListResponse.
     */
    @GET
    LiveData<Resource2<CloudListResponse>> getListByUrlAlt(@Url String url);


    /**
     * 在分享文件夹中新建文件夹
     * @param puid puid
     * @param fldName 文件夹名字
     * @param fldid 父文件夹id
     * @param shareid shareid
     * @return CloudCreateFolderResponse
     */
    @FormUrlEncoded
    @POST("api/share/newfld")
    LiveData<Resource2<CloudCreateFolderResponse>> createShareFld(@Field("puid") String puid, @Field("name") String fldName, @Field("fldid") String fldid, @Field("shareid") String shareid);

    /**
     * 重命名分享资源
     * @param puid puid
     * @param resourceName 资源名字
     * @param resid resid
     * @param shareid shareid
     * @return CloudCreateFolderResponse
     */
    @FormUrlEncoded
    @POST("api/share/rename")
    LiveData<Resource2<CloudCreateFolderResponse>> renameShareResource(@Field("puid") String puid, @Field("name") String resourceName,
                                                                       @Field("resid") String resid, @Field("shareid") String shareid);

    /**
     * 重命名资源
     * @param puid puid
     * @param name 名字
     * @param resid resid
     * @return CloudCreateFolderResponse
     */
    @FormUrlEncoded
    @POST("api/rename")
    LiveData<Resource2<CloudCreateFolderResponse>> renameResource(@Field("puid") String puid, @Field("name") String name, @Field("resid") String resid);

    /**
     * 重命名个人资源库文件/文件夹
     * @param puid puid
     * @param name 文件/文件夹名字
     * @param resid resid
     * @param fid fid
     * @return CloudCreateFolderResponse
     */
    @FormUrlEncoded
    @POST("api/sarepan/rename")
    LiveData<Resource2<CloudCreateFolderResponse>> renameSarepanResource(@Field("puid") String puid, @Field("name") String name, @Field("resid") String resid, @Field("fid") String fid);


    /**
     * 分享文件操作
     *
     * @param puid      puid
     * @param resIds    资源id
     * @param resType   资源类型
     * @param resName   vt
     * @return CloudCreateShareResponse
     */
    @FormUrlEncoded
    @POST("api/share/create")
    LiveData<Resource2<CloudCreateShareResponse>> createShareLive(@Field("puid") String puid, @Field("resids") String resIds, @Field("type") String resType, @Field("vt") String resName);


    /**
     * 根据puid获取用户信息
     * @param puid puid
     * @return SharePersonListResponse
     */
    @GET("apis/user/getUserByPuid")
    LiveData<Resource2<SharePersonListResponse>> getUserByPuid(@Query("puid") String puid);

    /**
     * 获取智慧云盘分享人员列表(云盘分享文件夹成员列表）
     * 接口地址api/share/userslist
     * @param puid puid
     * @param shareid shareid
     * @param page page
     * @param size size
     * @return SharePersonListResponse
     */
    @GET("api/share/userslist")
    LiveData<Resource2<SharePersonListResponse>> listShareUsers(@Query("puid") String puid, @Query("shareid") String shareid, @Query("page") int page, @Query("size") int size, @Query("showCreator") int showCreator);


    /**
     * 个人资源库带收藏获取列表
     * 接口地址：api/sarepan/list?showCollect=1
     * @param puid puid
     * @param fldid fldid
     * @param page  page
     * @param size size
     * @param fid fid
     * @return CloudListResponse
     */
    @GET("api/sarepan/list?showCollect=1")
    LiveData<Resource2<CloudListResponse>> listSarepanFiles(@Query("puid") String puid, @Query("fldid") String fldid, @Query("page") int page, @Query("size") int size, @Query("fid") String fid);


    /**
     * 获取文件扩展信息
     * @param resids resids
     * @param puid puid
     * @param objectId objectId
     * @return Result
     */
    @GET("api/extfilesInfo")
    LiveData<Resource2<Result>> getExtFilesInfo(@Query("resids") String resids, @Query("puid") String puid, @Query("objectId") String objectId);


    // 获取个人资源库的文件夹列表，只有文件夹
    @GET("api/sarepan/dirlist")
    LiveData<Resource2<CloudListResponse>> listSarepanDirs(@Query("puid") String puid, @Query("fldid") String fldid, @Query("page") int page, @Query("size") int size, @Query("fid") String fid);

    /**
     * Unlike uploadNewFile, this one sends the name as the field name and adds type and fid. fs
     * and date are longs sent as decimal text. Null String fields are left out of the form.
     */
    @FormUrlEncoded
    @POST("api/sarepan/newfle")
    LiveData<Resource2<CloudUploadResponse>> uploadSarepanFile(@Field("puid") String puid, @Field("type") String type, @Field("fs") long fs, @Field("name") String name,
                                                               @Field("date") long date, @Field("crc") String crc, @Field("fldid") String fldid, @Field("fid") String fid);

    /**
     * The path already has showCollect=1, and Retrofit appends the dynamic queries after it, for
     * example "api/share/content?showCollect=1&puid=..&shareid=..". The ints are declared size
     * before page, the reverse of listShareDirsPage.
     */
    @GET("api/share/content?showCollect=1")
    LiveData<Resource2<CloudListResponse>> listShareContent(@Query("puid") String puid, @Query("shareid") String shareid, @Query("fldid") String fldid, @Query("size") int size, @Query("page") int page);

    /**
     *智慧云盘分享文件夹文件上传新建文件
     * @param puid puid
     * @param shareid shareid
     * @param crc crc
     * @param fs file size
     * @param filename filename
     * @param fldid fldid
     * @return CloudUploadResponse
     */
    @FormUrlEncoded
    @POST("api/share/newfle")
    LiveData<Resource2<CloudUploadResponse>> uploadShareFileByShareId(@Field("puid") String puid, @Field("shareid") String shareid, @Field("crc") String crc,
                                                                      @Field("fs") long fs, @Field("fn") String filename, @Field("fldid") String fldid);

    /**
     * 保存分享资源
     * @param puid puid
     * @param shareid shareid
     * @param target 目标文件夹
     * @param resids resids
     * @return CloudBaseResponse
     */
    @FormUrlEncoded
    @POST("api/share/save")
    LiveData<Resource2<CloudBaseResponse>> saveShare(@Field("puid") String puid, @Field("shareid") String shareid,
                                                     @Field("target") String target, @Field("resids") String resids);

    /**
     * 批量保存资源
     * @param params param
     * @return CloudBaseResponse
     */
    @FormUrlEncoded
    @POST("api/batchSaveRes")
    LiveData<Resource2<CloudBaseResponse>> batchSaveResources(@FieldMap HashMap<String, Object> params);

    /**
     * 个人资源库保存到我的云盘
     *
     * @param puid puid
     * @param resids resids
     * @param frompuid frompuid
     * @param fldid fldid
     * @param fid    个人资源库
     * @return UnitCloudSaveResponse
     */
    @GET("api/sarepan/save")
    LiveData<Resource2<UnitCloudSaveResponse>> saveSarepanResources(@Query("puid") String puid, @Query("resids") String resids, @Query("frompuid") String frompuid,
                                                                     @Query("fldid") String fldid, @Query("fid") String fid);

    /**
     *个人资源库保存到分享文件夹
     * @param puid puid
     * @param shareid shareid
     * @param fromshareid 个人资源库id
     * @param resids resids
     * @return CloudBaseResponse
     */
    @FormUrlEncoded
    @POST("api/share/saveShare2Share")
    LiveData<Resource2<CloudBaseResponse>> saveShareToShare(@Field("puid") String puid, @Field("fldid") String fldid, @Field(("shareid")) String shareid,
                                                            @Field("fromshareid") String fromshareid, @Field("resids") String resids);

    /**
     * 我的云盘保存到分享列表
     * @param params 参数
     * @return CloudBaseResponse
     */
    @FormUrlEncoded
    @POST("api/share/save2share")
    LiveData<Resource2<CloudBaseResponse>> saveToShare(@FieldMap HashMap<String, Object> params);

    /**
     * 检查并创建分享
     * @param resid resid
     * @param puid puid
     * @param frompuid frompuid
     * @param resids resids
     * @param type  type
     * @param vt vt
     * @param pantype pantype
     * @return CloudFolderShareResponse
     */
    @GET("api/checkAndCreateShare")
    LiveData<Resource2<CloudFolderShareResponse>> checkAndCreateFolderShare(@Query("resid") String resid, @Query("puid") String puid,
                                                                   @Query("frompuid") String frompuid, @Query("resids") String resids,
                                                                   @Query("type") String type, @Query("vt") String vt, @Query("pantype") String pantype);

    /**
     * 解压zip文件
     * @param resid resid
     * @param puid puid
     * @param frompuid frompuid
     * @param parentid parentid
     * @param visibility visibility
     * @return CloudZipResponse
     */
    @GET("api/unZipAndRar")
    LiveData<Resource2<CloudZipResponse>> unzipResource(@Query("resid") String resid, @Query("puid") String puid,
                                                        @Query("frompuid") String frompuid, @Query("parentid") String parentid,
                                                        @Query("visibility") boolean visibility);

    /**
     * Each map value is converted to text with its converter, toString by default. A null key or
     * value makes Retrofit throw instead of skipping the entry, so callers must drop empty entries
     * before the call.
     */
    @FormUrlEncoded
    @POST("api/share/savefrom")
    LiveData<Resource2<CloudBaseResponse>> saveShareFrom(@FieldMap HashMap<String, Object> params);

    /**
     * 添加共享资源库用户
     * @param data 参数
     * @return CloudBaseResponse
     */
    @FormUrlEncoded
    @POST("api/sarepan/addFolderAuthMembers")
    LiveData<Resource2<CloudBaseResponse>> addFolderAuthMembers(@FieldMap Map<String, String> data);

    /**
     * The objid argument is sent as the query objectid; no puid is passed.
     */
    @GET("api/belonger")
    LiveData<Resource2<CloudCopyRightResponse>> getCopyRightInfo(@Query("objectid") String objid);

    /**
     * 新建个人资源库文件夹
     * @param puid puid
     * @param fldName fldName
     * @param fldid fldid
     * @param fid fid
     * @return CloudCreateFolderResponse
     */
    @FormUrlEncoded
    @POST("api/sarepan/newfld")
    LiveData<Resource2<CloudCreateFolderResponse>> createSarepanFolder(@Field("puid") String puid, @Field("name") String fldName, @Field("fldid") String fldid, @Field("fid") String fid);

    /**
     * 删除文件夹成员
     * @param puid puid
     * @param fid fid
     * @param folderId folderId
     * @param ids ids
     * @return CloudBaseResponse
     */
    @FormUrlEncoded
    @POST("api/sarepan/deleteFolderAuthMembers")
    LiveData<Resource2<CloudBaseResponse>> deleteFolderAuthMembers(@Field("puid") String puid, @Field("fid") String fid, @Field("folderId") String folderId, @Field("ids") String ids);

    /**
     * 删除资源
     * @param puid puid
     * @param resids resids
     * @return CloudBaseResponse
     */
    @GET("api/delete")
    LiveData<Resource2<CloudBaseResponse>> deleteResources(@Query("puid") String puid, @Query("resids") String resids);

    /**
     * folderId and fid identify the folder, and puid is the user whose rights are requested.
     */
    @GET("api/sarepan/getUserAuth")
    LiveData<Resource2<CloudUserAuthResponse>> getSarepanUserAuth(@Query("puid") String puid, @Query("fid") String fid, @Query("folderId") String folderId);

    /**
     * The query name is shareId in camel case here, while most share endpoints use shareid. The
     * server receives the exact spelling.
     */
    @GET("api/share/getShareFolderUserRole")
    LiveData<Resource2<CloudUserAuthResponse>>getShareFolderUserRole(@Query("puid") String puid,
                                                                     @Query("shareId") String shareId
    );

    /**
     * puidRoleArray is a single form field sent as given, so any joining of users and roles into
     * one string happens before the call.
     */
    @FormUrlEncoded
    @POST("api/share/JoinShareFolder")
    LiveData<Resource2<CloudBaseResponse>> joinShareFolder(@Field("puid") String puid, @Field("shareId") String shareId,
                                                           @Field("puidRoleArray") String puidRoleArray);

    /**
     * A POST form, unlike getSarepanUserAuth, which is a GET. All three fields are Strings, and
     * fid comes first here.
     */
    @FormUrlEncoded
    @POST("api/sarepan/getFolderAuthMembers")
    LiveData<Resource2<CloudUserListResponse>>getFolderAuthMembers(@Field("fid") String fid,
                         @Field("puid") String puid,
                         @Field("folderId") String folderId);

    /**
     * 将资源存入/移动到个人资源库文件夹
     * @param puid puid
     * @param fldid fldid
     * @param resids resids
     * @param fid fid
     * @return CloudListResponse
     */
    @GET("api/sarepan/move")
    LiveData<Resource2<CloudListResponse>> moveSarepanResources(@Query("puid") String puid, @Query("fldid") String fldid, @Query("resids") String resids, @Query("fid") String fid);

    /**
     * The share-scoped counterpart of moveResources, with the added shareid query. resids is sent
     * as one string.
     */
    @GET("api/share/move")
    LiveData<Resource2<CloudListResponse>> moveShareResources(@Query("puid") String puid, @Query("fldid") String fldid,
                                           @Query("shareid") String shareid, @Query("resids") String resids);

    /**
     *删除个人资源库的文件/文件夹
     * @param puid puid
     * @param resids resids
     * @param fid fid
     * @return CloudBaseResponse
     */
    @GET("api/sarepan/delete")
    LiveData<Resource2<CloudBaseResponse>> deleteSarepanResources(@Query("puid") String puid, @Query("resids") String resids, @Query("fid") String fid);

    /**
     * 删除分享文件夹成员
     * @param puid puid
     * @param shareid shareid 群分享对应的云盘shareid
     * @param users users 删除的用户ids
     * @return CloudBaseResponse
     */
    @GET("api/share/delusers")
    LiveData<Resource2<CloudBaseResponse>> deleteShareUsers(@Query("puid") String puid, @Query("shareid") String shareid, @Query("users")String users);

    /**
     * 删除智慧云盘分享资源的链接
     * @param puid puid
     * @param shareid shareid
     * @param resids resids
     * @return CloudBaseResponse
     */
    @GET("api/share/delete")
    LiveData<Resource2<CloudBaseResponse>> deleteShareResources(@Query("puid") String puid, @Query("shareid") String shareid,
                                                                @Query("resids") String resids);

    /**
     * A form POST of puid and one shareids string. A null shareids is omitted, so the request then
     * carries only puid.
     */
    @FormUrlEncoded
    @POST("api/share/cancel")
    LiveData<Resource2<CloudBaseResponse>> cancelShare(@Field("puid") String puid, @Field("shareids") String shareids);

    /**
     * 编辑分享文件夹信息
     * @param params 参数
     * @return CloudBaseResponse
     */
    @FormUrlEncoded
    @POST("api/share/editShareFolderInfo")
    LiveData<Resource2<CloudBaseResponse>> editShareFolderInfo(@FieldMap HashMap<String, Object> params);

    /**
     * 保存文件夹成员权限
     * @param puid puid
     * @param fid fid
     * @param folderId folderId
     * @param memberAuthArray memberAuthArray
     * @return CloudBaseResponse
     */
    @FormUrlEncoded
    @POST("api/sarepan/saveFolderMemberAuth")
    LiveData<Resource2<CloudBaseResponse>> saveFolderMemberAuth(@Field("puid") String puid, @Field("fid") String fid, @Field("folderId") String folderId, @Field("memberAuthArray") String memberAuthArray);

    /**
     * fileinfoIds and topsorts are sent as separate strings with no check in this interface that
     * their entries match up. setFileSort has the same shape, with the field named sorts.
     */
    @FormUrlEncoded
    @POST("api/setupTopSort")
    LiveData<Resource2<CloudBaseResponse>> setTopSort(@Field("puid") String puid, @Field("parentId") String parentId,
                                                      @Field("fileinfoIds") String fileinfoIds, @Field("topsorts") String topsorts);

    // 文件排序
    @FormUrlEncoded
    @POST("api/userFileSort")
    LiveData<Resource2<CloudBaseResponse>> setFileSort(@Field("puid") String puid, @Field("parentId") String parentId,
                                                       @Field("fileinfoIds") String fileinfoIds, @Field("sorts") String sorts);

    /**
     * 云PPT开始上课
     * @param pptData PPT数据
     * @return PPTClassResponseResult
     */
    @FormUrlEncoded
    @POST("widget/teachingPlan/cloudPptBeginClass")
    LiveData<Resource2<PPTClassResponseResult>> beginCloudPptClass(@Field("pptData") String pptData);
}
