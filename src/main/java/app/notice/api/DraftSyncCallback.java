/*
 * Posts a FlagHolder event once a draft page is merged. The flag is false when handleDraftPage
 * returned 1 and true for any other value, such as 0.
 */
package app.notice.api;

import app.base2.task.TaskCallback;
import app.notice.model.FlagHolder;

import org.greenrobot.eventbus.EventBus;

class DraftSyncCallback implements TaskCallback<Integer> {
    private final DraftListObserver observer;

    public DraftSyncCallback(DraftListObserver observer) {this.observer = observer;}

    @Override
    public void onComplete(Integer result) {
        EventBus.getDefault().post(new FlagHolder(result != 1));
    }

    @Override
    public void onError(Throwable error) {

    }
}
