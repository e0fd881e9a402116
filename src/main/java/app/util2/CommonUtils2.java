package app.util2;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 通用工具类：页面状态、软键盘、图片加载与保存、文件、时间格式和请求参数。
 */
public class CommonUtils2 {

    /**
     * Key for the signature of request parameters; set by the application at start.
     */
    public static String signKey = "SIGN_KEY_PLACEHOLDER";

    /**
     * Token sent with every signed request; set by the application at start.
     */
    public static String token = "";

    // ---------------------------------------------------------------- page state

    /**
     * Walks a ContextWrapper chain down to its Activity, or null.
     */
    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * True when the context is null, or is (or wraps) an activity that is finishing or destroyed.
     * A context that is no activity, such as the application, counts as alive.
     */
    public static boolean isActivityDestroyed(Context context) {
        if (context == null) {
            return true;
        }
        Activity activity = findActivity(context);
        return activity != null && (activity.isFinishing() || activity.isDestroyed());
    }

    public static boolean isDestroyed(Context context) {
        return isActivityDestroyed(context);
    }

    public static boolean isFinishing(Context context) {
        return isActivityDestroyed(context);
    }

    public static boolean isActivityInvalid(Context context) {
        return isActivityDestroyed(context);
    }

    public static boolean isActivityFinishing(Context context) {
        return isActivityDestroyed(context);
    }

    public static boolean isActivityFinished(Context context) {
        return isActivityDestroyed(context);
    }

    public static boolean isInvalid(Context context) {
        return isActivityDestroyed(context);
    }

    public static boolean isContextDestroyed(Context context) {
        return isActivityDestroyed(context);
    }

    public static boolean isContextInvalid(Context context) {
        return isActivityDestroyed(context);
    }

    /**
     * True when a process of the package is running.
     */
    public static boolean isPackageRunning(Context context, String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null || packageName == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.processName != null && info.processName.startsWith(packageName)) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- soft keyboard

    public static void hideSoftInput(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideKeyboard(Context context, View view) {
        hideSoftInput(context, view);
    }

    /**
     * Gives the view focus and shows the keyboard for it.
     */
    public static void showSoftInput(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Like showSoftInput, but forces the keyboard open.
     */
    public static void showSoftInput3(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        }
    }

    // ---------------------------------------------------------------- image loading

    /**
     * Loads url into imageView with Glide; placeholder (0 for none) shows while loading and on
     * error. Nothing is loaded for a destroyed activity.
     */
    public static void loadImage(Context context, String url, ImageView imageView, int placeholder) {
        if (imageView == null || isActivityDestroyed(context)) {
            return;
        }
        RequestOptions options = new RequestOptions();
        if (placeholder != 0) {
            options = options.placeholder(placeholder).error(placeholder);
        }
        Glide.with(context).load(url).apply(options).into(imageView);
    }

    public static void loadImage(Context context, String url, ImageView imageView) {
        loadImage(context, url, imageView, 0);
    }

    /**
     * Loads url with a placeholder while loading and an error image (0 for none).
     */
    public static void loadImage(Context context, String url, ImageView imageView, int placeholder, int error) {
        loadImage(context, url, imageView, placeholder, error, 0, 0);
    }

    /**
     * Loads url resized to width x height when both are positive.
     */
    public static void loadImage(Context context, String url, ImageView imageView, int placeholder, int error,
                                 int width, int height) {
        if (imageView == null || isActivityDestroyed(context)) {
            return;
        }
        RequestOptions options = new RequestOptions();
        if (placeholder != 0) {
            options = options.placeholder(placeholder);
        }
        if (error != 0) {
            options = options.error(error);
        }
        if (width > 0 && height > 0) {
            options = options.override(width, height);
        }
        Glide.with(context).load(url).apply(options).into(imageView);
    }

    public static void loadImage2(Context context, String url, ImageView imageView, int placeholder) {
        loadImage(context, url, imageView, placeholder);
    }

    public static void loadImageWithDefault(Context context, String url, ImageView imageView, int placeholder) {
        loadImage(context, url, imageView, placeholder);
    }

    public static void loadImageWithPlaceholder(Context context, String url, ImageView imageView, int placeholder) {
        loadImage(context, url, imageView, placeholder);
    }

    public static void displayImage(Context context, String url, ImageView imageView, int placeholder) {
        loadImage(context, url, imageView, placeholder);
    }

    /**
     * The 120 px wide thumbnail of a server image: the rw/rh size parameters are set on the url.
     * An empty url stays as it is.
     */
    public static String getThumbnailUrl(String url) {
        if (url == null || url.length() == 0) {
            return url;
        }
        if (!url.startsWith("http")) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + "rw=120&rh=120";
    }

    // ---------------------------------------------------------------- bitmaps and files

    /**
     * Writes the bitmap to path in the given format, creating the parent folder. Returns whether
     * the file was written.
     */
    public static boolean saveBitmapWithFormat(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            boolean ok = bitmap.compress(format, quality, out);
            out.flush();
            return ok;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    public static boolean saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality) {
        return saveBitmapWithFormat(bitmap, path, format, quality);
    }

    /**
     * Saves as JPEG at quality 100.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        return saveBitmapWithFormat(bitmap, path, Bitmap.CompressFormat.JPEG, 100);
    }

    public static boolean saveToFile(Bitmap bitmap, String path) {
        return saveBitmap(bitmap, path);
    }

    public static boolean compressToFile(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality) {
        return saveBitmapWithFormat(bitmap, path, format, quality);
    }

    public static boolean saveBitmapAsPng(Bitmap bitmap, String path) {
        return saveBitmapWithFormat(bitmap, path, Bitmap.CompressFormat.PNG, 100);
    }

    /**
     * Inserts the bitmap into the system gallery. Returns whether it was stored.
     */
    public static boolean saveImageToGallery(Context context, Bitmap bitmap) {
        if (context == null || bitmap == null) {
            return false;
        }
        try {
            String url = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap,
                    "IMG_" + System.currentTimeMillis(), null);
            if (url == null) {
                return false;
            }
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(url)));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Saves the bitmap to the gallery and toasts successText or failureText.
     */
    public static void saveBitmapWithToast(Context context, Bitmap bitmap, String successText, String failureText) {
        boolean ok = saveImageToGallery(context, bitmap);
        if (context != null) {
            Toast.makeText(context, ok ? successText : failureText, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Copies src to dest, creating dest's folder. Returns whether the copy finished.
     */
    public static boolean copyFile(File src, File dest) {
        if (src == null || dest == null || !src.exists()) {
            return false;
        }
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    public static boolean copyFileQuietly(File src, File dest) {
        try {
            return copyFile(src, dest);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Deletes the file or folder at path with everything inside it.
     */
    public static boolean deleteRecursively(String path) {
        if (path == null) {
            return false;
        }
        return deleteFile(new File(path));
    }

    private static boolean deleteFile(File file) {
        if (!file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        return file.delete();
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    // ---------------------------------------------------------------- messages and time

    /**
     * A message for the user about a failed request.
     */
    public static String getErrorMessage(Context context, Throwable e) {
        if (e instanceof UnknownHostException || e instanceof ConnectException) {
            return "网络连接失败，请检查网络";
        } else if (e instanceof SocketTimeoutException) {
            return "服务响应超时";
        } else if (e instanceof IOException) {
            return "网络异常，请稍后再试";
        }
        return "请求数据异常";
    }

    public static String getLoadErrorMessage(Context context, Throwable e) {
        return getErrorMessage(context, e);
    }

    public static String getExceptionMessage(Context context, Throwable e) {
        return getErrorMessage(context, e);
    }

    /**
     * A time of this year shows as MM-dd HH:mm, an earlier one as yyyy-MM-dd HH:mm; non-positive
     * times give an empty string.
     */
    public static String formatTimeWithDate(long time) {
        if (time <= 0) {
            return "";
        }
        SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy", Locale.getDefault());
        if (yearFormat.format(new Date()).equals(yearFormat.format(new Date(time)))) {
            return new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
    }

    /**
     * Within the last minute "刚刚", within the hour "n分钟前", today HH:mm, else as
     * formatTimeWithDate.
     */
    public static String formatTimeShort(long time) {
        if (time <= 0) {
            return "";
        }
        long diff = System.currentTimeMillis() - time;
        if (diff >= 0 && diff < 60 * 1000L) {
            return "刚刚";
        }
        if (diff >= 0 && diff < 60 * 60 * 1000L) {
            return (diff / (60 * 1000L)) + "分钟前";
        }
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        if (dayFormat.format(new Date()).equals(dayFormat.format(new Date(time)))) {
            return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(time));
        }
        return formatTimeWithDate(time);
    }

    // ---------------------------------------------------------------- request parameters

    /**
     * The token parameters for a url that ends in "?": token, _time and the inf_enc signature.
     */
    public static String encryptTokenParam() {
        return encryptParamStrings(new String[]{"token"}, new String[]{token});
    }

    /**
     * Joins the names and values as url parameters, adds _time and signs the whole with an
     * MD5 over the parameters and signKey as inf_enc.
     */
    public static String encryptParamStrings(String[] keys, String[] values) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < keys.length; i++) {
            String value = i < values.length && values[i] != null ? values[i] : "";
            sb.append(keys[i]).append('=').append(encode(value)).append('&');
        }
        sb.append("_time=").append(System.currentTimeMillis());
        String sign = md5(sb.toString() + "&DESKey=" + signKey);
        sb.append("&inf_enc=").append(sign);
        return sb.toString();
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format(Locale.ROOT, "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }

    /**
     * Base64 text to bytes.
     */
    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }

    /**
     * DES (ECB, PKCS5 padding) decryption of data with the first eight bytes of key.
     */
    public static byte[] decrypt(String key, byte[] data) throws Exception {
        DESKeySpec keySpec = new DESKeySpec(key.getBytes("UTF-8"));
        SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(keySpec));
        return cipher.doFinal(data);
    }

    /**
     * Decrypts hex text with key (see decrypt) into UTF-8 text.
     */
    public static String decryptHexWithKey(String key, String hex) throws Exception {
        int len = hex.length() / 2;
        byte[] data = new byte[len];
        for (int i = 0; i < len; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return new String(decrypt(key, data), "UTF-8");
    }
}
