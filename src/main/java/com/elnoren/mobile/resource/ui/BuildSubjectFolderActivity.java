package com.elnoren.mobile.resource.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.resource.Resource;

/**
 * 专题文件夹
 * Shows a subject folder shared as an attachment: the resource selector in online preview mode,
 * opened on the folder the resource's content describes.
 */
public class BuildSubjectFolderActivity extends ResourceSelectorActivity {

    public static void launch(Context context, Resource folder) {
        Intent intent = new Intent(context, BuildSubjectFolderActivity.class);
        Bundle args = new Bundle();
        args.putInt(ResourceSelectorFragment.EXTRA_OPEN_MODE, ResourceSelectorFragment.OPEN_MODE.ONLINE_PREVIEW.ordinal());
        args.putParcelable(ResourceSelectorFragment.EXTRA_RESOURCE, folder);
        intent.putExtra("args", args);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
