// Stand-in for the CXIM client (com.ndk.cxim.CXIMClient). The native IM client is not here: it never
// connects, so login leaves it unconnected and no connection event is sent to the delegate.
package com.ndk.cxim;

import com.ndk.cxim.room.CXIMChatRoomManager;

public class CXIMClient {

    private static final CXIMClient instance = new CXIMClient();

    /** The connection listener the app registers; no connection events are sent here. */
    public Object delegate;
    public final CXIMChatManager chatManager = new CXIMChatManager();
    public final CXIMChatRoomManager chatRoomManager = new CXIMChatRoomManager();
    private CXIMConfig config;
    private String uid;
    private boolean autoLogin;

    public static CXIMClient getInstance() {
        return instance;
    }

    public void init(CXIMConfig config) {
        this.config = config;
    }

    public boolean isConnect() {
        return false;
    }

    public void login(String uid) {
        this.uid = uid;
    }

    public void setIsAutoLoginObj(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    public void logout() {
        uid = null;
    }
}
