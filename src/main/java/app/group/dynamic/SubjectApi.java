/*
 * Declares the Retrofit endpoints for a user's video list and subject list; the base URL comes
 * from the code that creates the interface. getSubjectList and getSubjectsLive call the same path.
 * The latter adds start and size for paging and returns LiveData, which Retrofit provides only
 * when a matching call adapter is registered.
 */
package app.group.dynamic;

import android.arch.lifecycle.LiveData;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.personalinfo.dynamic.module.Subject;
import com.elnoren.mobile.study.home.mainpage2.video.bean.VideoListData;

import app.net.Resource2;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface SubjectApi {

    @GET("apis/data/getDataListByPuid")
    Call<DataModel<VideoListData>> getVideoList(
            @Query("myPuid") String myPuid,
            @Query("puid") String puid
    );

    @GET("service/subjectInterface/getSubjectByPuid")
    Call<DataModel<List<Subject>>> getSubjectList(
            @Query("puid") String puid,
            @Query("enc") String enc,
            @Query("published") int published
    );

    @GET("service/subjectInterface/getSubjectByPuid")
    LiveData<Resource2<DataModel<List<Subject>>>> getSubjectsLive(
            @Query("puid") String puid,
            @Query("enc") String enc,
            @Query("published") int published,
            @Query("start") int start,
            @Query("size") int size
    );
}
