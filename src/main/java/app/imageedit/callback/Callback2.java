/*
 * Single completion hook, called by SaveBitmapTask after its result handler.
 */
package app.imageedit.callback;

public interface Callback2 {


    void onComplete();

}
