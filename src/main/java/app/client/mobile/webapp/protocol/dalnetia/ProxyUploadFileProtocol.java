package app.client.mobile.webapp.protocol.dalnetia;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.elnoren.files.Result;
import com.elnoren.files.SelectOptions;
import com.elnoren.mobile.dalnetia.UploadParams;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import app.cloud.audio.UploadListIntents;
import app.files.FilesIntents;
import app.imaging.GsonProvider;
import app.util2.StringUtils3;
import d.g.w.filepicker.bridge.BaseProtocol;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 代页面上传文件：选本地文件，上传到云盘（目标目录、上传参数由页面给），上传后的文件以
 * selectInfo 回传页面
 */
@Protocol(name = "CLIENT_PROXY_UPLOADFILE")
public class ProxyUploadFileProtocol extends BaseProtocol {

    public static final int REQUEST_SELECT_FILE = 37147;
    public static final int REQUEST_UPLOAD_FILES = 37148;

    public String destination;
    public String uploadParams;
    public String uploadConfig;

    public ProxyUploadFileProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String data) {
        destination = "/Upload-Files";
        uploadParams = null;
        uploadConfig = null;
        if (!StringUtils3.isEmpty(data)) {
            try {
                JSONObject object = new JSONObject(data);
                destination = object.optString("destination", destination);
                uploadParams = object.optString("uploadParams");
                uploadConfig = object.optString("uploadConfig");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        startActivityForResult(FilesIntents.createIntent(getActivity(), new SelectOptions()), REQUEST_SELECT_FILE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SELECT_FILE) {
            if (resultCode != Activity.RESULT_OK || data == null) {
                sendFailure();
                return;
            }
            Result result = data.getParcelableExtra(FilesIntents.EXTRA_RESULT);
            ArrayList<Uri> files = result != null ? result.getFileUriList() : null;
            if (files == null || files.isEmpty()) {
                sendFailure();
                return;
            }
            UploadParams params = new UploadParams();
            params.setDestination(destination);
            params.setUploadParams(uploadParams);
            params.setUploadConfig(uploadConfig);
            params.setMode(2);
            startActivityForResult(UploadListIntents.createIntent(getActivity(), files, params), REQUEST_UPLOAD_FILES);
        } else if (requestCode == REQUEST_UPLOAD_FILES) {
            ArrayList<DalneTiaFile1> uploaded = data != null && resultCode == Activity.RESULT_OK
                    ? data.<DalneTiaFile1>getParcelableArrayListExtra("data") : null;
            if (uploaded == null || uploaded.isEmpty()) {
                sendFailure();
                return;
            }
            try {
                JSONObject object = new JSONObject();
                object.put("status", 1);
                object.put("selectInfo", GsonProvider.get().toJson(uploaded));
                sendResult(object.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void sendFailure() {
        try {
            JSONObject object = new JSONObject();
            object.put("status", 0);
            sendResult(object.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
