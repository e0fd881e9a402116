package com.calvodor.multiVoice;

import com.calvodor.multiVoice.impl.ZalveToMeetingManagerImpl;

/**
 * Entry of the meeting module. init() sets up the meeting manager once the SDK is initialised and hands it out
 * as zalveToMeetingManager; dialing goes through the engine, so a meeting is reported connected only when the
 * engine connects it. unInit() stops the manager.
 */
public class ZalveToMeeting {

    public static ZalveToMeetingManager zalveToMeetingManager;

    public static void init() {
        ZalveToMeetingManagerImpl manager = ZalveToMeetingManagerImpl.getInnerInstance();
        manager.init();
        zalveToMeetingManager = manager;
    }

    public static void unInit() {
        ZalveToMeetingManagerImpl.getInnerInstance().unInit();
    }
}
