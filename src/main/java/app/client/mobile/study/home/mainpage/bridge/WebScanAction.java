package app.client.mobile.study.home.mainpage.bridge;

import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.elnoren.scan.ScanOptions;

import app.reader.scan.ScanHelper;
import app.webapp.bridge.action.JsBridgeAction;

/**
 * 网页卡片扫一扫：opens the scanner as the home page's scan button does; the host activity
 * handles the scanned code.
 */
public class WebScanAction extends JsBridgeAction {

    public static final int REQUEST_SCAN = 991;

    public Fragment fragment;

    public WebScanAction(Fragment fragment, WebView webView) {
        super(fragment.getActivity(), webView);
        actionName = "CLIENT_BARCODE_SCANNER";
        this.fragment = fragment;
    }

    @Override
    public void process(String json) {
        if (!fragment.isAdded()) return;
        ScanOptions options = new ScanOptions.Builder().build();
        ScanHelper.startScan(fragment.getActivity(), options, REQUEST_SCAN);
    }
}
