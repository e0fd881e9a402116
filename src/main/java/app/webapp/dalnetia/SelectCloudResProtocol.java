/*
 * Handles the CLIENT_SELECT_CLOUDRES bridge call, which lets the page pick files and get them back
 * as JSON. parseOptions stores the request's rules in fields, then either opens the cloud picker
 * directly or shows a sheet offering cloud, PC (web upload page) or local files. Cloud picks
 * arrive through resultObserver. Web and local picks return through onActivityResult, and local
 * files go through an upload list first. Every picked list ends in sendSelection, which answers
 * the page's callbackId, except the web page's value, which is sent as CLIENT_WEB_EXTRAINFO.
 */
package app.webapp.dalnetia;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.view.View;

import com.elnoren.files.Result;
import com.elnoren.files.SelectOptions;
import com.elnoren.mobile.dalnetia.UploadParams;
import com.elnoren.mobile.dalnetia.bean.CloudParams;
import com.elnoren.mobile.dalnetia.bean.CloudSelectRules;
import com.elnoren.mobile.mirror.bean.MirrorConfig;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.gartetor.R;
import com.gartetor.ui.WebClient;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import app.base2.util.StringUtils2;
import app.files.FilesIntents;
import app.cloud.audio.UploadListIntents;
import app.dalnetia.api.CloudUrls;
import app.dalnetia.mirror.MirrorResolver;
import d.g.w.filepicker.bridge.BaseProtocol;
import app.options.ActionSheet;
import app.imaging.GsonProvider;
import app.common.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_SELECT_CLOUDRES")
@NBSInstrumented
public class SelectCloudResProtocol extends BaseProtocol {
    /**
     * The three request codes tell onActivityResult which started screen is returning;
     * REQUEST_UPLOAD is chained from REQUEST_SELECT_FILE.
     */
    public final static int REQUEST_WEB_EXTRA = 0x4901;
    public final static int REQUEST_SELECT_FILE = 0x4903;
    public final static int REQUEST_UPLOAD = 0x4904;

    public View view;
    /**
     * These defaults are overwritten by every parsed request. A missing titleClick key yields
     * false, not this initial true.
     */
    public boolean folderEnable = false;
    public boolean titleClickable = true;
    public int maxCount = 10; //最多勾选份数
    /**
     * Cleared at the start of each parse, so only the current request's extensions apply.
     */
    public List<String> supportExp = new ArrayList<>();
    public List<String> subscribeSupportExp = new ArrayList<>();
    /**
     * Built in parseOptions and read by both pickers and the upload step, so it must be parsed
     * before any of them runs.
     */
    public MirrorConfig mirrorConfig;
    /**
     * Taken from containRes and passed to the cloud rules unchanged.
     */
    public int chooseResource;
    /**
     * When non-empty, the context-based selectCloudFiles path is used, and the value becomes the
     * rule's filter type.
     */
    public String filterType;
    /**
     * Window animation of the source sheet: it slides up from the bottom.
     */
    public int sheetTheme = android.R.style.Animation_InputMethod;

    public SelectCloudResProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void handle(String json) {
        parseOptions(json);
    }

    private void parseOptions(String options) {
        if (StringUtils.isEmpty(options)) {
            return;
        }
        try {
            supportExp.clear();
            JSONObject jsonObject = new JSONObject(options);
            folderEnable = jsonObject.optBoolean("folderEnable", false);
            // The JSON key is titleClick, not titleClickable.
            titleClickable = jsonObject.optBoolean("titleClick", false);
            maxCount = jsonObject.optInt("maxSize", 10);
            // chooseCloudFile 1 skips the source sheet and opens the cloud picker directly; any
            // other value shows the sheet.
            int isCloud = jsonObject.optInt("chooseCloudFile", 0);
            filterType = jsonObject.optString("filterType");
            int isMirror = jsonObject.optInt("isMirror", 0);
            String fid = jsonObject.optString("fid");
            String mirrorConfig = jsonObject.optString("mirrorConfig", "");
            // fid and the raw mirrorConfig string are kept together so the pickers and uploads
            // target the same mirror.
            this.mirrorConfig = new MirrorConfig(fid, isMirror, mirrorConfig);
            JSONArray jsonArray = jsonObject.optJSONArray("supports");
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each entry is cast to String, so the supports array is expected to hold only
                    // strings.
                    String exp = (String) jsonArray.get(i);
                    supportExp.add(exp);
                }
            }
            JSONArray cataidList = jsonObject.optJSONArray("cataidList");
            if (cataidList != null && cataidList.length() > 0) {
                for (int i = 0; i < cataidList.length(); i++) {
                    String exp = (String) cataidList.get(i);
                    subscribeSupportExp.add(exp);
                }
            }
            // Reading containRes before dispatch matters because the pickers read chooseResource
            // when they build their rules.
            chooseResource = jsonObject.optInt("containRes", 0);
            if (isCloud == 1) {
                openCloudPicker();
            } else {
                showSourceDialog();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the three source choices and routes the tapped label to a picker. Cancelling the sheet
     * ends the request without a callback.
     */
    private void showSourceDialog() {
        ActionSheet actionSheet = new ActionSheet();
        actionSheet.show(activity, buildSourceLabels());
        actionSheet.setStyle(sheetTheme);
        actionSheet.setListener(new ActionSheet.ActionSheetListener() {
            @Override
            public void onItemClick(String item) {
                // Routing compares the tapped text with the same string resources used in
                // buildSourceLabels, so a label change must be made in both places.
                if (StringUtils.equals(item, activity.getResources().getString(R.string.pupop_window_local_file))) {
                    startLocalPicker();
                } else if (StringUtils.equals(item, activity.getResources().getString(R.string.pc_file))) {
                    openWebFilePicker();
                } else if (StringUtils.equals(item, activity.getResources().getString(R.string.mine_header_clond))) {
                    openCloudPicker();
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * The order shown is cloud, PC files, then local files.
     */
    private List<String> buildSourceLabels() {
        List<String> labels = new ArrayList<>();
        labels.add(activity.getResources().getString(R.string.mine_header_clond));
        labels.add(activity.getResources().getString(R.string.pc_file));
        labels.add(activity.getString(R.string.pupop_window_local_file));
        return labels;
    }


    /**
     * Opens a web page for uploading from a computer. The page's returned value arrives under
     * REQUEST_WEB_EXTRA.
     */
    private void openWebFilePicker() {
        WebViewerParams webParams = new WebViewerParams();
        String target = MirrorResolver.resolveYunPanUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig());
        // maxCount is carried into the URL, so the web page applies the same selection limit.
        String url = CloudUrls.getFolderUploadKeyUrl(target, null, maxCount);
        webParams.setUrl(url);
        webParams.setUseClientTool(0);
        webParams.setToolbarType(0);
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", webParams);
        getFragment().startActivityForResult(intent, REQUEST_WEB_EXTRA);
    }

    private void openCloudPicker() {
        // The flags are inverted for the cloud side: true becomes 0 and false becomes 1. For
        // example, folderEnable true with titleClick false sends folderEnable 0 and titleClickAble
        // 1.
        int folderEnable = this.folderEnable ? 0 : 1;
        int titleClickAble = titleClickable ? 0 : 1;
        CloudParams cloudParams = new CloudParams();
        cloudParams.setFolderEnable(folderEnable);
        cloudParams.setTitleClickAble(titleClickAble);
        CloudSelectRules selectRules = new CloudSelectRules();
        selectRules.setFolderEnable(folderEnable);
        selectRules.setTitleClickAble(titleClickAble);
        selectRules.setMaxCount(maxCount);//最大选择数量
        selectRules.setSupportExp(supportExp);//文件过滤规则
        selectRules.setSubscribeSupportExp(subscribeSupportExp);//频道文件过滤规则
        // Cloud files are filtered by the same supportExp list as regular files.
        selectRules.setSubscribeCloudSupportExp(supportExp);//云盘文件过滤规则
        selectRules.setChooseResource(chooseResource);
        selectRules.setIsMirror(mirrorConfig.getIsMirror());
        selectRules.setFid(mirrorConfig.getFid());
        selectRules.setMirrorConfig(mirrorConfig.getMirrorConfig());
        // Both branches observe the returned data with the fragment as lifecycle owner, so results
        // stop arriving once it is destroyed.
        if (StringUtils2.isNotEmpty(filterType)) {
            selectRules.setFilterType(filterType);
            com.alibaba.android.arouter.launcher.ARouter.getInstance().navigation(IDalneTiaService.class).selectCloudFiles(getFragment().getContext(),
                    selectRules).observe(getFragment(), resultObserver);
        } else {
            com.alibaba.android.arouter.launcher.ARouter.getInstance().navigation(IDalneTiaService.class).selectCloudFilesIn(getFragment(), selectRules).observe(getFragment(), resultObserver);
        }
    }

    /**
     * A null or empty list from the picker sends nothing to the page.
     */
    public Observer<List<Object>> resultObserver = new Observer<List<Object>>() {
        @Override
        public void onChanged(@Nullable List<Object> objectList) {
            if (objectList == null || objectList.isEmpty()) {
                return;
            }
            sendSelection(objectList);
        }
    };


    /**
     * Local picking uses default SelectOptions. The chosen URIs come back under
     * REQUEST_SELECT_FILE and are uploaded before being reported.
     */
    private void startLocalPicker() {
        SelectOptions selectOptions = new SelectOptions();
        Intent localFile = FilesIntents.createIntent(getFragment().getContext(), selectOptions);
        getFragment().startActivityForResult(localFile, REQUEST_SELECT_FILE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_WEB_EXTRA) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String value = data.getStringExtra("value");
                // This result goes to the fixed callback name CLIENT_WEB_EXTRAINFO rather than the
                // request's callbackId.
                callback("CLIENT_WEB_EXTRAINFO", value);
            }
        } else if (requestCode == REQUEST_SELECT_FILE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<Uri> uris = null;
                Result result = data.getParcelableExtra("result");
                if (result != null) {
                    uris = result.getFileUriList();
                }
                // A missing Result, or one with no URIs, stops here without starting any upload.
                if (uris == null || uris.isEmpty()) {
                    return;
                }
                UploadParams params = new UploadParams();
                params.setDestination("");
                // Destination "" and mode 2 are passed to the upload list together with the
                // request's mirror config.
                params.setMode(2);
                params.setMirrorConfig(mirrorConfig);
                Intent intent = UploadListIntents.createIntent(getFragment().getContext(), uris, params);
                getFragment().startActivityForResult(intent, REQUEST_UPLOAD);
            }
        } else if (requestCode == REQUEST_UPLOAD) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The upload screen returns the uploaded items under "data", and they are reported
                // exactly like cloud selections.
                ArrayList selects = data.getParcelableArrayListExtra("data");
                List<Object> ls = new ArrayList<>();
                ls.addAll(selects);
                sendSelection(ls);
            }
        }
    }

    /**
     * Serialises the selection with Gson and places it as a string under selectInfo. The page
     * receives JSON whose selectInfo value must be parsed again, for example
     * {"selectInfo":"[{...}]"}.
     */
    private void sendSelection(List<Object> selects) {
        if (selects == null) {
            return;
        }

        try {
            Gson gson = GsonProvider.getGson();
            String result = NBSGsonInstrumentation.toJson(gson, selects);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("selectInfo", result);
            callback(callbackId, NBSJSONObjectInstrumentation.toString(jsonObject));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
