/*
 * POSTs form fields on a background thread for OpenUrlProtocol's fetch path. An empty map stands
 * in when no fields were given, so postFields always receives a map. Headers come from the
 * reqHeader JSON only when it decodes to a non-empty map. A failure sets resultCode to 0, a
 * user-facing message from ErrorMessages and an empty body. RequestResultRunnable is posted to the
 * UI thread only while the activity is not finishing and the fragment is still added.
 */
package app.webapp.protocol;

import com.elnoren.mobile.webapp.WebViewerParams;

import errors.ErrorMessages;
import app.json.GsonFactory;
import app.net.http.HttpHelper;
import app.lib.base.http.request.header.HeaderMap;
import app.base2.util.StringUtils2;

import java.util.HashMap;
import java.util.Map;

class RequestTask2 implements Runnable {

    /**
     * May be null; each call site below substitutes an empty HashMap.
     */
    private final Map fields;
    final OpenUrlProtocol protocol;
    final WebViewerParams params;
    int resultCode = 1;
    String errorMessage = "未知网络异常";

    RequestTask2(OpenUrlProtocol openUrlProtocol, WebViewerParams webViewerParams, Map map) {
        this.protocol = openUrlProtocol;
        this.params = webViewerParams;
        this.fields = map;
    }

    public void run() {
        String c;
        try {
            if (StringUtils2.isNotEmpty(params.getReqHeader())) {
                HashMap<String, String> header = GsonFactory.fromJson(params.getReqHeader(), HashMap.class);
                if (header != null && !header.isEmpty()) {
                    HeaderMap mHeaders = new HeaderMap(header);
                    c = HttpHelper.postFields(params.getUrl(), fields == null ? (Map) new HashMap() : fields, mHeaders);
                } else {
                    c = HttpHelper.postFields(params.getUrl(), fields == null ? (Map) new HashMap() : fields);
                }
            } else {
                c = HttpHelper.postFields(params.getUrl(), fields == null ? (Map) new HashMap() : fields);
            }
        } catch (Exception e) {
            e.printStackTrace();
            resultCode = 0;
            errorMessage = ErrorMessages.toUserMessage(e);
            c = "";
        }
        if (protocol.getActivity() != null && !protocol.getActivity().isFinishing() && protocol.getFragment() != null && protocol.getFragment().isAdded()) {
            protocol.getActivity().runOnUiThread(new RequestResultRunnable(this, c));
        }
    }
}
