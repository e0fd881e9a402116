/*
 * Opens an image from the page in the image editor and returns the uploaded result. execute reads
 * imageUrl and the colour and output-type options into fields. loadImage then uses a local file
 * already at the path mapped from the URL, or downloads the bitmap with Glide and saves it as PNG
 * on a worker thread; either way launchEditor starts the editor for a result. onActivityResult
 * uploads the saved file only if the editor reports an edit, and a successful upload reaches the
 * page as a file object with name, MIME type, object id and resource id.
 */
package app.webapp.bridge;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.webkit.MimeTypeMap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.elnoren.imageeditlibrary.EditorParams;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.loader.Result;
import com.gartetor.ui.WebClient;

import app.imageeditor.EditorIntentFactory;
import app.image2.BitmapScaler;
import app.util.Md5Util;
import app.cloud.audio.UploadCallback;
import cloud.belrafen.upload.CloudUploadManager;
import app.core.main.profile.settings.SwitchSettings;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;
import app.common.file.PathUtils;
import d.g.w.filepicker.bridge.BaseProtocol;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片编辑
 */
@Protocol(name = "CLIENT_EDIT_IMAGE")
public class EditImageProtocol extends BaseProtocol {

    /**
     * Local path of the file given to the editor; set by loadImage on a cache hit or by
     * BitmapSaveTask after a download, then read by launchEditor.
     */
    public String imagePath;
    public String canvasColor;
    public String backgroundColor;
    /**
     * A value of 1 makes the editor write a .png and any other value a .jpg; it is also passed on
     * as the editor's output type.
     */
    public int resultImageType;
    /**
     * Request code that onActivityResult matches to recognise the editor's result.
     */
    public int editRequestCode = 0xff00;

    public EditImageProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    /**
     * Glide target that shows and hides the web client's loading indicator around the download,
     * then saves the bitmap to the given path off the main thread before the editor opens.
     */
    private static class ImageLoadTarget extends SimpleTarget<Bitmap> {

        private String path;
        private EditImageProtocol protocol;

        ImageLoadTarget(EditImageProtocol protocol, String path) {
            this.protocol = protocol;
            this.path = path;
        }

        @Override
        public void onLoadStarted(Drawable placeholder) {
            if (protocol.webClient != null) {
                protocol.webClient.showLoading();
            }
        }

        @Override
        public void onResourceReady(Bitmap resource, Transition<? super Bitmap>
                glideTransition) {
            if (protocol.webClient != null) {
                protocol.webClient.hideLoading();
            }
            // Writing the PNG is file I/O, so it runs on a new thread, and the editor is launched
            // from that same thread after the save.
            new Thread(new BitmapSaveTask(this, resource)).start();
        }

        @Override
        public void onLoadFailed(@Nullable Drawable errorDrawable) {
            if (protocol.webClient != null) {
                protocol.webClient.hideLoading();
            }
        }

        private static class BitmapSaveTask implements Runnable {

            private ImageLoadTarget target;
            private Bitmap bitmap;

            BitmapSaveTask(ImageLoadTarget target, Bitmap bitmap) {
                this.target = target;
                this.bitmap = bitmap;
            }

            @Override
            public void run() {
                // imagePath is set only after the save call returns, and launchEditor's exists()
                // check means no editor opens if no file was written.
                CommonUtils2.saveBitmapAsPng(bitmap, target.path);
                target.protocol.imagePath = target.path;
                target.protocol.launchEditor();
            }
        }

    }

    private void loadImage(String originUrl) {
        //先尝试获取缓存图片文件,如果没有,重新加载并将图片写入本地文件
        String filePath = PathUtils.getFilePath(originUrl);
        if (!StringUtils3.isEmpty(filePath) && (new File(filePath).exists())) {
            imagePath = filePath;
            launchEditor();
            return;
        }
        // On a cache miss the bitmap is fetched and written to the same mapped path, so a later
        // call for this URL finds the file and skips the download.
        Glide.with(activity).asBitmap()
                .load(originUrl)
                .into(new ImageLoadTarget(EditImageProtocol.this, filePath));

    }

    @Override
    public void execute(String executor) {
        if (StringUtils3.isEmpty(executor)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(executor);
            String imageUrl = jsonObject.optString("imageUrl");
            if (StringUtils3.isEmpty(imageUrl)) {
                return;
            }
            backgroundColor = jsonObject.optString("backgroundColor");
            canvasColor = jsonObject.optString("canvasColor");
            // optInt gives 0 when resultImageType is absent, which launchEditor treats as JPEG
            // output.
            resultImageType = jsonObject.optInt("resultImageType");

            loadImage(imageUrl);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads the edited file through the shared upload manager, with the loading indicator shown
     * from onStart until onResult.
     */
    private void uploadEditedImage(final String path) {
        CloudUploadManager.getInstance().startUpload(Uri.fromFile(new File(path)), new UploadCallback() {

            @Override
            public void onStart() {
                if (webClient != null) {
                    webClient.showLoading();
                }
            }

            @Override
            public void onProgress(int total, int progress) {

            }

            @Override
            public void onResult(Result result) {
                if (webClient != null) {
                    webClient.hideLoading();
                }
                // Only status 1 with a non-null file object reaches the page; any other result is
                // dropped after the loader is hidden.
                if (result.getStatus() == 1) {
                    DalneTiaFile1 dalneTiaFile = (DalneTiaFile1) result.getData();
                    if (dalneTiaFile != null) {
                        sendEditedImage(path, dalneTiaFile.getObjectId(), dalneTiaFile.getResid());
                    }
                }
            }
        });
    }

    private void launchEditor() {
        File imageFile = new File(imagePath);
        if (!imageFile.exists()) {
            return;
        }
        String imageName = imageFile.getName();
        // The output name is Md5Util's hash of a fresh suffix from BitmapScaler, so each edit gets
        // a new file name in the source file's folder.
        String outImageName = Md5Util.md5(BitmapScaler.newSuffix());
        if (resultImageType == 1) {
            outImageName += ".png";
        } else {
            outImageName += ".jpg";
        }
        // Swaps the source name for the new one, e.g. /cache/a.png becomes /cache/<hash>.jpg when
        // resultImageType is 0; String.replace changes every occurrence of the name in the path.
        String outPutFile = imagePath.replace(imageName, outImageName);
        EditorParams params = new EditorParams();
        params.setImageUri(Uri.fromFile(imageFile));
        params.setOutputPath(outPutFile);
        params.setInsertGallery(SwitchSettings.getInstance().isSaveImageEnabled(activity));
        params.setOutputType(resultImageType);
        //增加背景填充色设置
        params.setBackgroundColor(backgroundColor);
        //设置画布遮蔽色
        params.setCoverColor(canvasColor);
        // The editor's answer returns through onActivityResult under editRequestCode.
        startActivityForResult(EditorIntentFactory.createIntent(activity, params), editRequestCode);
    }

    private void sendEditedImage(String imagePath, String objectId, String resId) {
        File imageFile = new File(imagePath);
        if (!imageFile.exists()) {
            return;
        }
        try {
            String name = imageFile.getName();
            JSONObject jsonObject = new JSONObject();
            // The extension is the text after the last dot, e.g. photo.jpg gives jpg; a name with
            // no dot has lastIndexOf -1, so the whole name is used. A null MIME type makes
            // org.json's put drop the type key.
            String extension = name.substring(name.lastIndexOf(".") + 1);
            jsonObject.put("name", name);
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            jsonObject.put("type", mimeType);
            jsonObject.put("objectid", objectId);
            jsonObject.put("resid", resId);
            JSONObject result = new JSONObject();
            result.put("file", jsonObject);
            // The page receives {"file":{name,type,objectid,resid}}.
            callback("CLIENT_EDIT_IMAGE", result.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes and cancelled edits are ignored.
        if (requestCode != editRequestCode || resultCode != Activity.RESULT_OK) {
            return;
        }
        if (data == null) {
            return;
        }
        String path = data.getStringExtra("save_file_path");
        boolean isEdit = data.getBooleanExtra("image_is_edit", false);
        // Uploads only when the editor sets image_is_edit and the saved path exists; an unchanged
        // image sends nothing back to the page.
        if (isEdit && !StringUtils3.isEmpty(path) && new File(path).exists()) {
            uploadEditedImage(path);
        }
    }
}
