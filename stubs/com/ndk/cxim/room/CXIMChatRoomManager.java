// Stand-in for the CXIM client (com.ndk.cxim.room.CXIMChatRoomManager): the client's chat rooms. The client
// never connects, so joining a room and sending to it fail with "not connected"; a message that the client
// receives for a room goes to the listeners.
package com.ndk.cxim.room;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CXIMChatRoomManager {

    public static final int ERROR_NOT_CONNECTED = -1;

    /** Answers a join or a send. */
    public interface CXIMCallback {
        void onSuccess();

        void onError(int code, String message);
    }

    /** Hears the messages a room delivers. */
    public interface CXIMRoomMessageListener {
        void onMessageReceived(String roomId, String message);
    }

    private final List<CXIMRoomMessageListener> listeners = new CopyOnWriteArrayList<>();

    public void addMessageListener(CXIMRoomMessageListener listener) {
        listeners.add(listener);
    }

    public void removeMessageListener(CXIMRoomMessageListener listener) {
        listeners.remove(listener);
    }

    public void joinRoom(String roomId, CXIMCallback callback) {
        callback.onError(ERROR_NOT_CONNECTED, "not connected to the IM server");
    }

    public void leaveRoom(String roomId) {
    }

    public void sendMessage(String roomId, String message, CXIMCallback callback) {
        callback.onError(ERROR_NOT_CONNECTED, "not connected to the IM server");
    }

    /** Where the client hands on a message that a room delivered. */
    public void onMessageReceived(String roomId, String message) {
        for (CXIMRoomMessageListener listener : listeners) {
            listener.onMessageReceived(roomId, message);
        }
    }
}
