package app.core.study.screencast.cast.socket.listener;

import app.core.study.screencast.cast.event.WsEvent;

/**
 * Receives the events of a screen cast websocket client.
 */
public interface WsListener {

    void onWsEvent(WsEvent event);
}
