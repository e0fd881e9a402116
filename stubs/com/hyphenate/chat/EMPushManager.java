// Stand-in for the Hyphenate IM SDK (com.hyphenate.chat.EMPushManager): the offline-push settings
// kept on the IM server. The server cannot be reached: the calls fail.
package com.hyphenate.chat;

import com.hyphenate.exceptions.EMErrorCodes;
import com.hyphenate.exceptions.HyphenateException;

public class EMPushManager {

    EMPushManager() {
    }

    public void enableOfflinePush() throws HyphenateException {
        throw new HyphenateException(EMErrorCodes.USER_NOT_LOGIN, "not logged in to the IM server");
    }

    public void disableOfflinePush(int startHour, int endHour) throws HyphenateException {
        throw new HyphenateException(EMErrorCodes.USER_NOT_LOGIN, "not logged in to the IM server");
    }

    public void updatePushServiceForGroup(java.util.List<String> groupIds, boolean noPush) throws HyphenateException {
        throw new HyphenateException(EMErrorCodes.USER_NOT_LOGIN, "not logged in to the IM server");
    }
}
