package lib.image.loader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

/**
 * 图片加载入口：按页面或上下文取得加载器，request() 开始一次加载请求
 */
public class ImageLoader2 {

    public final RequestManager requestManager;

    public ImageLoader2(RequestManager requestManager) {
        this.requestManager = requestManager;
    }

    /**
     * 跟随 Fragment 生命周期的加载器
     */
    public static ImageLoader2 with(Fragment fragment) {
        return new ImageLoader2(Glide.with(fragment));
    }

    public static ImageLoader2 from(Context context) {
        return new ImageLoader2(Glide.with(context));
    }

    public RequestBuilder<Drawable> request() {
        return requestManager.asDrawable();
    }
}
