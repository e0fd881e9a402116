/*
 * Bridges a web page's barcode-scan request to a native scan screen and sends the scanned text or
 * a cancellation back through sendResult. onInvoke passes the raw JSON to startScan, which turns
 * it into ScanOptions and launches the scanner with REQUEST_SCAN. onActivityResult later matches
 * that same code and wraps the returned extra in a small JSON reply.
 */
package app.webapp.bridge;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.scan.ScanOptions;
import com.gartetor.ui.WebClient;

import d.g.w.filepicker.bridge.BaseProtocol;

import app.reader.scan.ScanHelper;

import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_BARCODE_SCANNER")
public class BarcodeScannerProtocol extends BaseProtocol {

    /**
     * Ties the launch in startScan to the branch in onActivityResult, so the two uses must stay
     * equal or results are dropped.
     */
    public static final int REQUEST_SCAN = 1;

    public BarcodeScannerProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class sees every result first; only REQUEST_SCAN is handled here.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SCAN) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String result = data.getStringExtra("SCAN_RESULT");
                // JSONObject.quote escapes the text and adds the quotes, so ab"c becomes
                // {"message" : "ab\"c"}; String.valueOf turns a missing extra into the text null.
                sendResult(String.format("{\"message\" : %s}", JSONObject.quote(String.valueOf(result))));
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // Produces {"cancelFlag" : "1"}; any other result code, or RESULT_OK with null
                // data, sends no reply.
                sendResult(String.format("{\"cancelFlag\" : \"%s\"}", 1));
            }
        }
    }

    @Override
    public void onInvoke(String params) {
        startScan(params);
    }

    /*
       * 打开二维码扫描页面
       * {"manualInputTitle":"输入条形码号","config":{"inputUnable":0,"lightUnable":1,"albumUnable":1,"cancleUnable":1}}
       */
    public void startScan(String params) {
        String title = null;// 手动输入框标题
        // These defaults of 1 apply only when params are empty, unparsable or lack a config
        // object; inside a config, a missing key reads as 0.
        int inputUnable = 1;// 0手动输入框可用 1手动输入框不可用
        int lightUnable = 1;// 0打开闪光灯按钮可用 1闪光灯按钮不可用
        int albumUnable = 1;// 0相册图片获取可用 1相册图片获取不可用
        int cancleUnable = 1;// 0取消按钮可用 1取消按钮不可用
        if (!TextUtils.isEmpty(params)) {
            try {
                JSONObject jsonObject = new JSONObject(params);
                title = jsonObject.optString("manualInputTitle");
                JSONObject jsonConfig = jsonObject.optJSONObject("config");
                if (jsonConfig != null) {
                    inputUnable = jsonConfig.optInt("inputUnable");
                    lightUnable = jsonConfig.optInt("lightUnable");
                    albumUnable = jsonConfig.optInt("albumUnable");
                    cancleUnable = jsonConfig.optInt("cancleUnable");
                }
            } catch (JSONException e) {
                // Malformed JSON keeps the defaults and the scanner still opens.
                e.printStackTrace();
            }
        }
        // Any value other than 1 enables the option, so inputUnable 0 or 2 both turn manual input
        // on.
        ScanOptions options = new ScanOptions.Builder().setManualInputEnabled(inputUnable != 1)// 手动输入框是否可用
                .setAlbumEnabled(albumUnable != 1).build();// 相册是否可用
        // Started from the fragment with REQUEST_SCAN so the result comes back to
        // onActivityResult.
        ScanHelper.startScan(getFragment(), options, REQUEST_SCAN);
    }
}
