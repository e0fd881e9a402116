/*
 * Search screen that sets searchType to 1 before the base onCreate runs, so the value is in place
 * during the base class's setup. Each search builds a web search address with the keyword
 * URL-encoded, opens it in WebAppCommonViewer with the client tool enabled, and then finishes this
 * screen.
 */
package com.elnoren.mobile.main.ui;

import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;

import app.search.ui.SearchActivity;
import app.util2.HttpUtils2;

public class FaxianSearchActivity extends SearchActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        searchType = 1;
        super.onCreate(savedInstanceState);
        keywordInput.setHint(R.string.knowledge_search);
    }

    @Override
    public void onSearch(String searchWord) {
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(1);
        params.setUrl(String.format("http://m.search-portal.example/msearch.jsp?sw=%s", HttpUtils2.urlEncode(searchWord)));
        params.setTitle(getString(R.string.search_web));
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
        finish();
    }
}
