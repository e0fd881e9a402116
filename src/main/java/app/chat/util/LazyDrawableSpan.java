package app.chat.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.style.ImageSpan;

/**
 * A smiley in chat text: a bitmap already scaled to the wanted size, or a drawable resource that
 * is only loaded when the span is first drawn. Both sit on the text's baseline.
 */
public class LazyDrawableSpan extends ImageSpan {

    public LazyDrawableSpan(Context context, Bitmap bitmap) {
        super(context, bitmap, ImageSpan.ALIGN_BASELINE);
    }

    public LazyDrawableSpan(Context context, int resourceId) {
        super(context, resourceId, ImageSpan.ALIGN_BASELINE);
    }
}
