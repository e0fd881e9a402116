/*
 * After the post task completes, schedules TopicBodyRunnable on the fragment's handler 150 ms
 * later; that runnable and HtmlValueCallback read these fields directly. Errors are ignored, so on
 * failure nothing is scheduled.
 */
package group.topic.detail;

import android.webkit.ValueCallback;

import com.elnoren.mobile.group.TopicBody;

import app.base2.task.TaskCallback;

class TopicPostListener implements TaskCallback<Void> {
    final TopicDetailFragment fragment;

    final TopicBody body;
    final ValueCallback callback;

    TopicPostListener(TopicDetailFragment fragment, TopicBody body, ValueCallback callback) {
        this.fragment = fragment;
        this.body = body;
        this.callback = callback;
    }

    @Override
    public void onComplete(Void par1) {
        fragment.getHandler().postDelayed(new TopicBodyRunnable(this), 150);
    }

    @Override
    public void onError(Throwable th) {
    }
}
