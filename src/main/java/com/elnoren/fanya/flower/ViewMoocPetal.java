/*
 * Shows a three-petal flower in an ImageView by drawing it into an off-screen bitmap. render and
 * both size setters call renderAsync, which draws on a new background thread and posts the
 * finished bitmap to a Handler that calls setImageBitmap. renderBitmap draws one petal, then
 * rotates the canvas about its centre by 360 / petalCount before drawing each of the next two.
 * Each petal's image comes from its level in petals, and its scale comes from its value in mAngle.
 */
package com.elnoren.fanya.flower;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.common.util.tools.DensityUtil;

/**
 * @description：我的花瓣
 */
@NBSInstrumented
public class ViewMoocPetal extends ImageView {

    /**
     * Used only to compute the rotation step; renderBitmap always reads three entries of mAngle
     * and petals, so a different count changes the angle but not the number of petals drawn.
     */
    public int petalCount = 3;  //花瓣个数
    /**
     * Bound to the looper of the thread that constructs the view, so posted results run on that
     * thread.
     */
    public Handler uiHandler = new Handler();
    public int petalSize;

    public ViewMoocPetal(Context context) {
        this(context, null);
    }

    public ViewMoocPetal(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewMoocPetal(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Defaults to 30dp converted to pixels; the first attribute of the userPetal styleable
        // replaces it when the layout sets it.
        petalSize = DensityUtil.dp2px(getContext(), 30.0F);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.userPetal);
            petalSize = a.getDimensionPixelSize(0, petalSize);
        }
    }

    /**
     * Both arrays need at least three entries, because renderBitmap reads indexes 0 to 2.
     */
    public void render(float[] mAngle, int[] petals) {
        renderAsync(petalSize, mAngle, petals);
    }


    public void renderAsync(final int size, final float[] mAngle, final int[] petals) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Every call starts its own thread, so when calls come quickly they can finish out
                // of order, and whichever bitmap is posted last stays on screen.
                final Bitmap bitmap = renderPetal(ViewMoocPetal.this, size, mAngle, petals);
                if (null != bitmap) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Skips a bitmap that was recycled between posting and running.
                            if (bitmap == null || bitmap.isRecycled()) {
                                return;
                            }
                            ViewMoocPetal.this.setImageBitmap(bitmap);
                        }
                    });
                }
            }
        }).start();
    }

    private static Bitmap renderPetal(ViewMoocPetal userPetal, int size, float[] mAngle, int[] petals) {
        return userPetal.renderBitmap(size, mAngle, petals);
    }

    /**
     * 画花
     */
    private Bitmap renderBitmap(int size, float[] mAngle, int[] petals) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.TRANSPARENT);

        // Placeholder image, used by drawPetal for any petal whose mAngle is zero or less.
        Bitmap decodeResource = NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.mooc_flower_null);
        Bitmap bitmapFirst = decodeScaled(getContext(), getPetalResource(petals[0]), null);
        drawPetal(bitmapFirst, mAngle[0], canvas, size, decodeResource);

        // Integer division: with 3 petals the step is 120, so the second petal is drawn at 120
        // degrees and the third at 240 after the next rotate. With 7 petals it would be 360 / 7 =
        // 51.
        float degrees = 360 / petalCount;
        // Also integer division, so an odd size such as 91 puts the rotation centre at 45, half a
        // pixel off the true middle.
        float padding = size / 2;
        canvas.rotate(degrees, padding, padding);
        // Offers the first petal's bitmap to the decoder for reuse; canReuseBitmap decides whether
        // it is taken.
        Bitmap bitmapSecond = decodeScaled(getContext(), getPetalResource(petals[1]), bitmapFirst);
        drawPetal(bitmapSecond, mAngle[1], canvas, size, decodeResource);

        canvas.rotate(360 / petalCount, padding, padding);
        Bitmap bitmapThird = decodeScaled(getContext(), getPetalResource(petals[2]), bitmapSecond);
        drawPetal(bitmapThird, mAngle[2], canvas, size, decodeResource);

        bitmapThird.recycle();
        return bitmap;
    }

    private void drawPetal(Bitmap bitmapSource, float mAngle, Canvas canvas, int size, Bitmap decodeResource) {
        Bitmap targetBitmap;
        // Each petal is centred horizontally with its bottom half a pixel above the middle, so it
        // points up from the centre, and the canvas rotation swings it around the flower.
        float padding = size / 2.0F;

        //小于等于0的话就是0级的小花瓣
        if (mAngle <= 0) {
            Matrix matrix = new Matrix();
            // Scales the placeholder image, not bitmapSource, to half: for example, 60x80 becomes
            // 30x40 and is drawn from x = (size - 30) / 2.
            matrix.postScale(0.5f, 0.5f);
            targetBitmap = Bitmap.createBitmap(decodeResource, 0, 0, decodeResource.getWidth(), decodeResource.getHeight(), matrix, true);
            canvas.drawBitmap(targetBitmap, (size - targetBitmap.getWidth()) / 2F, padding - targetBitmap.getHeight() - 0.5F, null);
            targetBitmap.recycle();
            return;
        }

        //大于0小于1的时候是非满级的花瓣
        if (mAngle < 1) {
            Matrix matrix = new Matrix();
            // mAngle scales both directions, so 0.5 turns a 60x80 petal into 30x40 before it is
            // positioned.
            matrix.postScale(mAngle, mAngle);
            targetBitmap = Bitmap.createBitmap(bitmapSource, 0, 0, bitmapSource.getWidth(), bitmapSource.getHeight(), matrix, true);
            canvas.drawBitmap(targetBitmap, (size - targetBitmap.getWidth()) / 2F, padding - targetBitmap.getHeight() - 0.5F, null);
            targetBitmap.recycle();
            return;
        }

        // 1满级花瓣
        canvas.drawBitmap(bitmapSource, (size - bitmapSource.getWidth()) / 2F, padding - bitmapSource.getHeight() - 0.5F, null);
    }

    /**
     * 分别取出三个花瓣bitmap，不同级别花朵对应的花瓣资源不同
     */
    public static Bitmap decodeScaled(Context context, int id, Bitmap bitmapReuse) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Asks for a mutable result, since canReuseBitmap rejects immutable bitmaps as reuse
        // candidates.
        options.inMutable = true;
        // The first pass only fills outWidth and outHeight and allocates no pixels, so
        // canReuseBitmap can compare sizes first.
        options.inJustDecodeBounds = true;


        NBSBitmapFactoryInstrumentation.decodeResource(context.getResources(), id, options);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (canReuseBitmap(bitmapReuse, options)) {
                options.inBitmap = bitmapReuse;
            }
        }
        // The second pass does the real decode, into bitmapReuse if it was accepted as inBitmap.
        options.inJustDecodeBounds = false;
        return NBSBitmapFactoryInstrumentation.decodeResource(context.getResources(), id, options);
    }

    public static boolean canReuseBitmap(Bitmap candidate, BitmapFactory.Options targetOptions) {
        if (candidate == null || candidate.isRecycled() || !candidate.isMutable()) {
            return false;
        }
        // A nonzero inSampleSize divides the decoded bounds, so 200x100 with 2 expects 100x50; 0
        // leaves the bounds as they are.
        int width = targetOptions.inSampleSize != 0 ? targetOptions.outWidth / targetOptions.inSampleSize : targetOptions.outWidth;
        int height = targetOptions.inSampleSize != 0 ? targetOptions.outHeight / targetOptions.inSampleSize : targetOptions.outHeight;
        // Accepts only when inSampleSize is exactly 1 and the candidate's width and height equal
        // the decoded ones; every other sample size returns false.
        if (targetOptions.inSampleSize == 1) {
            if (candidate.getWidth() == width && candidate.getHeight() == height) {
                return true;
            }
        }
        return false;
    }


    /**
     * 根据等级返回对象的花瓣资源id
     */
    private int getPetalResource(int petal) {
        // Levels 1 to 6 share the first petal image, and 7, 8 and 9 each have their own. Zero,
        // negatives and values above 9 fall back to the placeholder image, so 4 gives the first
        // image and 10 the placeholder.
        int petalResource;
        if (petal < 6 && petal > 0) {
            petalResource = R.drawable.dialog_mooc_flower_first;
        } else if (petal == 6) {
            petalResource = R.drawable.dialog_mooc_flower_first;
        } else if (petal == 7) {
            petalResource = R.drawable.dialog_mooc_flower_second;
        } else if (petal == 8) {
            petalResource = R.drawable.dialog_mooc_flower_third;
        } else if (petal == 9) {
            petalResource = R.drawable.dialog_mooc_flower_forth;
        } else {
            petalResource = R.drawable.mooc_flower_null;
        }
        return petalResource;
    }

    /**
     * Converts dp to pixels, keeps that as the size for later render calls, and redraws at once
     * with the given data.
     */
    public void setSizeDp(int sizeDp, float[] mAngle, int[] petals) {
        petalSize = DensityUtil.dp2px(getContext(), (float) sizeDp);
        renderAsync(petalSize, mAngle, petals);
    }

    /**
     * Takes a size already in pixels; unlike setSizeDp, it does no conversion.
     */
    public void setPetalSize(int petalSize, float[] mAngle, int[] petals) {
        this.petalSize = petalSize;
        renderAsync(this.petalSize, mAngle, petals);
    }
}
