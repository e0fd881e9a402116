package app.client.mobile.webapp.protocol.resource;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import app.api.chat.qrcode.QrCodeUtils;
import app.core.base.util.DisplayUtils;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;
import d.g.w.filepicker.bridge.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示资源二维码：把页面给的资源链接生成二维码弹窗显示，status 1 已显示，0 链接为空或生成失败
 */
@Protocol(name = "CLIENT_SHOW_RESOURCE_QR_CODE")
public class ShowResourceQrCodeProtocol extends BaseProtocol {

    public ShowResourceQrCodeProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void handle(String params) {
        if (StringUtils3.isEmpty(params)) {
            return;
        }
        boolean shown = false;
        try {
            JSONObject json = new JSONObject(params);
            String url = json.optString("url");
            String title = json.optString("title");
            if (!StringUtils3.isEmpty(url) && !CommonUtils2.isActivityDestroyed(activity)) {
                int size = DisplayUtils.dpToPx(activity, 220);
                Bitmap bitmap = QrCodeUtils.createQrCode(url, size);
                if (bitmap != null) {
                    ImageView qrView = new ImageView(activity);
                    qrView.setImageBitmap(bitmap);
                    new AlertDialog.Builder(activity)
                            .setTitle(title)
                            .setView(qrView)
                            .show();
                    shown = true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            JSONObject result = new JSONObject();
            result.put("status", shown ? 1 : 0);
            sendResult(result.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
