/*
 * Takes a photo through a camera screen started from a Fragment after a runtime camera-permission
 * request, then turns the path it gets back into a File and shrinks oversized images in place.
 * takePhoto and takePhotoAlt differ only in the request code they launch with, 1000 or 1001, so a
 * result handler can tell the two captures apart. A returned path must pass through
 * resolveImagePath or compressImage, which both set imageFile; getImageFile, imageFileExists and
 * deleteImageFile then act on that file.
 */
package app.punch.quick;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.util2.BitmapUtils;
import app.util2.ToastUtils2;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.File;

@NBSInstrumented
public class PhotoCaptureHelper {
    /**
     * These request codes are passed to startFromFragment and identify which capture a result
     * belongs to.
     */
    public static final int REQUEST_CODE_PHOTO = 1000;
    public static final int REQUEST_CODE_PHOTO_ALT = 1001;
    /**
     * compressImage compares the image's shorter side with MAX_SHORT_SIDE and its longer side with
     * MAX_LONG_SIDE, whatever the orientation.
     */
    public static final int MAX_SHORT_SIDE = 720;
    public static final int MAX_LONG_SIDE = 1440;

    public final Fragment fragment;
    /**
     * This is null until resolveImagePath or compressImage runs, and each later call replaces it.
     */
    public File imageFile;

    public PhotoCaptureHelper(Fragment fragment) {
        this.fragment = fragment;
    }

    private void launchCamera() {
        JCameraConfig.JCameraConfigBuilder builder = new JCameraConfig.JCameraConfigBuilder();
        builder.withCaptureQuality(70);
        builder.withStatus(257);
        builder.withCameraId(1);
        builder.withMaxPreviewWith(700);
        builder.withSaveToGallery(0);
        builder.withShowEditButton(false);
        JCameraActivity.startFromFragment(this.fragment, builder.build(), REQUEST_CODE_PHOTO);
    }

    private void launchCameraAlt() {
        JCameraConfig.JCameraConfigBuilder builder = new JCameraConfig.JCameraConfigBuilder();
        builder.withCaptureQuality(70);
        builder.withStatus(257);
        builder.withCameraId(1);
        builder.withMaxPreviewWith(700);
        builder.withSaveToGallery(0);
        builder.withShowEditButton(false);
        JCameraActivity.startFromFragment(this.fragment, builder.build(), REQUEST_CODE_PHOTO_ALT);
    }

    public File getImageFile() {
        return this.imageFile;
    }

    public void takePhoto() {
        // RxPermissions emits true once the permission is granted; a refusal shows a toast
        // instead. The fragment must be attached, because getActivity is used for both the request
        // and the toast.
        new RxPermissions(this.fragment.getActivity()).request("android.permission.CAMERA").subscribe((Consumer<Boolean>) (bool) -> {
            if (bool) {
                launchCamera();
            } else {
                ToastUtils2.showToast(this.fragment.getActivity().getApplicationContext(), R.string.fz_permission_camera);
            }
        });
    }

    public void takePhotoAlt() {
        new RxPermissions(this.fragment.getActivity()).request("android.permission.CAMERA").subscribe((Consumer<Boolean>) (bool) -> {
            if (bool) {
                launchCameraAlt();
            } else {
                ToastUtils2.showToast(this.fragment.getActivity().getApplicationContext(), R.string.fz_permission_camera);
            }
        });
    }

    public void deleteImageFile() {
        if (ObjectUtils.isNotNull(this.imageFile) && this.imageFile.exists()) {
            this.imageFile.delete();
        }
    }

    public String resolveImagePath(Context ctx, String path) {
        // For a content URI, the path is looked up in the _data column. If the query returns no
        // cursor or no rows, the path stays the URI string unchanged.
        if (path.startsWith("content://")) {
            String[] projection = {"_data"};
            Cursor cursor = ctx.getContentResolver().query(Uri.parse(path), projection, null, null, null);
            if (ObjectUtils.isNotNull(cursor)) {
                if (cursor.moveToFirst()) {
                    int col = cursor.getColumnIndexOrThrow(projection[0]);
                    cursor.moveToFirst();
                    path = cursor.getString(col);
                }
                cursor.close();
            }
        } else if (path.startsWith("file://")) {
            path = path.substring("file://".length());
        }
        // imageFile is set even when the path could not be resolved, so callers should check
        // imageFileExists.
        this.imageFile = new File(path);
        return path;
    }

    /**
     * Odd dimensions are first rounded up to even, and ratio is the short side over the long side.
     * For example, 4000x3000 gives a ratio of 0.75, and because 4000 < 4990 the result is 2.
     */
    private int calculateSampleSize(int width, int height) {
        if (width % 2 == 1) {
            width++;
        }
        if (height % 2 == 1) {
            height++;
        }
        int longSide = Math.max(width, height);
        float ratio = ((float) Math.min(width, height)) / ((float) longSide);
        // This branch covers shapes squarer than 9:16 (0.5625): 1 below 1664 px, 2 below 4990, 4
        // between 4990 and 10240, otherwise longSide / 1280.
        if (ratio <= 1.0f && ratio > 0.5625f) {
            if (longSide < 1664) {
                return 1;
            }
            if (longSide < 4990) {
                return 2;
            }
            if (longSide > 4990 && longSide < 10240) {
                return 4;
            }
            return longSide / 1280;
        }
        if (ratio <= 0.5625f && ratio > 0.5f) {
            // For example, 2560x1400 has a ratio of about 0.547, giving 2560 / 1280 = 2; the
            // result is never below 1.
            int sample = longSide / 1280;
            return sample == 0 ? 1 : sample;
        }
        // Dividing longSide by 1280 / ratio works out to about the short side over 1280. For
        // example, 3000x1000 gives ceil(3000 / 3840) = 1.
        return (int) Math.ceil(((double) longSide) / (1280.0d / ((double) ratio)));
    }

    public File compressImage(Context ctx, String path) {
        // The path is resolved the same way as in resolveImagePath, and imageFile is set before
        // decoding.
        if (path.startsWith("content://")) {
            String[] projection = {"_data"};
            Cursor cursor = ctx.getContentResolver().query(Uri.parse(path), projection, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int col = cursor.getColumnIndexOrThrow(projection[0]);
                    cursor.moveToFirst();
                    path = cursor.getString(col);
                }
                cursor.close();
            }
        } else if (path.startsWith("file://")) {
            path = path.substring("file://".length());
        }
        this.imageFile = new File(path);
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // A bounds-only decode reads just the dimensions into outWidth and outHeight without
            // allocating pixels.
            opts.inJustDecodeBounds = true;
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bitmap = NBSBitmapFactoryInstrumentation.decodeFile(this.imageFile.getAbsolutePath(), opts);
            int outWidth = opts.outWidth;
            int outHeight = opts.outHeight;
            // Swaps the values so that outWidth holds the shorter side and outHeight the longer
            // one before the 720/1440 checks.
            if (outWidth > outHeight) {
                outWidth = opts.outHeight;
                outHeight = opts.outWidth;
            }
            // Images within both bounds are left untouched and returned as they are. If only one
            // side is over its bound, inSampleSize stays 1 and the image is decoded and saved
            // again at full size.
            if (outWidth > MAX_SHORT_SIDE || outHeight > MAX_LONG_SIDE) {
                opts.inSampleSize = 1;
                if (outWidth > MAX_SHORT_SIDE && outHeight > MAX_LONG_SIDE) {
                    // Both sides are over here, so the value is max(short / 720, long / 1440),
                    // truncated. For example, 3024x4032 gives max(4.2, 2.8), so 4.
                    int maxSide = Math.max(MAX_SHORT_SIDE, outWidth);
                    int minSide = Math.min(MAX_SHORT_SIDE, outWidth);
                    int longSide = Math.max(MAX_LONG_SIDE, outHeight);
                    int shortSide = Math.min(MAX_LONG_SIDE, outHeight);
                    opts.inSampleSize = (int) Math.max(((double) maxSide) / ((double) minSide) * 1.0d, ((double) longSide) / ((double) shortSide) * 1.0d);
                    // Truncation can give 1, for example 1000x1500 gives max(1.39, 1.04); this
                    // forces at least halving.
                    if (opts.inSampleSize <= 1) {
                        opts.inSampleSize = 2;
                    }
                }
                opts.inJustDecodeBounds = false;
                bitmap = NBSBitmapFactoryInstrumentation.decodeFile(this.imageFile.getAbsolutePath(), opts);
                // Writes the downsampled bitmap back under the same directory and name, replacing
                // the original file.
                BitmapUtils.saveBitmap(this.imageFile.getParentFile(), this.imageFile.getName(), bitmap);
            }
        } catch (Throwable th) {
            th.printStackTrace();
        } finally {
            // The bitmap is only needed until it has been saved, so its pixels are freed here on
            // every path.
            if (ObjectUtils.isNotNull(bitmap)) {
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
        return this.imageFile;
    }

    public boolean imageFileExists() {
        // This is true only after a resolve or compress call has set a path that exists on disk.
        return ObjectUtils.isNotNull(this.imageFile) && this.imageFile.exists();
    }
}
