package app.mobile.study.resource.market;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;

/**
 * A resource market page: the web page at the "url" argument, titled by the "title" argument.
 * Screens that host fragments by class name pass these two as their extras.
 */
public class ResourceMarketFragment extends WebAppViewerFragment {

    public static final String ARG_URL = "url";
    public static final String ARG_TITLE = "title";

    public static ResourceMarketFragment newInstance(String url, String title) {
        ResourceMarketFragment fragment = new ResourceMarketFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        args.putString(ARG_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null && args.getParcelable(ARG_PARAMS) == null && args.getString(ARG_URL) != null) {
            WebViewerParams params = new WebViewerParams();
            params.setUrl(args.getString(ARG_URL));
            params.setTitle(args.getString(ARG_TITLE));
            attachParams(this, params);
        }
        super.onCreate(savedInstanceState);
    }
}
