package d.g.n.image;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import d.e.a.f_2;
import d.e.a.u.g_2;

/**
 * glide 加载图片
 */
public class GlideImageLoader implements ImageLoader2 {
    @Override
    public void load(Context context, ImageView imageView, Uri uri, int placeholderResId) {
        // Calls on letter-named classes; uri is loaded into imageView with placeholderResId until
        // done.
        f_2.f(context).b().a(uri).a(new g_2().e(placeholderResId).b()).a(imageView);
    }

    @Override
    public void loadResized(Context context, ImageView imageView, Uri uri, int resizeX, int resizeY, int placeholderResId) {
        // Same chain as load, also passing resizeX and resizeY to the request options.
        f_2.f(context).b().a(uri).a(new g_2().a(resizeX, resizeY).e(placeholderResId).b())
                .a(imageView);
    }
}
