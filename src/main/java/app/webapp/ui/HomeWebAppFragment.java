/*
 * Home-tab web page fragment that steps through its own history before leaving. Back presses are
 * ignored while the page is locked. Otherwise they hide the bottom bar and drop any pending
 * download task. They then step back in history, pass the press to the tab activity, or finish.
 * Finally they update the close button and pause audio.
 */
package app.webapp.ui;

import android.os.Bundle;
import android.view.View;

import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;

import app.reader.download.DownloadManager;
import app.webapp.MirrorCoverHelper;

public class HomeWebAppFragment extends WebAppViewerFragment {
    public String tag = HomeWebAppFragment.class.getSimpleName();

    public static WebAppViewerFragment create2(WebViewerParams params) {
        WebAppViewerFragment fragment = new HomeWebAppFragment();
        Bundle args = new Bundle();
        args.putParcelable("webViewerParams", params);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean hasMoreHistory() {
        // There is more history whenever the helper is not at its root page.
        return !historyHelper.isRoot();
    }


    public void exitPage() {
        if (historyHelper.isRoot()) {
            reportPageView(com.elnoren.mobile.R.string.tab_home);
        } else {
            reportPageView(com.gartetor.R.string.back);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Replaces the history helper with one over webClient; back handling and exitPage both
        // depend on it.
        historyHelper = new MirrorCoverHelper(webClient);
        toolbar.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onBackPressed() {
        if (pageLocked) {
            return true;
        }
        if (bottomContainer != null) {
            bottomContainer.setVisibility(View.GONE);
        }
        if (sharedValue != null) {
            DownloadManager.removeTask(sharedValue);
            sharedValue = null;
        }
        if (historyHelper.hasHistory()) {
            // When the page was opened with POST fields, it is reloaded instead of stepped back.
            if (params != null && params.getPostFields() != null) {
                reloadContent();
            } else {
                historyHelper.goBack();
            }
        } else {
            // Inside the tab activity the press is passed up instead of finishing. The early
            // return after finish skips the button and audio updates.
            if (getActivity() instanceof MainTabActivity) {
                getActivity().onBackPressed();
            } else if (!pageLocked) {
                getActivity().finish();
                return true;
            }
        }

        if (isAdded()) {
            if (historyHelper.isRoot()) {
                setCloseButtonVisible(false);
            } else {
                setCloseButtonVisible(true);
            }
        }

        pauseAudio();
        return true;
    }

    public void reportPageView(int textId) {
        toolbar.getLeftWebAction().setActionText(getString(textId));
        toolbar.getLeftWebAction().setVisibility(View.VISIBLE);
    }
}
