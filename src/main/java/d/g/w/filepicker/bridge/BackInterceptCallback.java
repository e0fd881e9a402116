package d.g.w.filepicker.bridge;

/**
 * Called on each back press while a page intercepts the back key.
 */
public interface BackInterceptCallback {
    /**
     * True when the press was consumed, so the screen does not go back itself.
     */
    boolean intercept();
}
