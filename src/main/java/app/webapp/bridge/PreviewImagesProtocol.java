/*
 * Opens a native viewer for a list of images described by the page and, when the viewer returns a
 * file, uploads it and reports it back. execute builds one TopicImage per imageUrls entry with its
 * preview options, and keeps the upload and mirror settings in fields for later. onActivityResult
 * takes the returned filePath, and uploadImage sends it with those settings. A successful upload
 * is returned as a files array with name, MIME type, object id and resource id.
 */
package app.webapp.bridge;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.elnoren.mobile.dalnetia.bean.ImportFileInfo;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.upload.CloudUploadConfig;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.mirror.bean.MirrorConfig;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.dalnetia.bean.PreviewConfig;
import com.gartetor.loader.Result;
import com.gartetor.ui.WebClient;

import app.base2.util.StringUtils2;
import app.util2.ToastUtils2;
import app.cloud.audio.UploadCallback;
import app.json.GsonFactory;
import app.util2.StringUtils3;
import cloud.belrafen.upload.CloudUploadManager;
import d.g.w.filepicker.bridge.BaseProtocol;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 图片预览
 */
@Protocol(name = "CLIENT_PREVIEW_IMAGES")
public class PreviewImagesProtocol extends BaseProtocol {

    /**
     * Holds the showReview of the last imageUrls entry, since the loop overwrites it for each
     * entry; sendUploadedImage deletes the local file when it is 1.
     */
    public int showReview;
    /**
     * Raw JSON text of a custom upload configuration kept from execute; when it is empty,
     * uploadImage passes a null config.
     */
    public String uploadConfig;
    /**
     * Built in execute from fid, isMirror and mirrorConfig, and set on the upload manager before
     * each upload.
     */
    public MirrorConfig mirrorConfig;

    /**
     * Request code for the viewer, matched in onActivityResult.
     */
    public static final int REQUEST_CODE_PREVIEW = 0xff00;

    public PreviewImagesProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String executor) {
        if (StringUtils3.isEmpty(executor)) {
            return;
        }
        ArrayList<TopicImage> asList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(executor);
            int showIndex = jsonObject.optInt("showIndex");
            uploadConfig = jsonObject.optString("uploadConfig");
            int isMirror = jsonObject.optInt("isMirror", 0);
            String fid = jsonObject.optString("fid");
            String mirrorConfigUrl = jsonObject.optString("mirrorConfig", "");
            mirrorConfig = new MirrorConfig(fid, isMirror, mirrorConfigUrl);
            JSONArray array = jsonObject.optJSONArray("imageUrls");
            TopicImage image;
            //用于清理大图url,符合/0000_0000/格式的都需要处理
            Pattern pattern = Pattern.compile("/[0-9]*[0-9]_[0-9]*[0-9]/");
            // Entries become TopicImages in array order, so showIndex picks the image that the
            // viewer opens on.
            for (int j = 0; j < array.length(); j++) {
                image = new TopicImage();
                JSONObject configObj = array.optJSONObject(j);
                String url = configObj.optString("imageUrl");
                //是否开启编辑功能
                int edit = configObj.optInt("edit");
                //原图url
                String originUrl = configObj.optString("originUrl");
                int resultType = configObj.optInt("resultType");
                //获取原图大小，
                int getOriginSize = configObj.optInt("getOriginSize");
                //是否需要审核
                showReview = configObj.optInt("showReview");

                // For star3 URLs without an originUrl, the original is derived by replacing a
                // segment such as /200_300/ with /origin/, e.g. .../200_300/a.jpg becomes
                // .../origin/a.jpg. A URL already holding /origin/ leaves originUrl blank, and the
                // next check then falls back to the thumbnail URL itself.
                if (StringUtils3.isBlank(originUrl) && url.contains("star3")) {
                    if (!url.contains("/origin/")) {
                        originUrl = pattern.matcher(url).replaceAll("/origin/");
                    }
                    if(StringUtils3.isBlank(originUrl)){
                        originUrl = url;
                    }
                }

                PreviewConfig previewConfig = new PreviewConfig();
                previewConfig.setEdit(edit);
                previewConfig.setShowOpt(resultType);
                previewConfig.setShowReview(showReview);
                previewConfig.setGetOriginSize(getOriginSize);
                image.setConfig(previewConfig);
                image.setLitimg(url);
                image.setImgUrl(originUrl);
                asList.add(image);
            }

            // The viewer opens only if at least one image was built, and it is started with
            // REQUEST_CODE_PREVIEW so that its result can be matched in onActivityResult.
            if (!asList.isEmpty()) {
                TopicImageViewerActivity.startFromFragmentWebp(getFragment(), asList, showIndex, true, false, REQUEST_CODE_PREVIEW);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful viewer result that carries an existing filePath leads to an upload.
        if (requestCode != REQUEST_CODE_PREVIEW || resultCode != Activity.RESULT_OK) {
            return;
        }
        if (data == null) {
            return;
        }
        String filePath = data.getStringExtra("filePath");
        if (StringUtils3.isEmpty(filePath) || !new File(filePath).exists()) {
            return;
        }
        uploadImage(filePath);
    }

    private void uploadImage(final String path) {
        ImportFileInfo fileItem = new ImportFileInfo(path);
        CloudUploadConfig uploadConfig = null;
        // The stored JSON is parsed by Gson into a HashMap and set on a new CloudUploadConfig.
        if (StringUtils2.isNotEmpty(this.uploadConfig)) {//自定义上传配置
            uploadConfig = new CloudUploadConfig();
            HashMap configs = GsonFactory.fromJson(this.uploadConfig, HashMap.class);
            uploadConfig.setUploadConfigs(configs);
        }
        // Mirror settings go on the shared manager instance right before this upload starts.
        CloudUploadManager.getInstance().setMirrorConfig(mirrorConfig);
        CloudUploadManager.getInstance().upload(Uri.fromFile(fileItem), uploadConfig, new UploadCallback() {

            @Override
            public void onStart() {
                ToastUtils2.show(activity, "图片正在上传，请稍后");
            }

            @Override
            public void onProgress(int total, int progress) {

            }

            @Override
            public void onResult(Result result) {
                if (result.getStatus() == 1) {
                    DalneTiaFile1 dalneTiaFile = (DalneTiaFile1) result.getData();
                    // Needs status 1 and a non-empty object id; otherwise the page gets no reply.
                    if (dalneTiaFile != null && !StringUtils2.isEmpty(dalneTiaFile.getObjectId())) {
                        sendUploadedImage(path, dalneTiaFile.getObjectId(), dalneTiaFile.getResid());
                    }
                }
            }
        });
    }

    private void sendUploadedImage(String imagePath, String objectId, String resId) {
        File imageFile = new File(imagePath);
        if (!imageFile.exists()) {
            return;
        }
        try {
            String name = imageFile.getName();
            JSONArray files = new JSONArray();
            JSONObject file = new JSONObject();
            // The extension is the text after the last dot, and the MIME type is looked up from
            // it.
            String extension = name.substring(name.lastIndexOf(".") + 1);
            file.put("name", name);
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            file.put("type", mimeType);
            file.put("objectid", objectId);
            file.put("resid", resId);
            files.put(file);
            JSONObject result = new JSONObject();
            // The page receives {"files":[{name,type,objectid,resid}]}, an array holding the
            // single uploaded file.
            result.put("files", files);
            callback("CLIENT_PREVIEW_IMAGES", result.toString());
            //进入审核页面的，删除原本存放文件
            if (showReview == 1) {
                // Deletion happens only after the callback has been sent, and its boolean result
                // is not checked.
                imageFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
