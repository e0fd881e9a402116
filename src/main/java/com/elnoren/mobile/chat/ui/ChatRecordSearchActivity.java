package com.elnoren.mobile.chat.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.elnoren.mobile.R;

import app.list.KeyboardAwareActivity;
import chat.conversation.ui.ChatRecordSearchPanelFragment;

/**
 * Searches the records of one chat (extra conversationId) by date, picture, video or, with
 * searchByMember, by member; hosts a ChatRecordSearchPanelFragment with this activity's extras.
 */
public class ChatRecordSearchActivity extends KeyboardAwareActivity {

    public ChatRecordSearchPanelFragment panelFragment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        if (savedInstanceState == null) {
            panelFragment = new ChatRecordSearchPanelFragment();
            panelFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fl_container, panelFragment)
                    .commit();
        } else {
            panelFragment = (ChatRecordSearchPanelFragment) getSupportFragmentManager().findFragmentById(R.id.fl_container);
        }
    }
}
