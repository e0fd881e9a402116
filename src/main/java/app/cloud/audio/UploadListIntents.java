/*
 * Builds, without starting it, the Intent that opens the upload list screen. The chosen Uris go
 * under selectFile, and each UploadParams value is copied into an extra named after it. No flags
 * are set, so a caller using a non-Activity context must add FLAG_ACTIVITY_NEW_TASK itself.
 */
package app.cloud.audio;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.elnoren.mobile.dalnetia.UploadParams;
import com.elnoren.mobile.clouddisk.ui.UploadListActivity;

import java.util.ArrayList;

public class UploadListIntents {


    public static Intent createIntent(Context ctx, ArrayList<Uri> uris, UploadParams params) {
        Intent intent = new Intent(ctx, UploadListActivity.class);
        intent.putParcelableArrayListExtra("selectFile", uris);
        intent.putExtra("mode", params.getMode());
        intent.putExtra("destination", params.getDestination());
        intent.putExtra("uploadConfig", params.getUploadConfig());
        intent.putExtra("uploadParams", params.getUploadParams());
        intent.putExtra("folderId", params.getFolderId());
        intent.putExtra("shareId", params.getShareId());
        intent.putExtra("fid", params.getFid());
        intent.putExtra("yunPanType", params.getYunPanType());
        intent.putExtra("mirrorConfig", params.getMirrorConfig());
        intent.putExtra("compressImage", params.isCompressImage());
        return intent;
    }
}
