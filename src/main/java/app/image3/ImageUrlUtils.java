package app.image3;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.note.bean.FileRelation;
import com.elnoren.study.account.AccountManager;

import app.api.ApiUrls;
import app.dalnetia.api.TokenManager;
import app.dalnetia.mirror.MirrorResolver;
import app.json.GsonFactory;
import cloud.belrafen.upload.ProgressListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Sizes server image urls before they are loaded. Image-host urls carry a size token in their
 * path: "origin" for the full-size image, or "&lt;w&gt;_&lt;h&gt;" with an optional "c" when the
 * image is cropped to the box (for example ".../120_120c/a.jpg"). Sizing replaces that token;
 * other http urls get the rw/rh size parameters. Empty urls and local paths stay as they are.
 * The many names below are the ones the screens call; they all end in {@link #buildUrl}.
 */
public class ImageUrlUtils {

    /** Scales the image to fit inside the box. */
    public static final int MODE_FIT = 0;
    /** Scales and crops the image to fill the box. */
    public static final int MODE_CROP = 1;

    private static final String ORIGIN_TOKEN = "origin";
    private static final Pattern SIZE_TOKEN = Pattern.compile("(?<=/)[1-9][0-9]+_[1-9][0-9]+[c|f]*[Q50]*(?=/)");

    /**
     * The url of the image sized to width x height; mode is {@link #MODE_FIT} or
     * {@link #MODE_CROP}. With webp the image is asked for in WebP format (format=webp).
     */
    public static String buildUrl(String url, int width, int height, int mode, boolean webp) {
        if (url == null || !url.startsWith("http") || width <= 0 || height <= 0) {
            return url;
        }
        String size = width + "_" + height + (mode == MODE_CROP ? "c" : "");
        String sized;
        Matcher matcher = SIZE_TOKEN.matcher(url);
        if (matcher.find()) {
            sized = matcher.replaceFirst(size);
        } else if (url.contains(ORIGIN_TOKEN)) {
            sized = url.replaceFirst(ORIGIN_TOKEN, size);
        } else {
            sized = setQueryParameter(url, "rw", String.valueOf(width));
            sized = setQueryParameter(sized, "rh", String.valueOf(height));
        }
        if (webp) {
            sized = setQueryParameter(sized, "format", "webp");
        }
        return sized;
    }

    public static String getSizedUrl(String url, int width, int height, int mode) {
        return buildUrl(url, width, height, mode, false);
    }

    /**
     * The square size x size thumbnail, cropped (avatars, logos, covers in lists).
     */
    public static String getSizedUrl(String url, int size) {
        return getSizedUrl(url, size, size, MODE_CROP);
    }

    /**
     * Fills the "origin" token of a url template with the display size: the source width and
     * height scaled down to displayWidth, keeping the aspect ratio. For example 1440x900 shown at
     * 720 gives "720_450". A url without the token is returned as it is; an empty one gives null.
     */
    public static String fillOriginPlaceholder(String url, int width, int height, int displayWidth) {
        if (url == null || url.length() == 0) {
            return null;
        }
        if (!url.contains(ORIGIN_TOKEN) || width <= 0 || height <= 0) {
            return url;
        }
        int w = displayWidth > 0 ? Math.min(width, displayWidth) : width;
        int h = Math.max(1, Math.round(height * (float) w / width));
        return url.replaceFirst(ORIGIN_TOKEN, w + "_" + h);
    }

    // ---------------------------------------------------------------- square thumbnails

    public static String resizeUrl(String url, int size) {
        return getSizedUrl(url, size);
    }

    public static String getScaledUrl(String url, int size) {
        return getSizedUrl(url, size);
    }

    public static String getImageUrl(String url, int size) {
        return getSizedUrl(url, size);
    }

    public static String buildSizedUrl(String url, int size) {
        return getSizedUrl(url, size);
    }

    public static String getThumbnailUrl(String url, int size) {
        return getSizedUrl(url, size);
    }

    public static String getResizedUrl(String url, int size) {
        return getSizedUrl(url, size);
    }

    public static String getImageSizeUrl(String url, int size) {
        return getSizedUrl(url, size);
    }

    public static String thumbnailUrl(String url, int size) {
        return getSizedUrl(url, size);
    }

    public static String resize(String url, int size) {
        return getSizedUrl(url, size);
    }

    public static String getThumbnail(String url, int size) {
        return getSizedUrl(url, size);
    }

    // ---------------------------------------------------------------- width x height

    public static String getResizedUrl(String url, int width, int height, int mode) {
        return getSizedUrl(url, width, height, mode);
    }

    public static String getScaledUrl(String url, int width, int height, int mode) {
        return getSizedUrl(url, width, height, mode);
    }

    public static String buildThumbnailUrl(String url, int width, int height, int mode) {
        return getSizedUrl(url, width, height, mode);
    }

    public static String buildThumbUrl(String url, int width, int height, int mode) {
        return getSizedUrl(url, width, height, mode);
    }

    public static String getSizedImageUrl(String url, int width, int height, int mode) {
        return getSizedUrl(url, width, height, mode);
    }

    public static String resizeImageUrl(String url, int width, int height, int mode) {
        return getSizedUrl(url, width, height, mode);
    }

    public static String resize(String url, int width, int height, int mode) {
        return getSizedUrl(url, width, height, mode);
    }

    /**
     * The whole image fitted inside width x height (viewers).
     */
    public static String buildThumbUrl(String url, int width, int height) {
        return getSizedUrl(url, width, height, MODE_FIT);
    }

    /**
     * The image cropped to fill width x height (cover headers).
     */
    public static String buildScaledUrl(String url, int width, int height) {
        return getSizedUrl(url, width, height, MODE_CROP);
    }

    /**
     * The preview fitted to the screen; note the height comes before the width.
     */
    public static String buildPreviewUrl(String url, int height, int width) {
        return getSizedUrl(url, width, height, MODE_FIT);
    }

    /**
     * Sets name=value on the url's query, replacing the parameter's value when it is there.
     */
    private static String setQueryParameter(String url, String name, String value) {
        Matcher matcher = Pattern.compile("([?&])" + name + "=[^&#]*").matcher(url);
        if (matcher.find()) {
            return matcher.replaceFirst("$1" + name + "=" + value);
        }
        int fragment = url.indexOf('#');
        String base = fragment >= 0 ? url.substring(0, fragment) : url;
        String tail = fragment >= 0 ? url.substring(fragment) : "";
        return base + (base.contains("?") ? "&" : "?") + name + "=" + value + tail;
    }

    /**
     * Reports the bytes sent so far over all files of one uploadFilesV2 call.
     */
    public interface UploadProgressCallback {
        void transferred(long num);
    }

    /**
     * Uploads the local files one after another to the cloud disk and returns, in the same order,
     * a relation per file with the uploaded copy's url, crc, suffix and object id. Returns null
     * when there is no token or any file fails.
     */
    public static List<FileRelation> uploadFilesV2(Context context, List<String> paths, final UploadProgressCallback callback) {
        String baseUrl = MirrorResolver.resolveYunPanUrl("", 0, "");
        String token = TokenManager.getInstance().getToken();
        if (TextUtils.isEmpty(token)) {
            return null;
        }
        List<FileRelation> relations = new ArrayList<>();
        long sent = 0;
        try {
            for (String path : paths) {
                File file = new File(path);
                if (!file.isFile()) {
                    return null;
                }
                Map<String, String> fields = new HashMap<>();
                fields.put("puid", AccountManager.getInstance().getCurrentAccount().getPuid());
                fields.put("_token", token);
                Map<String, File> files = new HashMap<>();
                files.put("file", file);
                final long sentBefore = sent;
                String response = ImageUploadUtil.postMultipartForm(ApiUrls.mirrorUploadFileUrl(baseUrl), fields, files, new ProgressListener() {
                    @Override
                    public void onProgress(long progress, long total, boolean done) {
                        if (callback != null) {
                            callback.transferred(sentBefore + progress);
                        }
                    }
                });
                if (TextUtils.isEmpty(response)) {
                    return null;
                }
                JSONObject json = new JSONObject(response);
                if (!json.optBoolean("result")) {
                    return null;
                }
                DalneTiaFile1 uploaded = GsonFactory.fromJson(json.optString("data"), DalneTiaFile1.class);
                if (uploaded == null || TextUtils.isEmpty(uploaded.getObjectId())) {
                    return null;
                }
                FileRelation relation = new FileRelation();
                relation.setLocalPath(path);
                relation.setUrl(TextUtils.isEmpty(uploaded.getDownUrl()) ? uploaded.getPreviewUrl() : uploaded.getDownUrl());
                relation.setCrc(uploaded.getCrc());
                relation.setSuffix(uploaded.getSuffix());
                relation.setObjectid(uploaded.getObjectId());
                relations.add(relation);
                sent += file.length();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return relations;
    }
}
