// Stand-in for the Hyphenate IM SDK (com.hyphenate.chat.EmCallManager): static access to the native
// call session. There is never a call session here.
package com.hyphenate.chat;

import com.hyphenate.chat.adapter.EMACallSession;

public class EmCallManager {

    public static String getCallSessionId() {
        return null;
    }

    /** Ends the current call session; with none open there is nothing to end. */
    public static void endCall(EMACallSession.EndReason reason) {
    }
}
