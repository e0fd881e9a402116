package com.elnoren.mobile.coverFlow;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.widget.Gallery;
import android.widget.SpinnerAdapter;

import com.elnoren.mobile.R;

import app.coverflow.CoverFlowAdapter;
import app.coverflow.ReflectedItemLayout;

/**
 * A Gallery with a cover flow effect: lateral children are rotated, scaled, faded and desaturated
 * depending on their distance from the center.
 *
 * @see #setUnselectedScale(float)
 * @see #setMaxRotation(int)
 */

public class FancyCoverFlow extends Gallery {

    /**
     * Default action distance; the distance is then derived from the widths of the view and the child.
     */
    public static final int DEFAULT_ACTION_DISTANCE = Integer.MAX_VALUE;

    /**
     * Minimum allowed reflection
     */
    public static final float MIN_REFLECTION_RATIO = 0.0f;

    /**
     * Maximum allowed reflection
     */
    public static final float MAX_REFLECTION_RATIO = 0.5f;

    /**
     * A no-scaling scale amount.
     */
    public static final float FULL_SCALE = 1.0f;

    /**
     * What is the <b>maximum</b> rotation angle for lateral children in degrees?
     */
    public int maxRotation = 75;

    /**
     * Camera used to compute the rotation of the children.
     */
    public Camera camera;

    /**
     * The alpha of the lateral children.
     */
    public float unselectedAlpha;

    /**
     * The saturation of the lateral children.
     */
    public float unselectedSaturation;

    /**
     * The scale of the lateral children.
     */
    public float unselectedScale;

    /**
     * Defines in pixels how far a child has to be from the center of the screen to be affected by action.
     */
    public int actionDistance;

    /**
     * Where does the child have to be on the y axis (relative to it's height) if it should be scaled?
     */
    public float scaleDownGravity = 0.5f;

    /**
     * Creates the initially needed {@link android.graphics.Camera} and sets the spacing to make some viable effects.
     *
     * @param context The application's environment.
     */
    private void initCoverFlow(final Context context) {
        // One Camera is shared by all children. save/restore below keeps rotations from
        // accumulating between children.
        camera = new Camera();
        setSpacing(context.getResources().getDimensionPixelSize(R.dimen.cover_flow_space));
    }

    /**
     * Default constructor.
     *
     * @param context The application's environment.
     */
    public FancyCoverFlow(final Context context) {
        // Only the attribute constructors call readAttributes. This one keeps the field
        // initializers and Java defaults.
        super(context);
        initCoverFlow(context);
    }

    /**
     * Constructs this using the given attributes.
     *
     * @param context The application's environment.
     * @param attrs   The XML attributes.
     */
    public FancyCoverFlow(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initCoverFlow(context);
        readAttributes(attrs);
    }

    /**
     * Constructs this using the given attributes.
     *
     * @param context  The application's environment.
     * @param attrs    The XML attributes.
     * @param defStyle The default style.
     */
    public FancyCoverFlow(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initCoverFlow(context);
        readAttributes(attrs);
    }

    public int getActionDistance() {
        return actionDistance;
    }

    /**
     * This builds each child's alpha, saturation, rotation and scale from its clamped distance to
     * the center. For example, a 1080 px view with a 360 px child at left 720 gives center 900
     * against 540, and a default distance of (1080+360)/2 = 720. That yields a relative distance
     * of 0.5, alpha 1 + 0.5·(0.3−1) = 0.65, and rotation −(0.5·45) truncated to −22 degrees.
     */
    @Override
    public boolean getChildStaticTransformation(final View child, final Transformation t) {
        // Children are expected to be ReflectedItemLayout instances
        final ReflectedItemLayout item = (ReflectedItemLayout) child;

        // Allow a view to update itself
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            item.invalidate();
        }

        // Calculate the exact distance from the center of the screen
        final int coverFlowWidth = getWidth();
        final int coverFlowCenter = coverFlowWidth / 2;
        final int width = item.getWidth();
        final int height = item.getHeight();
        final int childCenter = item.getLeft() + width / 2;
        // Get the distance relative to the defined action area/distance
        final float relativeDistance = Math.max(-1, Math.min(1, (childCenter - coverFlowCenter)
                * (1 / (float) (actionDistance == DEFAULT_ACTION_DISTANCE ? (int) ((coverFlowWidth + width) / 2f) : actionDistance))));
        final float absoluteDistance = Math.abs(relativeDistance);

        // The Transformation is reused across children, so it is cleared first. TYPE_BOTH applies
        // both the alpha and the matrix.
        t.clear();
        t.setTransformationType(Transformation.TYPE_BOTH);


        // A value of 1 means no change, so that effect is skipped entirely.
        if (unselectedAlpha != FULL_SCALE) {
            final float alphaAmount = unselectedAlpha - FULL_SCALE;
            t.setAlpha(FULL_SCALE + absoluteDistance * alphaAmount);
        }

        if (unselectedSaturation != FULL_SCALE) {
            final float saturationAmount = unselectedSaturation - FULL_SCALE;
            item.setSaturation(FULL_SCALE + absoluteDistance * saturationAmount);
        }

        final Matrix imageMatrix = t.getMatrix();
        if (maxRotation != 0) {
            camera.save();
            camera.rotateY((int) -(relativeDistance * maxRotation));
            camera.getMatrix(imageMatrix);
            camera.restore();
        }

        // The translations wrap the whole matrix, so the camera rotation also pivots on (width/2,
        // height·scaleDownGravity). With unselectedScale at 1, rotation stays about the child's
        // top-left corner.
        if (unselectedScale != FULL_SCALE) {
            final float scaleAmount = unselectedScale - FULL_SCALE;
            final float scale = FULL_SCALE + absoluteDistance * scaleAmount;
            final float scaleDownGravityX = width / 2f;
            final float scaleDownGravityY = height * scaleDownGravity; // 0.5 will be the center of the image.

            imageMatrix.preTranslate(-scaleDownGravityX, -scaleDownGravityY);
            imageMatrix.postScale(scale, scale);
            imageMatrix.postTranslate(scaleDownGravityX, scaleDownGravityY);
        }

        return true;

    }

    public int getMaxRotation() {
        return maxRotation;
    }

    public int getReflectionGap() {
        return reflectionGap;
    }

    public float getReflectionRatio() {
        return reflectionRatio;
    }

    public float getScaleDownGravity() {
        return scaleDownGravity;
    }

    public float getUnselectedAlpha() {
        return unselectedAlpha;
    }

    public float getUnselectedSaturation() {
        return unselectedSaturation;
    }

    public float getUnselectedScale() {
        return unselectedScale;
    }

    @Override
    public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {

        // Any fling becomes exactly one D-pad step, so velocity is ignored and one fling moves one
        // item. A rightward fling selects the previous item.
        int kEvent;
        if (isFlingRight(e1, e2)) {
            kEvent = KeyEvent.KEYCODE_DPAD_LEFT;
        } else {
            kEvent = KeyEvent.KEYCODE_DPAD_RIGHT;
        }
        onKeyDown(kEvent, null);
        return true;
    }

    private boolean isFlingRight(final MotionEvent e1, final MotionEvent e2) {
        return e2.getX() > e1.getX();
    }


    public void setActionDistance(final int actionDistance) {
        this.actionDistance = actionDistance;
    }

    /**
     * Max. rotation for lateral children in degrees.
     *
     * @param maxRotation The <b>maximum</b> rotation for lateral children in degrees.
     */
    public void setMaxRotation(final int maxRotation) {
        this.maxRotation = maxRotation;
    }

    public float reflectionRatio = 0.4f;

    public int reflectionGap = 20;

    public boolean reflectionEnabled = false;

    public boolean isReflectionEnabled() {
        return reflectionEnabled;
    }

    public void setReflectionEnabled(final boolean reflectionEnabled) {
        this.reflectionEnabled = reflectionEnabled;
        // Reflection settings are baked into the adapter's items, so they are rebuilt. setAdapter
        // guarantees the cast.
        if (getAdapter() != null) {
            ((CoverFlowAdapter) getAdapter()).notifyDataSetChanged();
        }
    }

    public void setReflectionGap(final int reflectionGap) {
        this.reflectionGap = reflectionGap;
        if (getAdapter() != null) {
            ((CoverFlowAdapter) getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * How much of the view should be used for the reflection; must lie in the interval (0, 0.5].
     *
     * @param reflectionRatio The height of the reflection relative to the whole view.
     */
    public void setReflectionRatio(final float reflectionRatio) {
        // 0 is rejected and 0.5 is accepted.
        if (reflectionRatio <= MIN_REFLECTION_RATIO || reflectionRatio > MAX_REFLECTION_RATIO) {
            throw new IllegalArgumentException("reflectionRatio may only be in the interval (0, 0.5]");
        }
        this.reflectionRatio = reflectionRatio;
        if (getAdapter() != null) {
            ((CoverFlowAdapter) getAdapter()).notifyDataSetChanged();
        }
    }

    public void setScaleDownGravity(final float scaleDownGravity) {
        this.scaleDownGravity = scaleDownGravity;
    }

    @Override
    public void setUnselectedAlpha(final float unselectedAlpha) {
        // Gallery's own alpha handling and the local field read in getChildStaticTransformation
        // are kept in step.
        super.setUnselectedAlpha(unselectedAlpha);
        this.unselectedAlpha = unselectedAlpha;
    }

    public void setUnselectedSaturation(final float unselectedSaturation) {
        this.unselectedSaturation = unselectedSaturation;
    }

    /**
     * How much does a child have to be affected by scaling?
     *
     * @param unselectedScale The scale of the lateral children.
     */
    public void setUnselectedScale(final float unselectedScale) {
        this.unselectedScale = unselectedScale;
    }

    @Override
    public void setAdapter(final SpinnerAdapter adapter) {
        // A null adapter also fails this check and throws.
        if (!(adapter instanceof CoverFlowAdapter)) {
            throw new ClassCastException(
                    FancyCoverFlow.class.getSimpleName()
                            + " only works in conjunction with a "
                            + CoverFlowAdapter.class
                            .getSimpleName());
        }
        super.setAdapter(adapter);
    }

    private void readAttributes(final AttributeSet attrs) {
        final TypedArray styled = getContext().obtainStyledAttributes(attrs, R.styleable.FancyCoverFlow);

        actionDistance = styled.getInteger(R.styleable.FancyCoverFlow_actionDistance, DEFAULT_ACTION_DISTANCE);
        // XML defaults differ from the field initializers: scaleDownGravity 1.0 scales toward the
        // bottom edge instead of 0.5, and maxRotation is 45 instead of 75.
        scaleDownGravity = styled.getFloat(R.styleable.FancyCoverFlow_scaleDownGravity, 1.0f);
        maxRotation = styled.getInteger(R.styleable.FancyCoverFlow_maxRotation, 45);
        unselectedAlpha = styled.getFloat(R.styleable.FancyCoverFlow_unselectedAlpha, 0.3f);
        // A saturation of 0 means children at full distance are drawn fully desaturated.
        unselectedSaturation = styled.getFloat(R.styleable.FancyCoverFlow_unselectedSaturation, 0);
        unselectedScale = styled.getFloat(R.styleable.FancyCoverFlow_unselectedScale, 0.75f);

        // The TypedArray must be recycled after reading and not used afterwards.
        styled.recycle();
    }

    /**
     * Layout parameters for the children of FancyCoverFlow.
     */
    public static class CoverFlowLayoutParams extends LayoutParams {

        public CoverFlowLayoutParams(final Context c, final AttributeSet attrs) {
            super(c, attrs);
        }

        public CoverFlowLayoutParams(final int width, final int height) {
            super(width, height);
        }

        public CoverFlowLayoutParams(final ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
