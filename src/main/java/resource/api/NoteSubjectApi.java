/*
 * Declares Retrofit endpoints for notes, chapters and course creation. Each returns LiveData
 * wrapping a Resource2, which callers observe through its loading, success and error states.
 * Relative paths resolve against the base URL of the Retrofit instance. The string constants hold
 * hosts and a course query template. Write operations send caller-built multipart bodies.
 */
package resource.api;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.bean.SubjectList;
import com.elnoren.mobile.resource.bean.SubjectResponse;
import com.elnoren.mobile.resource.bean.SubjectResponse2;
import com.gartetor.to.TDataList;

import app.net.Resource2;

import okhttp3.MultipartBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * 笔记、章节与课程相关接口
 */
public interface NoteSubjectApi {

    String NOTE_BASE_URL = "https://noteyd.learning.example/";
    String MOOC_API_URL = "https://mooc1-api.learning.example/";
    String YZ_BASE_URL = "https://yz4.learning.example/";
    String APPS_HTTP_URL = "http://apps.learning.example/";
    /**
     * A format template whose single %s takes the course id; its fields parameter asks for nested
     * knowledge and card data, returned as JSON.
     */
    String COURSE_GAS_URL = MOOC_API_URL + "gas/course?id=%s&fields=id,name,mappingcourseid,imageurl,teacherfactor,unfinishedJobcount,jobcount,state,knowledge.fields(id,name,indexOrder,parentnodeid,status,layer,label,card.fields(id,title,cardorder,knowledgeid))&view=json";

    /**
     * The absolute URL passed at call time replaces the base URL for this request.
     */
    @GET
    LiveData<Resource2<SubjectList>> getSubjectList(@Url String requestUrl);

    /**
     * Both ids go as query parameters, and Retrofit leaves out any that are null.
     */
    @GET("edit/deletechapter")
    LiveData<Resource2<SubjectResponse>> deleteChapter(@Query("courseid") String courseId,
                                                       @Query("nodeid") String nodeId);

    @GET("apis/log/getUserOperLogSection.jspx")
    LiveData<Resource2<String>> getOperLogSection(@Query("uid") String uid,
                                                  @Query("key") String key,
                                                  @Query("cataid") String cataid);

    /**
     * The caller builds the multipart body, and the reply comes back as a raw String.
     */
    @POST("phone/uploadfile")
    LiveData<Resource2<String>> uploadFile(@Body MultipartBody multipartBody);

    @GET("apis/note_note/getNoteList2")
    LiveData<Resource2<TDataList<NoteInfo>>> getNoteList(@Query("puid") String puid, @Query("notebookCid") String notebookCid);

    @POST("edit/phone/insertnewchapter")
    LiveData<Resource2<String>> insertChapter(@Body MultipartBody multipartBody);

    @POST("phone/data/import-ztchapter-zt")
    LiveData<Resource2<SubjectResponse2>> importZtChapter(@Body MultipartBody multipartBody);

    @POST("phone/edit/sortchapter")
    LiveData<Resource2<SubjectResponse>> sortChapter(@Body MultipartBody multipartBody);

    @POST("selfBuiltProject/addOrUpdateFolder")
    LiveData<Resource2<SubjectResponse>> addOrUpdateFolder(@Body MultipartBody multipartBody);

    @POST("phone/data/addnoteresource")
    LiveData<Resource2<SubjectResponse2>> addNoteResource(@Body MultipartBody multipartBody);

    /**
     * This call and createCourse share one response type, which carries the created Resource.
     */
    @POST("phone/coursecontroller/createbynote")
    LiveData<Resource2<SubjectResponse<Resource>>> createByNote(@Body MultipartBody multipartBody);

    @POST("phone/coursecontroller/create")
    LiveData<Resource2<SubjectResponse<Resource>>> createCourse(@Body MultipartBody multipartBody);
}
