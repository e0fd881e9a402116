/*
 * Declares Retrofit endpoints that sync notices, folders and drafts, mostly taking their arguments
 * as a caller-built map. Upload, pull, unread and praise calls return Call for the caller to run,
 * while folder listing, drafts and change status return LiveData<Resource2<...>>.
 */
package app.notice.api;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.PullFolderData;
import com.elnoren.mobile.notify.bean.PullNoticeData;
import com.elnoren.mobile.notify.bean.SyncDataInfo;
import com.elnoren.mobile.notify.bean.TListDraft;
import com.elnoren.mobile.notify.bean.UploadResult;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;

import app.net.Resource2;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface NoticeSyncApi {
    /**
     * Same value as NoticeApi.NOTICE_BASE_URL but a separate constant, so changing one leaves the
     * other as it is.
     */
    String NOTICE_BASE_URL = "https://notice.example/";

    @GET("apis/notice/getFolderNotices")
    LiveData<Resource2<TDataList<NoticeInfo>>> getFolderNotices(
        @Query("puid") final String puid,
        @Query("folderUUID") final String folderUUID,
        @Query("kw") final String kw,
        @Query("lastGetId") final String lastGetId,
        @Query("pageSize") final String pageSize
    );

    @GET("apis/notice/setNoticeUnread")
    Call<TData<String>> setNoticeUnread(@Query("puid") String puid, @Query("sid") String sid);

    @GET("apis/notice/uploadNotice")
    Call<TData<UploadResult>> uploadNotice(@QueryMap Map<String, String> params);

    @GET("apis/notice/pullNoticeData")
    Call<TData<PullNoticeData>> pullNoticeData(@QueryMap Map<String, String> params);

    @GET("apis/notice/uploadFolder")
    Call<TData<UploadResult>> uploadFolder(@QueryMap Map<String, String> params);

    @GET("apis/notice/pullFolderData")
    Call<TData<PullFolderData>> pullFolderData(@QueryMap Map<String, String> params);

    @GET("apis/draft/getNoticeDrafts")
    LiveData<Resource2<TData<TListDraft>>> getNoticeDrafts(@QueryMap Map<String, String> params);

    /**
     * The only POST in this interface: the draft goes as form fields from the map, not in the URL.
     */
    @FormUrlEncoded
    @POST("apis/draft/uploadNoticeDraft")
    LiveData<Resource2<TData<String>>> uploadNoticeDraft(@FieldMap Map<String, String> params);

    /**
     * Same path as NoticeApi.addOrCancelPraise, here returning a Call and taking its parameters
     * from a map instead of named queries.
     */
    @GET("apis/notice/addOrCancelPraise")
    Call<TData<PraiseResult>> addOrCancelPraiseSync(@QueryMap Map<String, String> params);

    @GET("apis/notice/getDataChangeStatus")
    LiveData<Resource2<TData<SyncDataInfo>>> getDataChangeStatus(@QueryMap Map<String, String> params);

    @GET("apis/draft/deleteNoticeDraft")
    LiveData<Resource2<TData<String>>> deleteNoticeDraft(@QueryMap Map<String, String> params);
}
