/*
 * Re-renders the fragment with the content string held by its ImageParseCallback, after being
 * posted to the fragment's handler.
 */
package group.topic.detail;

class ImageLoadRunnable implements Runnable {
    private final ImageParseCallback callback;

    ImageLoadRunnable(ImageParseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.fragment.refreshContent(callback.content);
    }
}
