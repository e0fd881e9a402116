/*
 * Receives the HTML string produced by evaluating the topic content and hands it to the presenter,
 * then shows the title and tells the fragment that loading has finished.
 */
package group.topic.detail;

import android.webkit.ValueCallback;

import app.util2.StringUtils3;

class HtmlValueCallback implements ValueCallback<String> {
    private final TopicBodyRunnable runnable;
    private final String title;

    HtmlValueCallback(TopicBodyRunnable runnable, String title) {
        this.runnable = runnable;
        this.title = title;
    }

    @Override
    public void onReceiveValue(final String html) {
        runnable.listener.fragment.getPresenter().handleContentHtml(html, runnable.listener.callback);
        // An empty result is also passed to the listener's outer callback as null.
        if (StringUtils3.isEmpty(html) && runnable.listener.callback != null) {
            if (runnable.listener.callback != null) {
                runnable.listener.callback.onReceiveValue(null);
            }
        }
        runnable.listener.fragment.getPresenter().showTitle(title + "");
        runnable.listener.fragment.afterContentLoaded(title,
                runnable.listener.body.getRtf_content());
    }
}
