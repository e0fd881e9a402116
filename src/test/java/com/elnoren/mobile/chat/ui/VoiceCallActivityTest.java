package com.elnoren.mobile.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.elnoren.mobile.chat.manager.CallManager;
import com.elnoren.mobile.chat.manager.VoiceCallManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The call page: a call whose manager has no one to show is closed at once, and the call is not dialled.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceCallActivityTest {

    private ActivityController<VoiceCallActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
        VoiceCallManager.instance = null;
    }

    @Test
    public void pageWithoutCallerClosesWithoutStartingTheCall() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        VoiceCallManager manager = VoiceCallManager.getInstance(app);

        controller = Robolectric.buildActivity(VoiceCallActivity.class).setup();

        assertTrue(controller.get().isFinishing());
        assertEquals(CallManager.CallingState.NORMAL, manager.callingState);
    }
}
