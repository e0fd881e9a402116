/*
 * A Runnable that shows a TopicUploadActivity's video cover when it runs. If the activity's cover
 * URL is non-empty, it hides the time text, shows the duration view and loads the cover image into
 * it with Glide; otherwise nothing changes.
 */
package app.group.listing;

import android.text.TextUtils;
import android.view.View;

import com.elnoren.mobile.group.branch.TopicUploadActivity;

import com.bumptech.glide.Glide;

public class TopicImageLoader implements Runnable {
    public final TopicUploadActivity activity;

    public TopicImageLoader(TopicUploadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!TextUtils.isEmpty(TopicUploadActivity.getCoverUrl(activity))) {
            TopicUploadActivity.timeText(activity).setVisibility(View.GONE);
            TopicUploadActivity.videoDuration(activity).setVisibility(View.VISIBLE);
            Glide.with(activity).load(TopicUploadActivity.getCoverUrl(activity)).into(TopicUploadActivity.videoDuration(activity));
        }
    }
}
