/*
 * Extends the web app viewer with a bottom bar holding back, home, share, text-size and favourite
 * buttons. After each page load, onPageLoaded calls buildTitleScript. That method binds the bar
 * views once, reads the favourite state for the current URL, wires back and home, and slides the
 * bar in. Favourites are keyed by the absolute value of the URL's hashCode as a decimal string,
 * the same key exitPage puts into the record that is added to or removed from FavoriteStore.
 * isCollected mirrors the icon shown.
 */
package app.webapp.ui;

import android.content.Intent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.gartetor.document.RssFavoriteInfo;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.favorite.FavoriteStore;
import app.util2.ToastUtils2;
import app.base2.util.StringUtils2;

@NBSInstrumented
public class BottomBarFragment extends WebAppViewerFragment implements View.OnClickListener {

    public static final String TAG4 = BottomBarFragment.class.getSimpleName();
    public View bottomBar;
    public ImageView textSizeButton;
    public ImageView favouriteButton;
    public ImageView shareButton;

    /**
     * True when the current URL is stored as a favourite; it decides whether a favourite tap
     * removes or adds.
     */
    public boolean isCollected;
    /**
     * Set on the first bind in buildTitleScript; onClick relies on this, because the favourite
     * listener is attached in the same step.
     */
    public FavoriteStore favoriteStore;
    public ImageView backButton;
    public ImageView homeButton;

    /**
     * Creates an instance and hands params to the base class helper; the rest of this class reads
     * them as params.
     */
    public static BottomBarFragment create2(WebViewerParams params) {
        BottomBarFragment fragment = new BottomBarFragment();
        WebAppViewerFragment.attachParams(fragment, params);
        return fragment;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_web_app_viewer_with_bar;
    }

    /**
     * Builds the favourite record for the current page, or returns null without a URL. The id is
     * abs(hashCode) as text, so a hash of -42 gives "42"; Integer.MIN_VALUE stays negative under
     * Math.abs.
     */
    public RssFavoriteInfo exitPage() {
        if (params.getUrl() == null) return null;
        RssFavoriteInfo rssFavoriteInfo = new RssFavoriteInfo();
        rssFavoriteInfo.setNewsId(Math.abs(params.getUrl().hashCode()) + "");
        rssFavoriteInfo.setTitle(params.getTitle());
        rssFavoriteInfo.setDetailUrl(params.getUrl());
        rssFavoriteInfo.setResourceType(params.getFavoritesType());
        return rssFavoriteInfo;
    }

    public void buildTitleScript() {
        // A blank or missing URL leaves the bar hidden, as do a missing root view and a layout
        // without the bar.
        if (params.getUrl() == null || params.getUrl().trim().equals(""))
            return;
        if (rootView == null) return;
        // Binding happens once: later page loads skip it because bottomBar is already set, so the
        // favourite state is read only on the first load.
        if (bottomBar == null) {
            bottomBar = rootView.findViewById(R.id.bottom_bar);
            if (bottomBar == null) return;
            textSizeButton = (ImageView) bottomBar.findViewById(R.id.ivTextSize);
            textSizeButton.setOnClickListener(this);
            shareButton = (ImageView) bottomBar.findViewById(R.id.ivShare);
            shareButton.setOnClickListener(this);
            favouriteButton = (ImageView) bottomBar.findViewById(R.id.ivFavourites);
            favouriteButton.setOnClickListener(this);
            backButton = (ImageView) bottomBar.findViewById(R.id.ivBarBack);
            homeButton = (ImageView) bottomBar.findViewById(R.id.ivBarHome);

            // Same key as exitPage, so the stored flag matches the record that is added or removed
            // later.
            String newsId = Math.abs(params.getUrl().hashCode()) + "";
            favoriteStore = FavoriteStore.getInstance();
            if (favoriteStore.isFavorite(newsId)) {
                isCollected = true;
                favouriteButton.setImageResource(R.drawable.rss_collected);
            } else {
                isCollected = false;
                favouriteButton.setImageResource(R.drawable.rss_uncollected);
            }
        }
        // The back and home listeners are replaced on every call, unlike the buttons bound inside
        // the one-time block.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                onBackPressed();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // CLEAR_TOP with SINGLE_TOP brings an existing home activity forward and drops the
                // activities above it instead of stacking a new one.
                Intent launch = new Intent(params.getHomeAction());
                launch.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                launch.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(launch);
                String action = params.getHomeBroadcastAction();
                // The broadcast is sent only when a home broadcast action is configured.
                if (!StringUtils2.isEmpty(action)) {
                    getActivity().sendBroadcast(new Intent(action));
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // Shows the bar and plays the slide-in animation on every page load, reloads included.
        bottomBar.setVisibility(View.VISIBLE);
        bottomBar.startAnimation(AnimationUtils.loadAnimation(bottomBar.getContext(), R.anim.slide_in_bottom));
    }

    @Override
    public void onPageLoaded(WebView webView, String url) {
        super.onPageLoaded(webView, url);
        buildTitleScript();
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        switch (view.getId()) {
            // Tapping text size does nothing here.
            case R.id.ivTextSize:
                break;
            case R.id.ivFavourites:
                // A collected page is removed. Otherwise the page is added only when the URL is
                // non-empty; with an empty URL a toast says empty content cannot be favourited.
                if (isCollected) {
                    favoriteStore.removeFavorite(exitPage());
                    updateFavoriteIcon(false);
                } else if (!StringUtils2.isEmpty(params.getUrl())) {
                    favoriteStore.addFavorite(exitPage());
                    updateFavoriteIcon(true);
                } else {
                    ToastUtils2.showToast(getActivity(), "内容为空，暂不支持收藏");
                }
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Sets the flag and the icon together and toasts the matching add or remove message; the
     * caller changes the store first.
     */
    public void updateFavoriteIcon(boolean collected) {
        if (collected) {
            isCollected = true;
            favouriteButton.setImageResource(R.drawable.rss_collected);
            ToastUtils2.showToast(getActivity(), getActivity().getString(R.string.message_add_to_favorite));
        } else {
            isCollected = false;
            favouriteButton.setImageResource(R.drawable.rss_uncollected);
            ToastUtils2.showToast(getActivity(), getActivity().getString(R.string.message_remove_from_favorite));
        }
    }
}
