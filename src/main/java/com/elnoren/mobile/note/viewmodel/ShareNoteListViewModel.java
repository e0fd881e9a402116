/*
 * Gives a screen a list of shared notes by passing its query straight to the remote API and
 * returning the resulting LiveData; it keeps no state of its own.
 */
package com.elnoren.mobile.note.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;

import com.elnoren.mobile.note.bean.TShareNoteDataList;

import d.g.w.n1.remote.ShareNoteRemoteApi;
import app.net.Resource2;

public class ShareNoteListViewModel extends AndroidViewModel {

    public ShareNoteListViewModel(@NonNull Application application) {
        super(application);
    }
    /**
     * Each call starts a new request; the caller observes the returned Resource2 for its loading
     * state and data.
     */
    public LiveData<Resource2<TShareNoteDataList>> loadShareNotes(String userId, String sortBy, String fid, String cid, String keyWord, int pageNum, int pageSize, int offset, int limit) {
        return ShareNoteRemoteApi.getInstance().getShareNotes(userId,sortBy,fid,cid,keyWord,pageNum,pageSize,offset,limit);
    }

}
