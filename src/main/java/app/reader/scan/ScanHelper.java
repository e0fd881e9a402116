/*
 * Wraps the HMS scan kit for three jobs: launching ScanActivity to scan for a result, decoding a
 * code from an image Uri or Bitmap, and drawing a QR code Bitmap. Decoding goes from Uri to Bitmap
 * through MediaStore, then through ScanUtil.decodeWithBitmap, and yields the first result's
 * original text. Exceptions from loading the image and from the scan kit calls are printed and
 * turned into a null return, as are empty results.
 */
package app.reader.scan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.elnoren.scan.ScanOptions;
import com.elnoren.scan.hms.ScanActivity;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsBuildBitmapOption;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;
import com.huawei.hms.ml.scan.HmsScanBase;

public class ScanHelper {
    /**
     * Intent extra key under which startScan stores the ScanOptions; the extra is left out when
     * options is null.
     */
    public static final String EXTRA_OPTIONS = "options";
    public static final String EXTRA_IS_INPUT = "isInput";

    /**
     * 开始扫描
     * @param activity
     * @param requestCode
     */
    public static void startScan(Activity activity, int requestCode) {
        startScan(activity,null,requestCode);
    }

    /**
     * 开始扫描
     * @param activity
     * @param options
     * @param requestCode
     */
    public static void startScan(Activity activity, ScanOptions options, int requestCode) {
        // The scan result comes back to this activity's onActivityResult under the given
        // requestCode.
        Intent intent = new Intent(activity, ScanActivity.class);
        if (options != null){
            intent.putExtra(EXTRA_OPTIONS,options);
        }
        activity.startActivityForResult(intent,requestCode);
    }

    /**
     * 开始扫描
     * @param fragment
     * @param requestCode
     */
    public static void startScan(Fragment fragment, int requestCode) {
        startScan(fragment,null,requestCode);
    }

    /**
     * 开始扫描
     * @param fragment
     * @param options
     * @param requestCode
     */
    public static void startScan(Fragment fragment, ScanOptions options, int requestCode) {
        // Fragment variant: the Intent is built from the fragment's context, and the result is
        // delivered to the fragment's onActivityResult.
        Intent intent = new Intent(fragment.getContext(), ScanActivity.class);
        if (options != null){
            intent.putExtra(EXTRA_OPTIONS,options);
        }
        fragment.startActivityForResult(intent,requestCode);
    }


    public static String decodeUri(Context context, Uri uri) {
        Bitmap bitmap = null;
        try {
            // Any failure loading the image, such as an unreadable Uri, is printed and leads to a
            // null return.
            bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bitmap != null){
            return decodeBitmap(context,bitmap);
        }
        return null;
    }


    public static String decodeBitmap(Context context, Bitmap bitmap) {
        // A null or recycled bitmap returns null without calling the scan kit.
        if (bitmap != null && !bitmap.isRecycled()) {
            try {
                // 初始化HmsScanAnalyzerOptions对象
                HmsScanAnalyzerOptions options = new HmsScanAnalyzerOptions.Creator()
                        .setPhotoMode(true)
                        .create();
                // 调用解码接口，返回识别结果
                HmsScan[] scans = ScanUtil.decodeWithBitmap(context, bitmap, options);
                // Only the first detected code is used; any further results are ignored.
                if (scans != null && scans.length > 0){
                    if (scans[0] != null) {
                        return scans[0].getOriginalValue();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * 生成二维码
     * @param content 二维码内容
     * @param size 二维码尺寸
     * @param margin 二维码空白边框的大小
     * @return bitmap
     */
    public static Bitmap buildQrBitmap(String content, int size, int margin) {
        // Passing -1 for both colors selects the defaults below: a black code on a white
        // background, with no logo.
        return buildQrBitmap(content,size,margin,-1,-1, null);
    }

    /**
     * 生成二维码
     * @param content 二维码内容
     * @param size 二维码尺寸
     * @param margin 二维码空白边框的大小
     * @param qrColor 二维码颜色，-1 为黑色
     * @param bgColor 背景颜色，-1 为白色
     * @param logo 二维码中间的图标
     * @return bitmap
     */
    public static Bitmap buildQrBitmap(String content, int size, int margin, int qrColor, int bgColor, Bitmap logo) {
        // Null, empty or whitespace-only content returns null; otherwise surrounding whitespace is
        // removed before encoding.
        if (content != null && content.trim().length() != 0) {
            content = content.trim();
            if (size <= 0) {
                // Example: size 0 gives a 700 by 700 bitmap, since the same size is passed as both
                // width and height.
                size = 700;
            }
            // A margin that is zero, negative, or not smaller than size falls back to 1; for
            // example, size 300 with margin 300 uses 1.
            if (margin <= 0 || margin >= size) {
                margin = 1;
            }
            // Color.WHITE is the int -1, so these checks cannot tell it apart from the default
            // marker. A qrColor of Color.WHITE is turned into black, while a bgColor of
            // Color.WHITE stays white.
            if (bgColor == -1) {
                bgColor = Color.WHITE;
            }
            if (qrColor == -1) {
                qrColor = Color.BLACK;
            }
            try {
                HmsBuildBitmapOption options = new HmsBuildBitmapOption.Creator().setBitmapMargin(margin).setBitmapColor(qrColor)
                        .setBitmapBackgroundColor(bgColor).setQRLogoBitmap(logo).create();
                // Encodes the content as a square QR code of size pixels; a null logo is passed
                // through to the option builder unchanged.
                return ScanUtil.buildBitmap(content, HmsScanBase.QRCODE_SCAN_TYPE, size, size, options);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
