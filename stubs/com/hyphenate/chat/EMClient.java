// Stand-in for the Hyphenate IM SDK (com.hyphenate.chat.EMClient): entry point of the IM service.
// Nobody is signed in to the IM server here; conversations and messages live in memory only.
package com.hyphenate.chat;

public class EMClient {

    private static EMClient instance;

    private final EMChatManager chatManager = new EMChatManager();
    private final EMGroupManager groupManager = new EMGroupManager();
    private final EMChatRoomManager chatRoomManager = new EMChatRoomManager();
    private final EMCallManager callManager = new EMCallManager();
    private final EMPushManager pushManager = new EMPushManager();

    public static synchronized EMClient getInstance() {
        if (instance == null) {
            instance = new EMClient();
        }
        return instance;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    public EMChatRoomManager chatroomManager() {
        return chatRoomManager;
    }

    public EMCallManager callManager() {
        return callManager;
    }

    /** The signed-in IM user: none, as no sign-in to the IM server can be made. */
    public String getCurrentUser() {
        return null;
    }

    public boolean isLoggedInBefore() {
        return false;
    }

    /** Signs in to the IM server, which cannot be reached here: the callback gets the error. */
    public void login(String username, String password, com.hyphenate.EMCallBack callback) {
        if (callback != null) {
            callback.onError(com.hyphenate.exceptions.EMErrorCodes.SERVER_NOT_REACHABLE,
                    "the IM server cannot be reached");
        }
    }

    public EMPushManager pushManager() {
        return pushManager;
    }
}
