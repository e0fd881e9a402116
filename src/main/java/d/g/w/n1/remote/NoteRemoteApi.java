/*
 * Two memo-service requests built on NoteApi through an eagerly created shared instance. One
 * praises a note by cid, and the other fetches a page of notes for the current account's puid.
 */
package d.g.w.n1.remote;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TData;
import com.gartetor.to.TDataPageOffList;

import app.net.ApiClient;
import app.net.Resource2;

import app.note.remote.NoteApi;

public class NoteRemoteApi {

    public static NoteRemoteApi instance = new NoteRemoteApi();

    public static NoteRemoteApi getInstance() {
        return instance;
    }

    /**
     * Only the cid is sent here, and no account id is added, unlike getNotePage.
     */
    public LiveData<Resource2<TData<PraiseResult>>> praiseNote(String cid) {
        return ApiClient.forBaseUrl("https://memo.example/")
                .getService(NoteApi.class).getPraiseResult(cid);
    }

    /**
     * The puid goes first, followed by cid, page, pageSize and extra, all unchanged, to
     * getCooperateNotes.
     */
    public LiveData<Resource2<TDataPageOffList<NoteInfo>>> getNotePage(String cid, int page, int pageSize, String extra) {

        return ApiClient.forBaseUrl("https://memo.example/")
                .getService(NoteApi.class)
                .getCooperateNotes(AccountManager.getInstance().getCurrentAccount().getPuid(),
                        cid, page, pageSize, extra);
    }
}
