/*
 * Connects a web page's file input to the picker's activity result. execute stores the requested
 * input type on the client. onResult, for its own request code, passes the chosen Uri to the
 * client's pending ValueCallback and then clears it. When a successful result carries no data Uri,
 * the file at the client's stored path is used instead and announced to the media scanner.
 */
package app.webapp.protocol;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;

import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import d.g.w.filepicker.bridge.BaseProtocol;
import app.util2.Logger2;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_FILEINPUTTYPE")
public class FileInputTypeProtocol extends BaseProtocol {

    /**
     * Request code that onResult accepts; results with other codes are ignored.
     */
    public static final int REQUEST_FILE_CODE = 12;

    public FileInputTypeProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {
        super.onResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_FILE_CODE) return;
        ValueCallback<Uri> callback = client.getFileCallback();
        // With no pending callback there is nothing to answer, and the stored path is not touched.
        if (callback == null) {
            return;
        }
        // A cancelled or failed result gives null, which is still passed to the callback so the
        // page's chooser ends without a file.
        Uri uri = (data != null && resultCode == Activity.RESULT_OK) ? data.getData() : null;
        // 没有返回数据时，使用客户端记录的文件路径
        if (uri == null && resultCode == Activity.RESULT_OK) {
            // A null stored path is replaced before the File is built. The fallback applies only
            // when that file exists.
            File file = new File(client.getFilePath() == null ? "" : client.getFilePath());
            if (file.exists()) {
                uri = Uri.fromFile(file);
                // The broadcast asks the media scanner to index the file just returned.
                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                scanIntent.setData(uri);
                getActivity().sendBroadcast(scanIntent);
            }
        }
        Logger2.log("path:" + client.getFilePath() + ", " + uri);
        callback.onReceiveValue(uri);
        // The callback is cleared after use, so a later result cannot be delivered to it a second
        // time.
        client.setFileCallback(null);
    }

    @Override
    public void execute(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // A missing type is stored as an empty string, because optString returns "" for absent
            // keys.
            String type = jsonObject.optString("type");
            client.setFileInputType(type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
