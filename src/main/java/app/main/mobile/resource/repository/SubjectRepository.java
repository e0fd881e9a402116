package app.main.mobile.resource.repository;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.bean.SubjectList;
import com.elnoren.mobile.resource.bean.SubjectResponse;
import com.elnoren.mobile.resource.bean.SubjectResponse2;

import app.net.ApiClient;
import app.net.Resource2;
import resource.api.NoteSubjectApi;

import okhttp3.MultipartBody;

/**
 * Subject (专题) requests: the chapter tree, chapter edits, imports, uploads and creation. Every
 * call goes to the course host through NoteSubjectApi and returns a new LiveData.
 */
public class SubjectRepository {

    private NoteSubjectApi api() {
        return ApiClient.builder().baseUrl(NoteSubjectApi.MOOC_API_URL).create(NoteSubjectApi.class);
    }

    /**
     * Loads the subject with its knowledge tree for the given course id.
     */
    public LiveData<Resource2<SubjectList>> getSubjectList(String courseId) {
        return api().getSubjectList(String.format(NoteSubjectApi.COURSE_GAS_URL, courseId));
    }

    /**
     * Imports resources as chapters of the subject.
     */
    public LiveData<Resource2<SubjectResponse2>> importChapters(MultipartBody multipartBody) {
        return api().importZtChapter(multipartBody);
    }

    public LiveData<Resource2<String>> getUploadUrl(MultipartBody multipartBody) {
        return api().uploadFile(multipartBody);
    }

    /**
     * Deletes the node nodeId of the subject courseId.
     */
    public LiveData<Resource2<SubjectResponse>> deleteChapter(String courseId, String nodeId) {
        return api().deleteChapter(courseId, nodeId);
    }

    /**
     * Adds notes to the subject as resources.
     */
    public LiveData<Resource2<SubjectResponse2>> fetchSubjectResponse(MultipartBody multipartBody) {
        return api().addNoteResource(multipartBody);
    }

    /**
     * Saves the new order of the subject's chapters.
     */
    public LiveData<Resource2<SubjectResponse>> updateSubject(MultipartBody multipartBody) {
        return api().sortChapter(multipartBody);
    }

    public LiveData<Resource2<SubjectResponse<Resource>>> createSubject(MultipartBody multipartBody) {
        return api().createCourse(multipartBody);
    }

    /**
     * Creates the subject from a note.
     */
    public LiveData<Resource2<SubjectResponse<Resource>>> saveSubject(MultipartBody multipartBody) {
        return api().createByNote(multipartBody);
    }

    public LiveData<Resource2<String>> uploadFile(MultipartBody multipartBody) {
        return api().uploadFile(multipartBody);
    }

    public LiveData<Resource2<SubjectResponse>> createFolder(MultipartBody multipartBody) {
        return api().addOrUpdateFolder(multipartBody);
    }
}
