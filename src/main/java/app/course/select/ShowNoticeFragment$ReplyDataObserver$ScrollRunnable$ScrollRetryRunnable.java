package app.course.select;

/**
 * Second scroll pass, run 200 ms after the first selection, to land on the row once layout has
 * settled.
 */
public class ShowNoticeFragment$ReplyDataObserver$ScrollRunnable$ScrollRetryRunnable implements Runnable {
    public final ShowNoticeFragment$ReplyDataObserver$ScrollRunnable scrollRunnable;

    public ShowNoticeFragment$ReplyDataObserver$ScrollRunnable$ScrollRetryRunnable(ShowNoticeFragment$ReplyDataObserver$ScrollRunnable showNoticeFragment$ReplyDataObserver$ScrollRunnable) {
        this.scrollRunnable = showNoticeFragment$ReplyDataObserver$ScrollRunnable;
    }

    @Override
    public void run() {
        // Passes position + 1 again, matching the row offset used by the first pass.
        ShowNoticeFragment.scrollToPosition(this.scrollRunnable.observer.fragment, this.scrollRunnable.position + 1, this.scrollRunnable.index);
    }
}
