package com.elnoren.study.contacts.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.study.contacts.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/**
 * The follow / unfollow screen that contact lists open through ValidateFriendActivity.start.
 */
@RunWith(RobolectricTestRunner.class)
public class ValidateFriendActivityTest {

    @Test
    public void startPassesTheIdsAndTheMode() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        ValidateFriendActivity.start(host, 3, "1001", "2002", true);

        Intent started = Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals(ValidateFriendActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("1001", started.getStringExtra(ValidateFriendActivity.EXTRA_FRIEND_ID));
        assertEquals("2002", started.getStringExtra(ValidateFriendActivity.EXTRA_FRIEND_PUID));
        assertTrue(started.getBooleanExtra(ValidateFriendActivity.EXTRA_REMOVE_FRIEND, false));
    }

    @Test
    public void unfollowModeShowsThePersonAndCancelCloses() {
        Intent intent = ValidateFriendActivity.buildIntent(
                org.robolectric.RuntimeEnvironment.getApplication(), "1001", "", true);
        intent.putExtra(ValidateFriendActivity.EXTRA_NAME, "Li Lei");
        ActivityController<ValidateFriendActivity> controller =
                Robolectric.buildActivity(ValidateFriendActivity.class, intent).setup();
        ValidateFriendActivity activity = controller.get();

        assertEquals(activity.getString(R.string.validate_friend_remove_title),
                ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("Li Lei", ((TextView) activity.findViewById(R.id.tvName)).getText().toString());

        ((Button) activity.findViewById(R.id.btnLeft)).performClick();

        assertTrue(activity.isFinishing());
    }
}
