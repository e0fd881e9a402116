/*
 * Three hooks that mark a gesture's start, end or cancellation.
 */
package app.imageedit.callback;

public interface GestureHandler {
    void onStart();
    void onEnd();
    void onCancel();
}
