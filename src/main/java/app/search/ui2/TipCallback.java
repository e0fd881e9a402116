/*
 * Receives the suggestion that SearchSourceTipFragment reports when one is tapped.
 */
package app.search.ui2;

public interface TipCallback {
    public void onTip(String tip);
}
