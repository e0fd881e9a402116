package app.coverflow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * <p>
 * A {@link android.view.ViewGroup ViewGroup} that hosts a single (0th) child
 * and, when reflected, shrinks that child to leave room below it for a
 * reflection.
 * </p>
 */
public class ReflectedItemLayout extends RelativeLayout {
	public boolean reflected = false;
	public int reflectionGap;
	public float reflectionRatio;
	public float heightScale;
	public float saturation;
	public Bitmap bitmap;
	public Canvas canvas;
	public Paint paint;
	public ColorMatrix colorMatrix;

	/**
	 * Initializes the paint and color matrix of this
	 * {@link ReflectedItemLayout}.
	 */
	private void initialize() {
		this.paint = new Paint();
		this.colorMatrix = new ColorMatrix();

		// saturation starts at the field default 0, so 1.0f passes the change check and the colour
		// filter is installed.
		setSaturation(1.0f);
	}

	public ReflectedItemLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	public ReflectedItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public ReflectedItemLayout(Context context) {
		super(context);
		initialize();
	}

	/**
	 * Sets the saturation level of the reflected image from 0 (all gray) to 1
	 * (all original saturated colour).
	 * 
	 * @param val
	 *            The value to set for saturation, where 0 is gray and 1 is
	 *            original colour.
	 */
	public void setSaturation(float val) {
		// The filter is rebuilt only when the value changes.
		if (val != saturation) {
			this.saturation = val;
			colorMatrix.setSaturation(saturation);
			paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
		}
	}

	/**
	 * <p>
	 * The ratio of the height reserved for the reflection. A larger value
	 * leaves less room for the original child.
	 * </p>
	 * 
	 * @param ratio
	 *            The ratio of the height used by the reflection.
	 */
	public void setReflectionRatio(float ratio) {
		if (ratio != this.reflectionRatio) {
			this.reflectionRatio = ratio;
			remeasureChild();
		}
	}

	/**
	 * Sets the gap, in pixels, between the original view and its reflection.
	 * 
	 * @param gap
	 *            The size of the gap in pixels.
	 */
	public void setReflectionGap(int gap) {
		if (gap != this.reflectionGap) {
			this.reflectionGap = gap;
			remeasureChild();
		}
	}

	/**
	 * <p>
	 * Measures the child so that it fits into the space left over by the
	 * reflection.
	 * </p>
	 */
	private void remeasureChild() {
		View child = getChildAt(0);
		// Nothing to measure while there is no child, for example after removeAllViews.
		if (child == null)
			return;

		int measuredHeight = getMeasuredHeight();

		// This child is currently off the screen, or too large to fit.
		float heightScale = 1.0f;
		if (reflected) {
			// Worked example: height 400, ratio 0.25, gap 10 gives (0.75 * 400 - 10) / 400 =
			// 0.725. Width and height use the same factor, so the child keeps the layout's aspect
			// ratio.
			heightScale = (1 - reflectionRatio) * (float) measuredHeight
					- reflectionGap;
			heightScale /= (float) measuredHeight;
		}
		this.heightScale = heightScale;

		int width = (int) (getMeasuredWidth() * heightScale);
		int height = (int) (measuredHeight * heightScale);

		// AT_MOST lets the child be smaller than the reduced box but never larger.
		int heightSpec = MeasureSpec.makeMeasureSpec(height,
				MeasureSpec.AT_MOST);
		int widthSpec = MeasureSpec
				.makeMeasureSpec(width, MeasureSpec.AT_MOST);

		child.measure(widthSpec, heightSpec);
	}

	/**
	 * Sets whether or not this layout should show reflection for it's one (1 or
	 * 0) visible child.
	 * 
	 * @param reflected
	 *            True if we should show reflection of the 0th child, false if
	 *            only the 0th child should be displayed.
	 */
	@SuppressLint("NewApi")
	public void setReflected(boolean reflected) {
		if (reflected != this.reflected) {
			this.reflected = reflected;
			// setLayerType exists only from API level 11; reflected items are drawn in a software
			// layer and plain items in a hardware layer.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				setLayerType(reflected ? View.LAYER_TYPE_SOFTWARE
						: View.LAYER_TYPE_HARDWARE, null);
			}
			remeasureChild();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@SuppressLint("DrawAllocation")
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		// Requires a child at index 0. The child is laid out again only when this layout's bounds
		// change.
		if (changed) {
			int w = getMeasuredWidth();
			int h = getMeasuredHeight();

			// Keep an offscreen bitmap and canvas of this layout's size.
			if (bitmap == null || bitmap.getWidth() != w
					|| bitmap.getHeight() != h) {
				// The bitmap is reallocated only on a size change; ARGB_8888 takes 4 bytes per
				// pixel, so 200 x 400 uses 320,000 bytes.
				bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				canvas = new Canvas(bitmap);
			}

			View child = getChildAt(0);
			int childWidth = child.getMeasuredWidth();
			int childHeight = child.getMeasuredHeight();

			// Calculate where to put child when laying it out.
			int childLeft = (w - childWidth) / 2;

			// Layout the child.
			child.layout(childLeft, 0, w - childLeft, childHeight);
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// remeasureChild reads the measured size that super.onMeasure has just set.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Check if we're too large now.
		remeasureChild();

		// When reflected, only the width shrinks by heightScale; the full height is kept so the
		// reflection has room below the child.
		if (reflected)
			setMeasuredDimension((int) (getMeasuredWidth() * heightScale),
					getMeasuredHeight());
	}

	/**
	 * <p>
	 * Draws a vertically flipped copy of the offscreen bitmap below the child
	 * area and masks it with a fading gradient using {@link PorterDuff}.
	 * </p>
	 */
	private void drawReflection() {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		// Create matrix to flip the bitmap.
		Matrix matrix = new Matrix();
		matrix.postScale(1, -1);

		// Flip the bitmap.
		int childHeight = (int) (height * heightScale);
		// Example: height 400, heightScale 0.725 gives childHeight 290; with gap 10 the reflection
		// is 100 rows. Rows 190 to 290 are flipped and drawn from y = 300. This needs
		// reflectionSize no larger than childHeight.
		int reflectionSize = height - childHeight - reflectionGap;
		Bitmap half = Bitmap.createBitmap(bitmap, 0, childHeight
				- reflectionSize, width, reflectionSize, matrix, true);

		// Render the bitmap.
		canvas.drawBitmap(half, 0, childHeight + reflectionGap, null);

		// Add the Gradient mask.
		// This creates an Alpha map, which serves to mask the layers below.
		Paint p = new Paint();
		Shader gradientShader = new LinearGradient(0, height
				* reflectionRatio + reflectionGap, 0, height, 0x70FFFFFF,
				0x00FFFFFF, Shader.TileMode.CLAMP);
		p.setShader(gradientShader);
		// DST_IN keeps the pixels already drawn, scaled by the gradient's alpha, which fades from
		// 0x70 at the top to fully transparent at the bottom.
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawRect(0, height * (1 - reflectionRatio), width, height, p);
	}
}
