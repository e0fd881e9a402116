package app.copy;

import android.content.ClipData;
import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

import app.clipboard.ClipboardHelper;
import app.util2.ToastUtils2;

/**
 * Puts a local image on the clipboard as a content uri from the app's file provider, so it can be
 * pasted into other screens and apps.
 */
public class ImageCopyHelper {

    public static boolean copy(Context context, String path) {
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }
        try {
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".appFileProvider", file);
            ClipData clip = ClipData.newUri(context.getContentResolver(), "image", uri);
            ClipboardHelper.from(context).setClip(clip);
            ToastUtils2.show(context, com.elnoren.mobile.R.string.image_copied);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
