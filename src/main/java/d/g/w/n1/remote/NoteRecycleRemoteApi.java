/*
 * Sends recycle-bin requests to the NoteRecycleApi and NoteApi services. Each request carries the
 * puid of the current account, read when the call is made, so an account must be signed in before
 * any method runs.
 */
package d.g.w.n1.remote;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.note.bean.NoteRecyclebinResouceCount;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TData;

import app.net.ApiClient;
import app.net.Resource2;

import app.core.feature.note.NoteRecycleApi;
import app.note.remote.NoteApi;

public class NoteRecycleRemoteApi {

    public static NoteRecycleRemoteApi instance = new NoteRecycleRemoteApi();

    public static NoteRecycleRemoteApi getInstance() {
        return instance;
    }

    /**
     * The puid is read on each call, so a switch of account needs no reset of this object.
     */
    public LiveData<Resource2<TData<NoteRecyclebinResouceCount>>> getRecycleBinCount() {

        return ApiClient.forBaseUrl("https://memo.example/")
                .getService(NoteRecycleApi.class)
                .getRecycleCount(AccountManager.getInstance().getCurrentAccount().getPuid());
    }

    /**
     * Calls deleteRecycleResource with the current puid and cid. The boolean goes out as 1 for
     * true and 0 for false.
     */
    public LiveData<Resource2<TData<String>>> setNoteShared(String cid, boolean test) {

        return ApiClient.forBaseUrl("https://memo.example/")
                .getService(NoteApi.class)
                .deleteRecycleResource(AccountManager.getInstance().getCurrentAccount()
                        .getPuid(), cid, test ? 1 : 0);
    }

    /**
     * Calls restoreRecycleNotes with the current puid and cid, and returns that request's LiveData
     * unchanged.
     */
    public LiveData<Resource2<TData<String>>> getNoteShareInfo(String cid) {

        return ApiClient.forBaseUrl("https://memo.example/")
                .getService(NoteApi.class)
                .restoreRecycleNotes(AccountManager.getInstance().getCurrentAccount()
                        .getPuid(), cid);
    }
}
