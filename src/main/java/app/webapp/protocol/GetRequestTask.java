/*
 * Performs a GET on a background thread for OpenUrlProtocol's fetch path when no POST applies. The
 * JSON-decoded reqHeader is sent as headers only when it parses to a non-empty map. On any
 * exception the body becomes empty, resultCode drops to 0 and errorMessage takes a message built
 * from the exception. The body is handed to GetResultRunnable on the UI thread only while the
 * activity is not finishing and the fragment is still added; otherwise the result is dropped.
 */
package app.webapp.protocol;

import com.elnoren.mobile.webapp.WebViewerParams;

import app.json.GsonFactory;
import app.net.http.HttpHelper;
import app.lib.base.http.request.header.HeaderMap;
import app.base2.util.StringUtils2;
import app.util2.CommonUtils2;

import java.util.HashMap;

class GetRequestTask implements Runnable {

    final OpenUrlProtocol protocol;
    final WebViewerParams params;
    int resultCode = 1;
    String errorMessage = "未知网络异常";

    GetRequestTask(OpenUrlProtocol openUrlProtocol, WebViewerParams webViewerParams) {
        this.protocol = openUrlProtocol;
        this.params = webViewerParams;
    }

    public void run() {
        String c;
        try {
            if (StringUtils2.isNotEmpty(params.getReqHeader())) {
                HashMap<String, String> header = GsonFactory.fromJson(params.getReqHeader(), HashMap.class);
                if (header != null && !header.isEmpty()) {
                    HeaderMap mHeaders = new HeaderMap(header);
                    c = HttpHelper.getText(params.getUrl(), mHeaders);
                } else {
                    c = HttpHelper.getText(params.getUrl());
                }
            } else {
               c = HttpHelper.getText(params.getUrl());
            }
        } catch (Exception e) {
            e.printStackTrace();
            resultCode = 0;
            errorMessage = CommonUtils2.getLoadErrorMessage(protocol.getActivity(), e);
            c = "";
        }
        if (protocol.getActivity() != null && !protocol.getActivity().isFinishing() && protocol.getFragment() != null && protocol.getFragment().isAdded()) {
            protocol.getActivity().runOnUiThread(new GetResultRunnable(this, c));
        }
    }
}
