package com.elnoren.mobile.chat.ui;

import android.os.Bundle;

import com.elnoren.mobile.R;

import chat.conversation.ui.AddFriendSearchFragment;
import app.list.SearchActivity;
import app.search.history.SearchBaseView;

/**
 * 添加好友: the search screen whose results come from AddFriendSearchFragment. The lookup runs
 * when the keyword is submitted, not while typing.
 */
public class AddFriendActivity extends SearchActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setLiveSearch(false);
        super.onCreate(savedInstanceState);
    }

    @Override
    public String getHintText() {
        return getString(R.string.pcenter_message_add_friends);
    }

    @Override
    public SearchBaseView createResultFragment() {
        return new AddFriendSearchFragment();
    }
}
