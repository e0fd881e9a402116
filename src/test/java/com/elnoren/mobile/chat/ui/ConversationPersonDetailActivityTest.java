package com.elnoren.mobile.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * A one-to-one chat's info page: it shows the partner, and its footer clears the chat records
 * with that person once the user confirms.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationPersonDetailActivityTest {

    @After
    public void tearDown() {
        EMClient.getInstance().chatManager().deleteConversation("u2", true);
    }

    @Test
    public void showsThePartnerAndClearsTheChatRecords() {
        EMConversation chat = EMClient.getInstance().chatManager()
                .getConversation("u2", EMConversation.EMConversationType.Chat, true);
        chat.insertMessage(EMMessage.createTxtSendMessage("See you", "u2"));
        ContactPersonInfo person = new ContactPersonInfo();
        person.setUid("u2");
        person.setName("Han Meimei");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConversationPersonDetailActivity.class);
        intent.putExtra("personInfo", person);
        ConversationPersonDetailActivity activity =
                Robolectric.buildActivity(ConversationPersonDetailActivity.class, intent).setup().get();

        assertEquals("Han Meimei", ((TextView) activity.findViewById(R.id.tvUserName0)).getText().toString());

        activity.footer.clearRecordText.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CustomerDialog);
        assertNotNull(EMClient.getInstance().chatManager().getConversation("u2"));
        ((CustomerDialog) dialog).okButton.performClick();
        ShadowLooper.idleMainLooper();

        assertNull(EMClient.getInstance().chatManager().getConversation("u2"));
    }
}
