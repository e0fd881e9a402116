package lib.mobile.main.market;

/**
 * The data of a subscription market and the screens that follow it.
 */
public class MarketData {

    /**
     * Told when a market has no data, and when its data changed.
     */
    public interface MarketListener {
        void onDataEmpty();

        void onDataChanged(Object data);
    }
}
