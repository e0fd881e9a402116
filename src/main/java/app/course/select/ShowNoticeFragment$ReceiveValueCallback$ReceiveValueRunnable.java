package app.course.select;

/**
 * Runs on the fragment's handler thread after a script result arrives, so view state is changed
 * off the WebView callback.
 */
public class ShowNoticeFragment$ReceiveValueCallback$ReceiveValueRunnable implements Runnable {
    public final ShowNoticeFragment$ReceiveValueCallback callback;

    public ShowNoticeFragment$ReceiveValueCallback$ReceiveValueRunnable(ShowNoticeFragment$ReceiveValueCallback receiveValueCallback) {
        this.callback = receiveValueCallback;
    }

    @Override
    public void run() {
        // Loading state is cleared first, so applyBodyResult sees it already reset.
        if (this.callback.clearState) {
            ShowNoticeFragment.clearLoadingState(this.callback.fragment);
        }
        ShowNoticeFragment.applyBodyResult(this.callback.fragment, this.callback.keepState);
    }
}
