/*
 * Binds a banner row by sizing the image to the item's width-to-height ratio and loading its cover
 * URL into it, or hides the image when the item has no usable dimensions.
 */
package app.mainpage.video.list.holder;

import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage2.video.bean.VideoItem;

import app.media.image.ImageLoader2;

public class BannerViewHolder extends RecyclerView.ViewHolder {
    public ImageView bannerView;

    public BannerViewHolder(@NonNull View itemView) {
        super(itemView);
        bannerView = itemView.findViewById(R.id.iv_video_banner);
    }

    public void bind(VideoItem item, int i) {
        // A non-positive width or height hides the image; a later bind with valid sizes shows it
        // again at the last line.
        if (item.getWidth() <= 0 || item.getHeight() <= 0) {
            bannerView.setVisibility(View.GONE);
            return;
        }

        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) bannerView.getLayoutParams();
        // The "h," prefix makes ConstraintLayout derive the height from the width; for example,
        // 750 by 300 gives "h,750:300", so the height is the width times 300/750.
        params.dimensionRatio = "h," + item.getWidth() + ":" + item.getHeight();
        bannerView.setLayoutParams(params);
        ImageLoader2.load(itemView.getContext(), item.getCoverUrl(), bannerView, R.drawable.ic_default_image_bg);
        bannerView.setVisibility(View.VISIBLE);
    }
}
