package app.core.mobile.subscribe;

/**
 * Subscription markets and the screens that follow their loading.
 */
public class SubscribeManager {

    /**
     * Told when a market starts loading and when its result arrives.
     */
    public interface MarketListener {
        void onLoadStart();

        void onLoadResult(Object object);
    }
}
