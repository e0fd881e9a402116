/*
 * Turns the web page into a universal search screen for CLIENT_OPEN_SEARCH_UNIVERSAL.
 * onViewCreated must run first, because it finds the container and toolbar that execute and
 * addFragment use. execute hides the page title, switches the web fragment into search mode,
 * places a HomeSearchView in the toolbar and adds a SearchFragment to the container. Keywords
 * picked in the fragment, or submitted in the search view, are sent back to the page as
 * {"searchWord": key}, and text changes show or hide the fragment. The view, fragment and callback
 * live in fields, so repeated calls reuse them.
 */
package app.webapp.jsbridge.features;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage2.MainWebSearchActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.ui.toolbar.WebToolbar;
import com.gartetor.ui.HomeSearchView;
import com.gartetor.ui.WebClient;

import app.core.base.util.DisplayUtils;
import app.base2.util.StringUtils2;
import app.search.ui2.SearchFragment;
import app.search.ui2.SearchFragmentListener;
import d.g.w.filepicker.bridge.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打开通用搜索
 */
@Protocol(name = "CLIENT_OPEN_SEARCH_UNIVERSAL")
public class OpenUniversalSearchAction extends BaseProtocol {

    /**
     * Found in onViewCreated; it hosts the search fragment and gets a 48dp top margin when the
     * fragment is first added.
     */
    public FrameLayout chatRoomContainer;
    /**
     * Created on the first addFragment and reused after that; it is hidden and shown, never
     * removed.
     */
    public SearchFragment searchFragment;
    public WebToolbar toolbar;
    /**
     * Created on the first execute and reused by later calls, which only refresh its placeholder
     * and callback.
     */
    public HomeSearchView searchView;

    public OpenUniversalSearchAction(Activity activity, WebClient client) {
        super(activity, client);
    }

    private void sendSearchEvent(String searchKey) {
        // An empty key, or a missing client, sends nothing to the page.
        if (StringUtils2.isEmpty(searchKey)) {
            return;
        }

        if (client == null) {
            return;
        }

        try {
            JSONObject obj = new JSONObject();
            obj.put("searchWord", searchKey);
            // The page receives, for example, {"searchWord":"math"} under the same protocol name
            // that opened the search.
            client.sendJsCallback("CLIENT_OPEN_SEARCH_UNIVERSAL", obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void addFragment() {
        // The listener is set once, together with the fragment; a picked keyword is first written
        // into the search view, then the fragment is hidden and the keyword is reported.
        if (searchFragment == null) {
            searchFragment = SearchFragment.newInstance();
            searchFragment.setListener(new SearchFragmentListener() {
                @Override
                public void onKeyword(String searchKey) {
                    searchView.setSearchKey(searchKey);
                    // 隐藏搜索Fragment
                    hideFragment();
                    // 关键词搜索
                    sendSearchEvent(searchKey);
                }
            });
        }

        // Once the fragment is attached, repeated execute calls stop here, so the margin change
        // and the add transaction run only once.
        if (searchFragment.isAdded()) {
            return;
        }
        // The cast requires the container's parent to use RelativeLayout params; the 48dp margin
        // becomes, for example, 144px at a density of 3.0.
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) chatRoomContainer.getLayoutParams();
        layoutParams.topMargin = DisplayUtils.dpToPx(activity, 48.0f);
        chatRoomContainer.setLayoutParams(layoutParams);

        chatRoomContainer.setVisibility(View.VISIBLE);

        // commitAllowingStateLoss lets the add go through even after the host fragment's state has
        // been saved.
        webFragment.getChildFragmentManager()
                .beginTransaction()
                .add(R.id.fl_chat_room, searchFragment)
                .commitAllowingStateLoss();
    }

    private void hideFragment() {
        // Both helpers do nothing until the fragment exists and is attached.
        if (searchFragment != null && searchFragment.isAdded()) {
            webFragment.getChildFragmentManager().beginTransaction().hide(searchFragment).commitAllowingStateLoss();
        }
    }

    private void showFragment() {
        if (searchFragment != null && searchFragment.isAdded()) {
            webFragment.getChildFragmentManager().beginTransaction().show(searchFragment).commitAllowingStateLoss();
        }
    }

    /**
     * Set on the search view in execute; it drives the fragment from typing and from submission.
     */
    public HomeSearchView.SearchCallback searchCallback = new HomeSearchView.SearchCallback() {

        @Override
        public void onSearchSubmit(final String key) {
            if (searchFragment != null) {
                // On submit, the fragment searches with false as its first argument, is then
                // hidden, and the key is reported to the page.
                searchFragment.performSearch(false, key);
            }
            hideFragment();
            sendSearchEvent(key);
        }

        @Override
        public void onSearchTextChange(final String key) {
            // Any change to the text hides both right-hand toolbar actions.
            if (toolbar != null) {
                toolbar.getRightWebAction().setVisibility(View.GONE);
                toolbar.getRightWebAction2().setVisibility(View.GONE);
            }
            // In MainWebSearchActivity every change re-runs the search, with the flag true only
            // for non-empty text, and shows the fragment; elsewhere only clearing the text resets
            // the keyword and shows the fragment again.
            if (activity instanceof MainWebSearchActivity) {
                if (searchFragment != null) {
                    searchFragment.performSearch(!StringUtils2.isEmpty(key), key);
                }
                showFragment();
            } else {
                if (searchFragment != null && StringUtils2.isEmpty(key)) {
                    searchFragment.clearKeyword();
                    showFragment();
                }
            }
        }
    };

    @Override
    public void execute(String params) {
        try {
            // Params that are not a JSON object skip the whole setup through the catch below;
            // missing keys give empty strings.
            JSONObject obj = new JSONObject(params);
            String searchUrl = obj.optString("searchUrl");
            String searchTitle = obj.optString("searchTitle");
            String searchPlaceholderWord = obj.optString("searchPlaceholderWord");

            // Checked after parsing, so a finishing activity gets no new views or fragment
            // transactions.
            if (activity == null || activity.isFinishing()) {
                return;
            }

            webFragment.setTitleVisible(false);
            webFragment.setSearchMode(true);

            if (searchView == null) {
                searchView = new HomeSearchView(activity);
            }

            searchView.showSearch(searchPlaceholderWord);
            searchView.setHomeSearchCallback(searchCallback);

            LinearLayout.LayoutParams itemLp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            itemLp.rightMargin = DisplayUtils.dpToPx(activity, 12.0f);
            // toolbar is assigned only in onViewCreated, which must have run before execute
            // reaches here.
            toolbar.setLayoutLinear(true);
            toolbar.addCustomView(searchView, itemLp);

            addFragment();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View contentView) {
        super.onViewCreated(contentView);
        chatRoomContainer = (FrameLayout) contentView.findViewById(R.id.fl_chat_room);
        // Made non-clickable so that the container itself does not consume touches.
        chatRoomContainer.setClickable(false);

        // The toolbar id comes from the OCR module's R class, not from the app's.
        toolbar = (WebToolbar) contentView.findViewById(com.elnoren.ocr.R.id.title);
    }

}
