/*
 * Builds the intents that open CxCropImageActivity and starts it for a result from an activity or
 * a fragment. Output goes to a timestamped jpg in the app's "images" directory. The activity and
 * fragment entry points all end in buildCropIntent, which turns the size and aspect arguments into
 * CropImageOptions and nests them in the intent's extras. The simple variants pass -1 request
 * sizes and a fit width of 0 unless one is given. decodeTargetSize separately reads an image's
 * bounds on a background task and posts a crop size clamped to the MIN_CROP_SIZE to MAX_CROP_SIZE
 * range through LiveData.
 */
package group.topic.detail;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ui.CxCropImageActivity;
import com.theartofdev.edmodo.cropper.CropImageOptions;
import com.theartofdev.edmodo.cropper.CropImageView;

import app.ext.file.AppFileManager;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class CropImageHelper {

    /**
     * These lower and upper bounds are the values decodeTargetSize clamps its result to.
     */
    public static final int MIN_CROP_SIZE = 180;
    public static final int MAX_CROP_SIZE = 1080;

    /**
     * Start the image crop activity
     *
     * @param activity      the context for which to create the image cropping
     * @param imageUri      the source image uri
     * @param aspectRatioX  the desired aspect ratio to set on crop window
     * @param aspectRatioY  the desired aspect ratio to set on crop window
     * @param requestWidth  the desired max width of the result cropped image
     * @param requestHeight the desired max height of the result cropped image
     * @param reqId         the request code for the result
     */
    public static void startCropForResult(final Activity activity,
                                          String imageUri,
                                          int aspectRatioX,
                                          int aspectRatioY,
                                          int requestWidth,
                                          int requestHeight,
                                          int reqId) {
        // Delegates with a fit width of 0, so only the request size and aspect ratio are applied.
        startCropForResultFitWidth(activity, imageUri, aspectRatioX, aspectRatioY,
                requestWidth, requestHeight, 0, reqId);

    }

    public static void startCropForResultFitWidth(final Activity activity,
                                                  String imageUri,
                                                  int aspectRatioX,
                                                  int aspectRatioY,
                                                  int requestWidth,
                                                  int requestHeight,
                                                  int screenWidth,
                                                  int reqId) {
        String cachePath = getCropCacheDir();
        // When no cache path is returned, a toast is shown and the crop screen is not started.
        if (cachePath == null) {
            Toast.makeText(activity, activity.getString(R.string.no_sdcard), Toast.LENGTH_SHORT).show();
            return;
        }
        File cacheFile = new File(cachePath, System.currentTimeMillis() + ".jpg");
        // The file URI becomes options.outputUri, where the cropped result is written.
        Uri outUri = Uri.fromFile(cacheFile);
        Intent intent = buildCropIntent(activity,
                imageUri,
                aspectRatioX,
                aspectRatioY,
                requestWidth,
                requestHeight,
                screenWidth,
                outUri);
        activity.startActivityForResult(intent, reqId);
    }

    public static void startCropSimpleForResult(Activity context, String imageUri, int aspectRatioX, int aspectRatioY, int reqId) {
        // Delegates with a fit width of 0.
        startCropWithRequestCode(context, imageUri, aspectRatioX, aspectRatioY, 0, reqId);
    }

    public static void startCropWithRequestCode(Activity activity, String imageUri,
                                                int aspectRatioX,
                                                int aspectRatioY,
                                                int screenWidth,
                                                int reqId) {
        String cachePath = getCropCacheDir();
        if (cachePath == null) {
            Toast.makeText(activity, activity.getString(R.string.no_sdcard), Toast.LENGTH_SHORT).show();
            return;
        }
        File cacheFile = new File(cachePath, System.currentTimeMillis() + ".jpg");
        Uri outUri = Uri.fromFile(cacheFile);
        Intent intent = createCropIntent(activity, imageUri, aspectRatioX, aspectRatioY, screenWidth, outUri);
        activity.startActivityForResult(intent, reqId);
    }

    public static void startCropFragmentForResult(Fragment fragment, String imageUri, int aspectRatioX, int aspectRatioY, int reqId) {
        startCropFragmentWithRequestCode(fragment, imageUri, aspectRatioX, aspectRatioY, 0, reqId);
    }

    public static void startCropFragmentWithRequestCode(Fragment fragment, String imageUri, int aspectRatioX,
                                                        int aspectRatioY, int screenWidth, int reqId) {
        String cachePath = getCropCacheDir();
        if (cachePath == null) {
            Toast.makeText(fragment.getContext(), fragment.getResources().
                    getString(R.string.no_sdcard), Toast.LENGTH_SHORT).show();
            return;
        }
        File cacheFile = new File(cachePath, System.currentTimeMillis() + ".jpg");
        Uri outUri = Uri.fromFile(cacheFile);
        Intent intent = createFragmentCropIntent(fragment, imageUri, aspectRatioX, aspectRatioY, screenWidth, outUri);
        fragment.startActivityForResult(intent, reqId);
    }

    public static Intent createFragmentCropIntent(Fragment fragment, String imageUri, int aspectRatioX, int aspectRatioY,
                                                  int screenWidth, Uri outUri) {
        // Both request sizes are -1, so the positive-value checks in buildCropIntent leave the
        // output request size unset.
        return buildCropIntent(fragment.getActivity(), imageUri, aspectRatioX, aspectRatioY, -1, -1, screenWidth, outUri);
    }

    public static Intent createCropIntent(Activity activity, String imageUri, int aspectRatioX, int aspectRatioY, int screenWidth, Uri outUri) {
        return buildCropIntent(activity, imageUri, aspectRatioX, aspectRatioY, -1, -1, screenWidth, outUri);
    }

    /**
     * The output width and height are applied only when positive. The aspect ratio is fixed only
     * when both parts are positive: 1, 1 locks a square crop, while 0, 0 leaves the window free.
     * Flipping and rotation are turned off, guidelines are hidden and the crop shape is a
     * rectangle.
     */
    public static Intent buildCropIntent(Activity activity,
                                         String imageUri,
                                         int aspectRatioX,
                                         int aspectRatioY,
                                         int requestWidth,
                                         int requestHeight,
                                         int fitWidth,
                                         Uri outUri) {
        CropImageOptions options = new CropImageOptions();
        options.outputUri = outUri;
        options.allowFlipping = false;
        options.aspectRatioX = aspectRatioX;
        if (requestWidth > 0) {
            options.outputRequestWidth = requestWidth;
        }
        if (requestHeight > 0) {
            options.outputRequestHeight = requestHeight;
        }
        options.aspectRatioY = aspectRatioY;
        options.fixAspectRatio = aspectRatioX > 0 && aspectRatioY > 0;
        options.allowRotation = false;
        options.activityTitle = "裁剪";
        options.guidelines = CropImageView.Guidelines.OFF;
        options.cropShape = CropImageView.CropShape.RECTANGLE;
        options.validate();

        Intent intent = new Intent(activity, CxCropImageActivity.class);
        Bundle bundle = new Bundle();
        // The source URI and the options travel inside a nested bundle under
        // CROP_IMAGE_EXTRA_BUNDLE. The fit width is sent as a separate top-level extra.
        bundle.putParcelable("CROP_IMAGE_EXTRA_SOURCE", Uri.parse(imageUri));
        bundle.putParcelable("CROP_IMAGE_EXTRA_OPTIONS", options);
        intent.putExtra("CROP_IMAGE_EXTRA_BUNDLE", bundle);
        intent.putExtra("fit_screen_width", fitWidth);
        return intent;
    }

    /**
     * Reads the image bounds in the background and posts a crop size clamped
     * between MIN_CROP_SIZE and MAX_CROP_SIZE, or -1 on error.
     */
    public static LiveData<Integer> decodeTargetSize(Context context, Uri imageUri) {
        MutableLiveData<Integer> size = new MutableLiveData<>();
        // The background task keeps only the application context, not the context passed in.
        Context applicationContext = context.getApplicationContext();
        TaskExecutor.getInstance()
                .submit(() -> {
                    int width = 0;
                    int height = 0;
                    try (InputStream is = applicationContext
                            .getContentResolver()
                            .openInputStream(imageUri)) {
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        // With inJustDecodeBounds set, decodeStream fills only outWidth and
                        // outHeight and allocates no pixels.
                        opts.inJustDecodeBounds = true;
                        BitmapFactory.decodeStream(is, null, opts);
                        width = opts.outWidth;
                        height = opts.outHeight;
                    } catch (IOException e) {
                        // After an IOException the width and height stay 0, so the clamp below
                        // gives MIN_CROP_SIZE rather than -1.
                        e.printStackTrace();
                    }
                    int targetSize;
                    // If both sides are at least 1080 the result is 1080. Otherwise it is the
                    // shorter side, raised to at least 180. For example, 4000x3000 gives 1080,
                    // 2000x900 gives 900, 800x600 gives 600 and 100x2000 gives 180.
                    if (width >= MAX_CROP_SIZE && height >= MAX_CROP_SIZE) {
                        targetSize = MAX_CROP_SIZE;
                    } else {
                        int t = Math.min(width, height);
                        if (t >= MIN_CROP_SIZE) {
                            targetSize = t;
                        } else {
                            targetSize = MIN_CROP_SIZE;
                        }
                    }
                    return targetSize;
                })
                .setCallback(new TaskCallback<Integer>() {
                    @Override
                    public void onComplete(Integer targetSize) {
                        // postValue can be called off the main thread; observers then receive the
                        // value on the main thread.
                        size.postValue(targetSize);
                    }

                    @Override
                    public void onError(Throwable t) {
                        t.printStackTrace();
                        // -1 is posted only when the task itself reports an error.
                        size.postValue(-1);
                    }
                });
        return size;
    }

    /**
     * Creates the "images" directory when it does not yet exist, then returns its path as a
     * string.
     */
    public static String getCropCacheDir() {
        File dir = AppFileManager.getInstance().getDirectory("images");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.toString();
    }

    /**
     * The crop images directory on external storage, or null when no storage is mounted.
     */
    public static File getStorageDir() {
        if (!android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) {
            return null;
        }
        return AppFileManager.getInstance().getDirectory("images");
    }
}
