package com.elnoren.mobile.fanya.ui;

import android.os.Bundle;

import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

import com.elnoren.study.account.AccountManager;
import app.api.ApiUrls;
import app.classtask.PageState;

/**
 * The user's homework list or exam list, chosen by the "type" extra (BookState.LIST_TYPE or
 * PageState.LIST_TYPE), shown as a web page.
 */
public class HomeworkListActivity extends WebAppViewerActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        int type = getIntent().getIntExtra("type", 0);
        getIntent().putExtra("url", getListUrl(type, AccountManager.getInstance().getCurrentAccount().getPuid()));
        getIntent().putExtra("title", "");
        super.onCreate(savedInstanceState);
    }

    /**
     * Inferred: no homework/exam list address is in the tree; these follow the other message
     * pages of ApiUrls on the same host, named from the callers.
     */
    public static String getListUrl(int type, String puid) {
        StringBuilder query = new StringBuilder();
        ApiUrls.add(query, "puid", puid);
        return ApiUrls.url(type == PageState.LIST_TYPE ? "exam-list" : "homework-list", query);
    }
}
