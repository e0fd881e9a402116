/*
 * Starts the watermark flow for a file described by the page. handleWatermarkJson reads the url,
 * size, ids and suffix. classifyFileType maps the suffix to 0 for image, 1 for PDF, 2 for video or
 * 3 for document, or to -1 when unsupported, which shows a toast and stops. Supported files go to
 * the watermark component in WatermarkParams, and when it reports done the web client receives
 * CLIENT_REFRESH_EVENT.
 */
package app.webapp.bridge;

import android.app.Activity;

import com.elnoren.imageeditlibrary.watermark.CWatermark;
import com.elnoren.imageeditlibrary.watermark.bean.WatermarkParams;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import app.base2.util.StringUtils2;
import app.util2.ToastUtils2;
import app.util2.StringUtils3;
import app.watermark.WatermarkCallback;
import d.g.w.filepicker.bridge.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件添加水印
 */
@Protocol(name = "CLIENT_OPEN_WATERMARK")
public class WatermarkProtocol extends BaseProtocol {

    public WatermarkProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    /**
     * 根据文件后缀归类文件类型
     *
     * @param extension 文件类型
     */
    private int classifyFileType(String extension) {
        // Checks run in the order image, PDF, video, document. The lists share no suffix, so the
        // first match decides, e.g. MP4 gives 2 and txt stays -1.
        int type = -1;
        // An empty suffix returns -1 before any list is checked.
        if (!StringUtils2.isNotEmpty(extension)) {
            return type;
        }
        if (isImageSuffix(extension)) {
            type = 0;
        } else if (isPdfSuffix(extension)) {
            type = 1;
        } else if (isVideoSuffix(extension)) {
            type = 2;
        } else if (isDocSuffix(extension)) {
            type = 3;
        }
        return type;
    }

    /**
     * 是否能够处理的图片格式
     */
    private boolean isImageSuffix(String extension) {
        if (StringUtils2.isNotEmpty(extension)) {
            // Matching ignores case, so JPG and jpg both count; heic is accepted alongside the
            // common raster formats.
            extension = extension.toLowerCase();
            return StringUtils3.isEqualIgnoreCase("jpg", extension) || StringUtils3.isEqualIgnoreCase("png", extension) ||
                    StringUtils3.isEqualIgnoreCase("jpeg", extension) || StringUtils3.isEqualIgnoreCase("gif", extension) ||
                    StringUtils3.isEqualIgnoreCase("bmp", extension) || StringUtils3.isEqualIgnoreCase("heic", extension);
        }
        return false;
    }

    /**
     * 是否能够处理的PDF格式
     */
    private boolean isPdfSuffix(String extension) {
        // equalsIgnoreCase returns false for null, so no separate empty check is needed here.
        return "pdf".equalsIgnoreCase(extension);
    }

    /**
     * 是否能够处理的文档格式
     */
    private boolean isDocSuffix(String extension) {
        if (StringUtils2.isNotEmpty(extension)) {
            extension = extension.toLowerCase();
            // Only the ppt and doc families, including their x and m variants, count as documents;
            // spreadsheets and txt fall through to -1.
            return StringUtils3.isEqualIgnoreCase("ppt", extension) || StringUtils3.isEqualIgnoreCase("pptx", extension) ||
                    StringUtils3.isEqualIgnoreCase("pptm", extension) || StringUtils3.isEqualIgnoreCase("doc", extension) ||
                    StringUtils3.isEqualIgnoreCase("docx", extension) || StringUtils3.isEqualIgnoreCase("docm", extension);
        }
        return false;
    }

    /**
     * 是否能够处理的视频格式
     */
    private boolean isVideoSuffix(String extension) {
        if (StringUtils2.isNotEmpty(extension)) {
            extension = extension.toLowerCase();
            // Seventeen video suffixes are accepted, each matched exactly, which is why mpeg and
            // mpe are listed separately.
            return StringUtils3.isEqualIgnoreCase("mp4", extension) ||
                    StringUtils3.isEqualIgnoreCase("3gp", extension) ||
                    StringUtils3.isEqualIgnoreCase("avi", extension) ||
                    StringUtils3.isEqualIgnoreCase("rmvb", extension) ||
                    StringUtils3.isEqualIgnoreCase("rm", extension) ||
                    StringUtils3.isEqualIgnoreCase("asf", extension) ||
                    StringUtils3.isEqualIgnoreCase("divx", extension) ||
                    StringUtils3.isEqualIgnoreCase("mpg", extension) ||
                    StringUtils3.isEqualIgnoreCase("mpeg", extension) ||
                    StringUtils3.isEqualIgnoreCase("mpe", extension) ||
                    StringUtils3.isEqualIgnoreCase("mkv", extension) ||
                    StringUtils3.isEqualIgnoreCase("vob", extension) ||
                    StringUtils3.isEqualIgnoreCase("flv", extension) ||
                    StringUtils3.isEqualIgnoreCase("m4v", extension) ||
                    StringUtils3.isEqualIgnoreCase("mov", extension) ||
                    StringUtils3.isEqualIgnoreCase("f4v", extension) ||
                    StringUtils3.isEqualIgnoreCase("wmv", extension);
        }
        return false;
    }

    @Override
    public void execute(String executor) {
        // Empty input is ignored without any feedback to the page.
        if (StringUtils2.isEmpty(executor)) {
            return;
        }
        handleWatermarkJson(executor);
    }

    private void handleWatermarkJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String url = jsonObject.optString("url");
            // When absent, width and height default to 0 and the id fields to empty strings, and
            // they are passed on unchecked.
            int width = jsonObject.optInt("width");
            int height = jsonObject.optInt("height");
            String resId = jsonObject.optString("resId");
            String objectId = jsonObject.optString("objectId");
            String extension = jsonObject.optString("suffix");
            // url is checked only after all fields are read; an empty url stops silently before
            // the type check, so no toast appears.
            if (StringUtils2.isEmpty(url)) {
                return;
            }
            int type = classifyFileType(extension);
            // For an unsupported or missing suffix, the user sees a toast and nothing is reported
            // to the page.
            if (type == -1) {
                ToastUtils2.show(activity, "暂不支持该类型文件");
                return;
            }
            WatermarkParams params = new WatermarkParams();
            params.setImageUrl(url);
            params.setWidth(width);
            params.setHeight(height);
            params.setResId(resId);
            params.setObjectId(objectId);
            // fileType carries the 0 to 3 code from classifyFileType.
            params.setFileType(type);
            showWatermark(params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showWatermark(WatermarkParams params) {
        // The activity and the lifecycle owner are passed together; the page hears back only
        // through the refresh event, not through callback.
        CWatermark.getInstance().startSelect(
                activity,
                getLifecycleOwner(),
                params,
                new WatermarkCallback() {
                    @Override
                    public void onDone() {
                        if (webClient != null) {
                            // Skipped when webClient is null, so in that case the page gets no
                            // refresh.
                            webClient.sendEvent("CLIENT_REFRESH_EVENT");
                        }
                    }
                }
        );
    }
}
