/*
 * Contract for receiving a typed result through two separate notifications.
 */
package app.player.video.data;

public interface ResultCallback2<T> {

    void onComplete(T result);

    void onSuccess(T result);

}
