// Stand-in for the Hyphenate IM SDK (com.hyphenate.chat.adapter.EMACallSession): a native call session.
package com.hyphenate.chat.adapter;

public class EMACallSession {

    public enum EndReason {
        HANGUP, NORESPONSE, REJECT, BUSY, FAIL, UNSUPPORTED, OFFLINE
    }
}
