/*
 * Carries one call error in a public field; the constructor sets it and getError returns it as is.
 */
package app.chat.model;

import com.hyphenate.chat.EMCallStateChangeListener;

/**
 * 对CallError的封装
 */
public class CallErrorHolder {

    public EMCallStateChangeListener.CallError error;

    public CallErrorHolder(EMCallStateChangeListener.CallError error) {
        this.error = error;
    }

    public EMCallStateChangeListener.CallError getError() {
        return error;
    }
}
