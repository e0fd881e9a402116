package app.lib.data.request;

import okhttp3.Call;

/**
 * A request a page started; releasing the page cancels it.
 */
public class StudyLauncher {

    private Call call;

    public StudyLauncher(Call call) {
        this.call = call;
    }

    public void release() {
        if (call != null) {
            call.cancel();
            call = null;
        }
    }
}
