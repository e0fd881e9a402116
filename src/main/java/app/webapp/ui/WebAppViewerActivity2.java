/*
 * Hosts a bottom-bar web fragment built from WebViewerParams, taken from the intent's parcelable
 * extra or assembled from the url and title extras. Without params no fragment is added.
 */
package app.webapp.ui;

import android.os.Bundle;
import android.text.TextUtils;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;

import app.swipeback.BaseActivity2;

public class WebAppViewerActivity2 extends BaseActivity2 {
    public WebViewerParams params;
    public BottomBarFragment fragment;

    @Override
    public void onBackPressed() {
        // Back goes to the fragment only while it has a previous page; otherwise, or when there is
        // no fragment, the activity handles it.
        if (fragment != null && fragment.hasPrevious()) {
            fragment.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_app_viewwe);
        params = getIntent().getParcelableExtra("webViewerParams");
        if (params == null) {
            String url = getIntent().getStringExtra("url");
            // An empty url leaves params null, so nothing is shown.
            if (!TextUtils.isEmpty(url)) {
                String title = getIntent().getStringExtra("title");
                params = new WebViewerParams();
                params.setUrl(url);
                params.setTitle(title);
            }
        }
        if (params != null) {
            fragment = createFragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(com.gartetor.R.id.flContainer, fragment)
                    .commit();

        }
    }

    public BottomBarFragment createFragment() {
        return BottomBarFragment.create2(params);
    }
}
