/*
 * Static registry for the HandlerProvider that resolves video preview pages; getPlayer returns
 * null until setPlayer is called.
 */
package app.media;

import gallery.handler.HandlerProvider;

/**
 * 播放器
 */
public class PlayerHolder {

    public static HandlerProvider player;

    public static void setPlayer(HandlerProvider player) {
        PlayerHolder.player = player;
    }

    public static HandlerProvider getPlayer() {
        return player;
    }
}
