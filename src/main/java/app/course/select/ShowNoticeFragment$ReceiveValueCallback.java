package app.course.select;

import android.webkit.ValueCallback;

/**
 * Receives a WebView script result; the result string itself is ignored, only the two flags chosen
 * at creation matter.
 */
public class ShowNoticeFragment$ReceiveValueCallback implements ValueCallback<String> {
    public final boolean clearState;
    public final ShowNoticeFragment fragment;
    public final boolean keepState;

    public ShowNoticeFragment$ReceiveValueCallback(ShowNoticeFragment showNoticeFragment, boolean z, boolean z2) {
        this.fragment = showNoticeFragment;
        this.clearState = z;
        this.keepState = z2;
    }

    @Override
    public void onReceiveValue(String str) {
        // The work is posted rather than done inline so that it runs on the handler's thread after
        // this callback returns.
        this.fragment.getHandler().post(new ShowNoticeFragment$ReceiveValueCallback$ReceiveValueRunnable(this));
    }
}
