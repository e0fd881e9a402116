package d.g.n.image;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

/**
 * 加载图片接口
 */
public interface ImageLoader2 {

    /**
     * 加载原图
     */
    void load(Context context, ImageView imageView, Uri uri, int placeholderResId);

    /**
     * 加载缩略图
     */
    void loadResized(Context context, ImageView imageView, Uri uri, int resizeX, int resizeY, int placeholderResId);
}
