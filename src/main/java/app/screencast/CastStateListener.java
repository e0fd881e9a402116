package app.screencast;

/**
 * Screen cast state listener under the name the class list uses; it is registered with
 * ClassCastScreenManager like any ScreenCastCallback2.
 */
public interface CastStateListener extends ScreenCastCallback2 {

    void onCastStateChanged(int castState);

    @Override
    default void onStateChanged(int state) {
        onCastStateChanged(state);
    }
}
