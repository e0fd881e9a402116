/*
 * Saves a bitmap to the gallery after asking for external storage write permission through
 * RxPermissions. When permission is granted it writes a JPEG into the app's "images" directory,
 * registers the file with MediaStore so gallery apps can list it, and shows a saved toast; when it
 * is denied it shows a permission-failed toast. All of this runs in the subscriber, after the user
 * answers the prompt.
 */
package app.live.room;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;

import com.elnoren.mobile.R;
import com.tbruyelle.rxpermissions2.RxPermissions;

import app.ext.file.AppFileManager;
import app.storage2.ToastUtil;
import app.util2.ToastUtils2;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageSaver {


    public static void saveBitmap(FragmentActivity activity, Bitmap bitmap) {
        // grant is true only when the permission was granted.
        new RxPermissions(activity).request("android.permission.WRITE_EXTERNAL_STORAGE")
                .subscribe(grant -> {
                    if (grant) {
                        try {
                            File destDir = AppFileManager.getInstance()
                                    .getDirectory("images");
                            if (!destDir.exists()) {
                                destDir.mkdirs();
                            }
                            // Names the file after the current time in milliseconds with a .jpg
                            // suffix; createNewFile runs only when no such file exists yet.
                            File imageFile =
                                    new File(destDir, System.currentTimeMillis() + ".jpg");
                            if (!imageFile.exists()) {
                                imageFile.createNewFile();
                            }
                            FileOutputStream fos = new FileOutputStream(imageFile);
                            BufferedOutputStream bos = new BufferedOutputStream(fos);
                            // Compresses at quality 80 of 100; flush and close finish before the
                            // MediaStore insert so the indexed file is complete.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                            bos.flush();
                            bos.close();
                            ContentValues values = new ContentValues();
                            // The DATA column points MediaStore at the existing file rather than
                            // copying bytes through the resolver.
                            values.put(MediaStore.Images.Media.DATE_TAKEN,
                                    System.currentTimeMillis());
                            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                            values.put(MediaStore.Images.ImageColumns.DATA,
                                    imageFile.getAbsolutePath());
                            activity.getContentResolver()
                                    .insert(
                                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                            values);
                            ToastUtil.show(activity.getApplicationContext(),
                                    activity.getString(R.string.preview_image_save));
                        } catch (IOException e) {
                            // An IOException is only logged, and the user sees no toast in that
                            // case.
                            e.printStackTrace();
                        }
                    } else {
                        ToastUtils2.show(activity.getApplicationContext(),
                                activity.getString(com.gartetor.R.string.public_permission_external_storage_failed));
                    }
                });
    }
}
