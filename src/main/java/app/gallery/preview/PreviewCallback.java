/*
 * Single-method callback that signals a preview is ready.
 */
package app.gallery.preview;

public interface PreviewCallback {

    void onPreviewReady();
}
