/*
 * Implements ImageLoader2 with Glide: the image is always decoded as a bitmap, the placeholder
 * shows while loading, and the result is center-cropped into the view.
 */
package d.g.n.image;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;


/**
 * glide 加载图片
 */
public class GlideImageLoader implements ImageLoader2 {
    @Override
    public void load(Context context, ImageView imageView, Uri uri, int placeholderResId) {
        Glide.with(context).asBitmap().load(uri).apply(new RequestOptions().placeholder(placeholderResId).centerCrop()).into(imageView);
    }

    @Override
    public void loadResized(Context context, ImageView imageView, Uri uri, int resizeX, int resizeY, int placeholderResId) {
        // override asks Glide for a resizeX by resizeY pixel image, such as 200 by 200 for a
        // thumbnail, instead of sizing it to the view.
        Glide.with(context).asBitmap().load(uri).apply(new RequestOptions().override(resizeX, resizeY).placeholder(placeholderResId).centerCrop())
                .into(imageView);
    }
}
