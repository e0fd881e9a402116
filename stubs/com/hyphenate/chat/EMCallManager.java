// Stand-in for the Hyphenate IM SDK (com.hyphenate.chat.EMCallManager): voice calls through the IM
// server. The server cannot be reached: a call cannot be made, and there is never a call to answer or end.
package com.hyphenate.chat;

import com.hyphenate.exceptions.EMNoActiveCallException;
import com.hyphenate.exceptions.EMServiceNotReadyException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMCallManager {

    public interface EMCallPushProvider {
        void onRemoteOffline(String to);
    }

    private final EMCallOptions callOptions = new EMCallOptions();
    private final List<EMCallStateChangeListener> listeners = new CopyOnWriteArrayList<>();
    private EMCallPushProvider pushProvider;

    EMCallManager() {
    }

    /** The broadcast action of incoming calls; none arrive here. */
    public String getIncomingCallBroadcastAction() {
        return "com.hyphenate.action.incomingcall";
    }

    public EMCallOptions getCallOptions() {
        return callOptions;
    }

    public void setPushProvider(EMCallPushProvider provider) {
        this.pushProvider = provider;
    }

    public void addCallStateChangeListener(EMCallStateChangeListener listener) {
        listeners.add(listener);
    }

    public void removeCallStateChangeListener(EMCallStateChangeListener listener) {
        listeners.remove(listener);
    }

    public void makeVoiceCall(String username) throws EMServiceNotReadyException {
        throw new EMServiceNotReadyException("not logged in to the IM server");
    }

    public void answerCall() throws EMNoActiveCallException {
        throw new EMNoActiveCallException("no active call");
    }

    public void rejectCall() throws EMNoActiveCallException {
        throw new EMNoActiveCallException("no active call");
    }

    public void endCall() throws EMNoActiveCallException {
        throw new EMNoActiveCallException("no active call");
    }
}
