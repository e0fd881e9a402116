/*
 * Handles the CLIENT_OPEN_CLOUD_DISK web bridge call. It reads cloudType, fid and title from the
 * JSON params and, only when cloudType is 0, builds a CloudParams. That CloudParams goes to the
 * IDalneTiaService that ARouter resolves, which opens the cloud view in the host activity. Empty
 * params or malformed JSON end the call without any effect.
 */
package app.webapp.dalnetia;

import android.app.Activity;

import com.elnoren.mobile.dalnetia.bean.CloudParams;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.gartetor.ui.WebClient;

import d.g.w.filepicker.bridge.BaseProtocol;
import app.common.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打开云盘功能
 */
@Protocol(name = "CLIENT_OPEN_CLOUD_DISK")
public class OpenDalneTiaProtocol extends BaseProtocol {

    public OpenDalneTiaProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void handle(String params) {
        parseAndOpenDisk(params);
    }

    private void parseAndOpenDisk(String params) {
        if (StringUtils.isEmpty(params)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(params);
            // If cloudType is missing it defaults to 0, so a request without the key still opens
            // the disk.
            int cloudType = jsonObject.optInt("cloudType", 0);
            String fid = jsonObject.optString("fid");
            String title = jsonObject.optString("title");
            openDalneTia(cloudType, fid, title);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据类型打开对应的云盘，目前只处理类型0
     */
    private void openDalneTia(int cloudType, String fid, String title) {
        // Any other cloudType, for example 2, falls through and does nothing.
        if (cloudType == 0) {
            CloudParams cloudParams = new CloudParams();
            cloudParams.setFolderEnable(1);
            cloudParams.setTitleClickAble(0);
            // The incoming type 0 is sent on as CloudParams cloudType 1. The two numbering schemes
            // differ and must not be merged.
            cloudParams.setCloudType(1);
            cloudParams.setFid(fid);
            cloudParams.setTitle(title);
            com.alibaba.android.arouter.launcher.ARouter.getInstance().navigation(IDalneTiaService.class).openCloud(activity, cloudParams);
        }
    }
}
