// Stand-in for the Hyphenate IM SDK (com.hyphenate.chat.EMChatRoomManager): the IM server's chat rooms.
// The server cannot be reached: no room is known, and calls that need the server fail.
package com.hyphenate.chat;

import com.hyphenate.EMChatRoomChangeListener;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.exceptions.EMErrorCodes;
import com.hyphenate.exceptions.HyphenateException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatRoomManager {

    private final List<EMChatRoomChangeListener> listeners = new CopyOnWriteArrayList<>();

    EMChatRoomManager() {
    }

    public void addChatRoomChangeListener(EMChatRoomChangeListener listener) {
        listeners.add(listener);
    }

    public void removeChatRoomListener(EMChatRoomChangeListener listener) {
        listeners.remove(listener);
    }

    public EMChatRoom getChatRoom(String roomId) {
        return null;
    }

    public void joinChatRoom(String roomId, EMValueCallBack<EMChatRoom> callback) {
        if (callback != null) {
            callback.onError(EMErrorCodes.USER_NOT_LOGIN, "not logged in to the IM server");
        }
    }

    public void asyncFetchChatRoomFromServer(String roomId, EMValueCallBack<EMChatRoom> callback) {
        callback.onError(EMErrorCodes.USER_NOT_LOGIN, "not logged in to the IM server");
    }

    public EMCursorResult<String> fetchChatRoomMembers(String roomId, String cursor, int pageSize)
            throws HyphenateException {
        throw new HyphenateException(EMErrorCodes.USER_NOT_LOGIN, "not logged in to the IM server");
    }

    public void asyncMuteChatRoomMembers(String roomId, List<String> members, long duration,
                                         EMValueCallBack<EMChatRoom> callback) {
        callback.onError(EMErrorCodes.USER_NOT_LOGIN, "not logged in to the IM server");
    }
}
