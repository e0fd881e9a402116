/*
 * Handles the server reply to one draft-list request made by fetchDrafts. A successful reply with
 * result 1 is merged into the local store on a background thread by DraftPageTask, and
 * DraftSyncCallback reports the outcome. An error reply posts a FlagHolder(false) event. Both
 * paths clear the manager's loading flag.
 */
package app.notice.api;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

import com.elnoren.mobile.notify.bean.TListDraft;
import com.gartetor.to.TData;

import app.net.Resource2;
import app.base2.task.TaskExecutor;
import app.notice.model.FlagHolder;

import org.greenrobot.eventbus.EventBus;

class DraftListObserver implements Observer<Resource2<TData<TListDraft>>> {

    final NoticeSyncManager manager;


    /**
     * The cursor sent with this request. A value of 0 marks the first page of a full fetch.
     */
    final long lastUpdateTime;


    final String puid;

    public DraftListObserver(NoticeSyncManager manager, long lastUpdateTime, String puid) {
        this.manager = manager;
        this.lastUpdateTime = lastUpdateTime;
        this.puid = puid;
    }

    @Override
    public void onChanged(@Nullable Resource2<TData<TListDraft>> result) {
        if (result.isSuccess()) {
            TData<TListDraft> data = result.data;
            if (data != null && data.getResult() == 1) { // 成功
                TaskExecutor.getBackgroundExecutor().execute(new DraftPageTask(this, data))
                        .then((LifecycleOwner) NoticeSyncManager.getContext(manager), new DraftSyncCallback(this));
            }
            // The flag is cleared even when the result is not 1, so a later fetchDrafts is not
            // blocked.
            NoticeSyncManager.setLoadingDrafts(manager, false);
        } else if (result.isError()) {
            NoticeSyncManager.setLoadingDrafts(manager, false);
            EventBus.getDefault().post(new FlagHolder(false));
        }
    }
}
