/*
 * Declares one form-encoded Retrofit POST that submits a chapter activity for a course and class,
 * sends chapterData as a single string field, and returns LiveData of Resource2<Result>.
 */
package app.network.api;

import android.arch.lifecycle.LiveData;

import com.gartetor.loader.Result;

import app.net.Resource2;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ChapterActiveApi {

    String baseUrl = "https://study-api.example/";

    /**
     * 提交新的章节活动
     */
    @FormUrlEncoded
    @POST("apis/active/chapter/newChapterActive")
    LiveData<Resource2<Result>> postNewChapterActive(@Field("courseId") String courseId,
                                                     @Field("classId") String classId,
                                                     @Field("chapterData") String chapterData);
}
