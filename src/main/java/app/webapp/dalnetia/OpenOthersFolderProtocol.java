/*
 * Handles the CLIENT_OPEN_CLOUD_OTHERS_FOLDER bridge call. The params string is checked for JSON
 * syntax and then mapped by Gson onto a DalneTiaFile1. That file is wrapped in a CloudParams with
 * folder selection and title clicks switched off and passed to the routed
 * IDalneTiaService.openFolder. Empty params are ignored, and any exception during parsing or
 * opening is only printed.
 */
package app.webapp.dalnetia;

import android.app.Activity;

import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudParams;
import com.elnoren.mobile.dalnetia.ui.CloudFragment;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.gartetor.ui.WebClient;

import app.json.GsonFactory;
import d.g.w.filepicker.bridge.BaseProtocol;
import app.common.util.StringUtils;

import org.json.JSONObject;

/**
 * 打开他人云盘文件夹
 */
@Protocol(name = "CLIENT_OPEN_CLOUD_OTHERS_FOLDER")
public class OpenOthersFolderProtocol extends BaseProtocol {

    /**
     * Bridge for CLIENT_OPEN_CLOUD_OTHERS_FOLDER; params is a DalneTiaFile1 JSON naming the
     * folder.
     */
    public OpenOthersFolderProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void handle(String params) {
        parseAndOpenFolder(params);
    }

    private void parseAndOpenFolder(String params) {
        if (StringUtils.isEmpty(params)) {
            return;
        }
        try {
            // 校验参数是否为合法JSON
            new JSONObject(params);
            // Gson does the real mapping. The JSONObject built just above is thrown away once
            // construction succeeds.
            DalneTiaFile1 dalneTiaFile = GsonFactory.fromJson(params, DalneTiaFile1.class);
            openOthersFolder(dalneTiaFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openOthersFolder(DalneTiaFile1 dalneTiaFile) {
        // Both flags are fixed at 0 here. Unlike SelectCloudResProtocol, nothing is taken from the
        // request.
        int folderEnable = 0;
        int titleClickAble = 0;
        CloudParams cloudParams = new CloudParams();
        cloudParams.setFolderEnable(folderEnable);
        cloudParams.setTitleClickAble(titleClickAble);
        // The value sent is the enum constant's ordinal, so reordering CLOUD_TYPE would change the
        // number the service receives.
        cloudParams.setCloudType(CloudFragment.CLOUD_TYPE.TYPE_PERSONAL_CLOUD.ordinal());
        cloudParams.setDalneTiaFile(dalneTiaFile);
        com.alibaba.android.arouter.launcher.ARouter.getInstance().navigation(IDalneTiaService.class).openFolder(activity, cloudParams);
    }
}
