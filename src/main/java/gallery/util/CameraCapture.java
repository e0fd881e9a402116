/*
 * Launches the system camera to take a photo into a prepared output Uri, then reports that photo's
 * Uri through LiveData. On Android Q and later, capturePhoto inserts a MediaStore row under
 * Pictures plus a subdirectory and keeps its Uri in imageUri. On older versions it creates a file
 * in the app cache "camera" folder, keeps it in imageFile and gets a Uri for it from
 * PlayerHolder's player. getCaptureUriLiveData reads whichever field capturePhoto set, so it must
 * run on the same instance after the capture; on older versions it first copies the file into the
 * media store on a background task.
 */
package gallery.util;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import app.media.store.MediaStoreUtils;
import app.media.PlayerHolder;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

//拍照
public class CameraCapture {

    public Uri imageUri;
    public File imageFile;

    public void capturePhoto(Activity activity, int requestCode) {
        Context context = activity.getApplicationContext();
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Nothing happens, and neither field changes, when no installed activity can handle the
        // capture intent.
        if (captureIntent.resolveActivity(activity.getPackageManager()) != null) {
            Uri uri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                // The pattern gives a 17-digit name, down to milliseconds, so two captures in the
                // same millisecond would get the same name.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, dateFormat.format(new Date()) + ".jpg");
                String uriPath = Environment.DIRECTORY_PICTURES + File.separator + MediaStoreUtils.getSubDirectory(context);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, uriPath);
                values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                // insert can return null; imageUri then becomes null and the camera is not
                // launched below.
                uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                imageUri = uri;
            } else {
                String imageName;
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
                imageName = dateFormat.format(new Date()) + ".jpg";
                // The "camera" subfolder of the cache directory is created on first use.
                File outputDir = new File(context.getCacheDir(), "camera");
                if (!outputDir.exists()) {
                    outputDir.mkdirs();
                }
                imageFile = new File(outputDir, imageName);
                // With no player, uri stays null and the camera is not launched, though imageFile
                // is already set.
                if (PlayerHolder.getPlayer() != null) {
                    uri = PlayerHolder.getPlayer().getUriForFile(context, imageFile);
                }
            }
            if (uri != null) {
                captureIntent.putExtra("orientation", 0);
                // The camera app writes the photo to this Uri, and the write flag lets it write to
                // a content Uri it does not own.
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                captureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // The result arrives in the activity with requestCode; the caller then calls
                // getCaptureUriLiveData.
                activity.startActivityForResult(captureIntent, requestCode);
            }
        }
    }

    /**
     * Delivers the Uri asynchronously through postValue. On Q the stored imageUri is posted as is;
     * earlier versions post the Uri returned by saving imageFile, under its own name, into the
     * media store, or null if the save fails.
     */
    public LiveData<Uri> getCaptureUriLiveData(Context context) {
        Context appContext = context.getApplicationContext();
        MutableLiveData<Uri> data = new MutableLiveData<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            data.postValue(imageUri);
        } else {
            TaskExecutor.getInstance().execute(new BackgroundTask<Uri>() {
                @Override
                public Uri doInBackground() {
                    // imageFile must have been set by the pre-Q branch of capturePhoto; the task
                    // holds the application context rather than the one passed in.
                    return MediaStoreUtils.saveImage(appContext, imageFile, imageFile.getName());
                }
            }).setCallback(new TaskCallback<Uri>() {
                @Override
                public void onComplete(Uri task) {
                    data.postValue(task);
                }

                @Override
                public void onError(Throwable e) {
                    // Posting null on failure means observers always receive exactly one value.
                    data.postValue(null);
                }
            });
        }
        return data;
    }
}
