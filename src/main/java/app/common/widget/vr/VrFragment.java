package app.common.widget.vr;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.elnoren.mobile.R;

import app.common.util.StringUtils;

import org.json.JSONObject;

/**
 * VR展示: shows the VR content a page passed to CLIENT_VR_COMPONENT. "vrParam" is the page's raw
 * argument: a JSON object whose "url" is the panorama page, or the url itself. The page is shown
 * in a web view, which takes the drags that turn the view.
 */
public class VrFragment extends Fragment {

    public WebView webView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        String url = parseUrl(getArguments() == null ? null : getArguments().getString("vrParam"));
        if (StringUtils.isEmpty(url)) {
            TextView emptyView = new TextView(getContext());
            emptyView.setGravity(Gravity.CENTER);
            emptyView.setText(R.string.vr_load_failed);
            return emptyView;
        }
        webView = new WebView(getContext());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        return webView;
    }

    /**
     * The url of the VR content, or null when the argument names none.
     */
    private String parseUrl(String vrParam) {
        if (StringUtils.isEmpty(vrParam)) {
            return null;
        }
        String value = vrParam.trim();
        if (value.startsWith("{")) {
            try {
                return new JSONObject(value).optString("url", null);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return value.startsWith("http") ? value : null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (webView != null) {
            webView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }
}
