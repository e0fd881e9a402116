package d.g.w.filepicker.bridge;

/**
 * A screen whose back key a web page may take over (see AndroidBackInterceptProtocol); null gives
 * the back key back to the screen.
 */
public interface BackInterceptor {
    void setCallback(BackInterceptCallback callback);
}
