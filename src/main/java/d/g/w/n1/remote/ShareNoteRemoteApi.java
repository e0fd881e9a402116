/*
 * A single pass-through to getNoteActivity on NoteApi, reached through an eagerly created shared
 * instance, that returns the service's LiveData.
 */
package d.g.w.n1.remote;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.note.bean.TShareNoteDataList;

import app.net.ApiClient;
import app.net.Resource2;

import app.note.remote.NoteApi;

public class ShareNoteRemoteApi {

    public static ShareNoteRemoteApi instance = new ShareNoteRemoteApi();

    public static ShareNoteRemoteApi getInstance() {
        return instance;
    }

    /**
     * The argument order differs from NoteRepository.getShareNoteList: pageSize comes second,
     * noteType comes before disable, and no flag is sent.
     */
    public LiveData<Resource2<TShareNoteDataList>> getShareNotes(String ut, String pageSize, String activeId, String noteBookId, String cid, int noteType, int disable, int pageNum, int pageOffset) {

        return ApiClient.forBaseUrl("https://social.example/")
                .getService(NoteApi.class)
                .getNoteActivity(ut, pageSize, activeId, noteBookId, cid, noteType, disable, pageNum, pageOffset);
    }
}
