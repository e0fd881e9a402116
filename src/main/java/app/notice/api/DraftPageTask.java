/*
 * Runs handleDraftPage off the main thread, using the page and cursor kept by the observer. It
 * returns the page's last-page value, or 0 when the page carries no data.
 */
package app.notice.api;

import com.gartetor.to.TData;

import app.base2.task.BackgroundTask;

class DraftPageTask implements BackgroundTask<Integer> {
    private final TData data;
    private final DraftListObserver observer;

    public DraftPageTask(DraftListObserver observer, TData data) {
        this.observer = observer;
        this.data = data;
    }

    @Override
    public Integer doInBackground() {
        return observer.manager.handleDraftPage(data, observer.lastUpdateTime, observer.puid);
    }
}
