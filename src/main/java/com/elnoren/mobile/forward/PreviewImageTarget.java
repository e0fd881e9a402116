/*
 * Glide delivers the decoded bitmap to onResourceReady, which shows it in the activity's circular
 * avatar view and makes that view clickable. The target keeps the activity and the file path. The
 * ImageClickListener it installs reads both fields directly, so a tap opens the editor for that
 * same file.
 */
package com.elnoren.mobile.forward;

import android.graphics.Bitmap;
import android.view.View;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import app.util2.BitmapUtils;
import app.util2.CommonUtils2;
import app.util2.DensityUtils;

/**
 * Shows the loaded picture, scaled down, in the activity's preview view.
 */
public class PreviewImageTarget extends SimpleTarget<Bitmap> {

    public final ShareToChatActivity activity;
    public final String imagePath;

    public PreviewImageTarget(ShareToChatActivity activity, String imagePath) {
        this.activity = activity;
        this.imagePath = imagePath;
    }

    @Override
    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> glideTransition) {
        // The bitmap can arrive after the activity has been destroyed, and nothing is touched
        // then; a null bitmap is ignored too. Both sides of the resize come from one 168 dp
        // conversion, so the result is square.
        if (!CommonUtils2.isActivityDestroyed(this.activity) && bitmap != null) {
            int width = DensityUtils.dp2px(this.activity, 168.0f);
            Bitmap b = BitmapUtils.resize(bitmap, width, width);
            ShareToChatActivity shareToChatActivity = this.activity;
            shareToChatActivity.avatarView.setImageBitmap(b);
            this.activity.avatarView.setVisibility(View.VISIBLE);
            this.activity.avatarView.setOnClickListener(new ImageClickListener(this));
        }
    }
}
