// Stand-in for Tingyun APM's com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument
// (web page load hooks). Sets the client on the WebView, as the wrapped call does; reports
// nothing.
package com.networkbench.agent.impl.instrumentation;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class NBSWebLoadInstrument {

    public static void setWebViewClient(WebView webView, WebViewClient client) {
        webView.setWebViewClient(client);
    }
}
