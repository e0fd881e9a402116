package app.course.select;

/**
 * Delayed first pass of the auto scroll to a marked reply; it selects the row and schedules one
 * retry.
 */
public class ShowNoticeFragment$ReplyDataObserver$ScrollRunnable implements Runnable {
    public final ShowNoticeFragment$ReplyDataObserver observer;
    public final int position;
    public final int index;

    public ShowNoticeFragment$ReplyDataObserver$ScrollRunnable(ShowNoticeFragment$ReplyDataObserver showNoticeFragment$ReplyDataObserver, int i, int i2) {
        this.observer = showNoticeFragment$ReplyDataObserver;
        this.position = i;
        this.index = i2;
    }

    @Override
    public void run() {
        // Offset by one row to account for the list's header.
        ShowNoticeFragment.getListView(this.observer.fragment).setSelection(this.position + 1);
        this.observer.fragment.getHandler().postDelayed(new ShowNoticeFragment$ReplyDataObserver$ScrollRunnable$ScrollRetryRunnable(this), 200);
    }
}
