package app.client.mobile.webapp.protocol.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.webkit.WebView;

import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import d.g.w.filepicker.bridge.BaseProtocol;
import app.util2.CommonUtils2;
import app.util2.ToastUtils2;

import org.json.JSONObject;

/**
 * Bridge handler for CLIENT_SNAPSHOT: draws the visible part of the page into a picture, stores it
 * in the gallery and answers the page with "result" 1 when stored, else 0.
 */
@Protocol(name = "CLIENT_SNAPSHOT")
public class SnapshotProtocol extends BaseProtocol {

    public SnapshotProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void handle(String params) {
        int result = 0;
        WebView webView = webClient.getWebView();
        if (webView != null && webView.getWidth() > 0 && webView.getHeight() > 0) {
            Bitmap bitmap = null;
            try {
                bitmap = Bitmap.createBitmap(webView.getWidth(), webView.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                // The web view draws at its scroll offset, so the canvas is moved back to it.
                canvas.translate(-webView.getScrollX(), -webView.getScrollY());
                webView.draw(canvas);
                result = CommonUtils2.saveImageToGallery(activity, bitmap) ? 1 : 0;
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
        }
        ToastUtils2.show(activity, result == 1 ? "截图已保存到相册" : "截图保存失败");
        try {
            JSONObject json = new JSONObject();
            json.put("result", result);
            sendResult(json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
