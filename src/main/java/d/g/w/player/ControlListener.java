/*
 * Callbacks for when a player is released or ready.
 */
package d.g.w.player;

public interface ControlListener {
    void onRelease();
    void onReady();
}
