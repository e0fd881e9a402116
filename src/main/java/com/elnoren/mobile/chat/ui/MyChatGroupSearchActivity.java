package com.elnoren.mobile.chat.ui;

import android.os.Bundle;

import app.list.SearchActivity;
import app.search.history.SearchBaseView;
import chat.conversation.ui.MyChatGroupsFragment;

/**
 * Searches the user's group chats by name; the list takes this activity's extras (choice mode,
 * selected items ...) like MyChatGroupsActivity, and filters as the user types.
 */
public class MyChatGroupSearchActivity extends SearchActivity {

    /**
     * 我的群聊搜索
     */
    public static final int SEARCH_TYPE_MY_CHAT_GROUPS = 71;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setLiveSearch(true);
        searchType = SEARCH_TYPE_MY_CHAT_GROUPS;
        super.onCreate(savedInstanceState);
    }

    @Override
    public SearchBaseView createResultFragment() {
        return new MyChatGroupsFragment();
    }
}
