/*
 * Declares the Retrofit endpoints for notebooks: default and fixed notebooks, the paged notebook
 * list, notebook upload, book and reading notebooks, and the opened notes of a notebook. As in
 * NoteApi, each method returns LiveData of Resource2 and resolves its relative path against the
 * base URL of the Retrofit instance that builds it. Four of the methods return a string, bare or
 * inside TData, rather than a typed bean, so their callers parse that string themselves.
 */
package app.note.remote;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.bean.TShareNoteDataList;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;

import app.net.Resource2;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface NotebookApi {
    /**
     * Holds the same value as NoteApi.noteUrl, but it is a separate constant, so changing one does
     * not change the other.
     */
    String noteUrl = "https://note.example/";
    String bookUrl = "https://book.example/";
    @GET("apis/note_notebook/getDefaultNotebooks")
    public LiveData<Resource2<TDataList<NoteBook>>> getDefaultNotebooks(@Query("puid") String puid);

    /**
     * noteBookType is an int and is always sent. A null tag is left out of the query.
     */
    @GET("apis/note_notebook/getFixedNotebook")
    LiveData<Resource2<TData<NoteBook>>> getFixedNotebook(
            @Query("puid") String puid,
            @Query("noteBookType") int noteBookType,
            @Query("tag") String tag);

    /**
     * Paged by lastUpdateTime, a long written as decimal digits, together with page and pageSize.
     * The list comes back as a plain String.
     */
    @GET("apis/note_notebook/getNotebookList2")
    LiveData<Resource2<String>> getNotebookList(
            @Query("puid") String puid,
            @Query("lastUpdateTime") long lastUpdateTime,
            @Query("page") int page,
            @Query("pageSize") int pageSize);

    /**
     * Non-String fields are written through String.valueOf. sort 2.0 becomes "2.0" and delete
     * becomes "true" or "false", unlike the int delete flag of NoteApi.uploadNoteDraft. A null
     * String field such as pcid is skipped.
     */
    @FormUrlEncoded
    @POST("apis/note_notebook/uploadNotebook")
    LiveData<Resource2<String>> uploadNotebook(@Field("puid") String puid,
                                                @Field("cid") String cid,
                                                @Field("name") String name,
                                                @Field("pcid") String pcid,
                                                @Field("openedState") int openedState,
                                                @Field("top") int top,
                                                @Field("sort") double sort,
                                                @Field("delete") boolean delete,
                                                @Field("friendsGroupIds") String friendsGroupIds,
                                                @Field("circleGroupIds") String circleGroupIds,
                                                @Field("version") int version,
                                                @Field("introduce") String introduce,
                                                @Field("usersGroupId") String usersGroupId,
                                                @Field("deptIds") String deptIds,
                                                @Field("tag") String tag);
    /**
     * openState is an int and is always sent. The notebook comes back as a string inside TData.
     */
    @GET("apis/notebook/getBookNoteBook")
    LiveData<Resource2<TData<String>>> getBookNotebook(@Query("puid") String puid,
                                                        @Query("bookId") String bookId,
                                                        @Query("noteBookName") String noteBookName,
                                                        @Query("noteBookIntro") String noteBookIntro,
                                                        @Query("openState") int openState,
                                                        @Query("tag") String tag);

    /**
     * Reads notes through a form-encoded POST. noteCids carries several cids in one string, and
     * the int fields getDetail, contSize, maxW, page and pageSize are written on every call.
     */
    @FormUrlEncoded
    @POST("apis/note_note/getOpenedNoteList")
    LiveData<Resource2<TShareNoteDataList>> getOpenedNotes(@Field("puid")String puid,
                                                           @Field("fpuid")String fpuid,
                                                           @Field("notebookCid")String notebookCid,
                                                           @Field("noteCids")String noteCids,
                                                           @Field("getDetail")int getDetail,
                                                           @Field("kw")String kw,
                                                           @Field("contSize")int contSize,
                                                           @Field("maxW")int maxW,
                                                           @Field("page")int page,
                                                           @Field("pageSize")int pageSize
    );

    /**
     * The reading notebook of a course chapter; the body is a JSON string holding the reading
     * notebook and its notebook, parsed by the caller.
     */
    @GET("apis/notebook/getReadingNoteBook")
    LiveData<Resource2<TData<String>>> getReadingNotebook(@Query("puid") String puid,
                                                           @Query("courseId") String courseId,
                                                           @Query("classId") String classId,
                                                           @Query("chapterId") String chapterId,
                                                           @Query("from") int from,
                                                           @Query("noteId") String noteId);
}
