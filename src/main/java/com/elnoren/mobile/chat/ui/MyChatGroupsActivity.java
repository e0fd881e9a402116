package com.elnoren.mobile.chat.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.elnoren.mobile.R;

import app.list.KeyboardAwareActivity;
import chat.conversation.ui.MyChatGroupsFragment;

/**
 * Lists the user's group chats to pick from; hosts a MyChatGroupsFragment, handing it this
 * activity's intent extras (title, choiceModel, selectedItems, maxcount ...) as arguments. The
 * picked chats come back in the result as "selectedItems".
 */
public class MyChatGroupsActivity extends KeyboardAwareActivity {

    public MyChatGroupsFragment groupsFragment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        if (savedInstanceState == null) {
            groupsFragment = new MyChatGroupsFragment();
            groupsFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fl_container, groupsFragment)
                    .commit();
        } else {
            groupsFragment = (MyChatGroupsFragment) getSupportFragmentManager().findFragmentById(R.id.fl_container);
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment leaves its search or selection state first.
        if (groupsFragment != null && groupsFragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
