// Stand-in for the native SIP engine library (com.zaldavia.sipjni.ZaldaViaSipJNI), which is not available.
// No native engine is loaded: registration and dialing answer -1 ("not registered" / "no call"), which the
// callers already treat as failure; the other calls do nothing.
package com.zaldavia.sipjni;

public class ZaldaViaSipJNI {

    public interface StatusListener {
        void onEvent(int type, String jsonEvent);
    }

    private static final ZaldaViaSipJNI INSTANCE = new ZaldaViaSipJNI();

    private StatusListener listener;

    public static ZaldaViaSipJNI getInstance() {
        return INSTANCE;
    }

    public int rk_initialize(StatusListener listener) {
        this.listener = listener;
        return -1;
    }

    public int rk_register(String uid, String pwd, int keepAliveTime, String host, int port, int transport, int timeout) {
        return -1;
    }

    public void rk_unregister(int regId) {
    }

    public int rk_dial(String called, String server, String sdp, int timeout) {
        return -1;
    }

    public int rk_dial_direct(String localName, String localPwd, String localIp, int localPort, int transport,
                              String destUid, String remoteSdp, int timeout) {
        return -1;
    }

    public void rk_answer(int callNo, String sdp, int timeout) {
    }

    public void rk_hangup(int callNo) {
    }

    public void rk_set_callerid(String uid, String name) {
    }

    public void rk_send_text(int callNo, String called, String server, String text) {
    }

    public void rk_modify_call(int callNo, String sdp) {
    }
}
