package image.edit.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.elnoren.imageeditlibrary.editimage.EditImageActivity;

import app.common.image.edit.callback.SaveCallback;
import app.core.base.util.DisplayUtils;
import app.imageedit.callback.EditActionListener;
import app.imageedit.task.SaveBitmapTask;

/**
 * 图片编辑主页面的调色操作Fragment: brightness, contrast and saturation bars. The image shows the
 * change at once; saving draws it into the main bitmap.
 */
public class PaletteFragment extends BaseEditFragment implements EditActionListener, SeekBar.OnSeekBarChangeListener {
    public static final String EXTRA_COLOR_CONFIG = "colorConfig";
    // Bars run 0..200 with 100 as no change.
    public static final int NEUTRAL = 100;

    public EditImageActivity activity;
    public SeekBar brightnessBar;
    public SeekBar contrastBar;
    public SeekBar saturationBar;
    public PaletteTask paletteTask;
    public int colorConfig;

    public static PaletteFragment newInstance(EditImageActivity activity, int colorConfig) {
        PaletteFragment fragment = new PaletteFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_COLOR_CONFIG, colorConfig);
        fragment.setArguments(bundle);
        fragment.activity = activity;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            colorConfig = getArguments().getInt(EXTRA_COLOR_CONFIG, 0);
        }
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = DisplayUtils.dp2px(getContext(), 12);
        layout.setPadding(padding, padding, padding, padding);
        brightnessBar = createBar(layout);
        contrastBar = createBar(layout);
        saturationBar = createBar(layout);
        return layout;
    }

    private SeekBar createBar(LinearLayout layout) {
        SeekBar bar = new SeekBar(getContext());
        bar.setMax(NEUTRAL * 2);
        bar.setProgress(NEUTRAL);
        bar.setOnSeekBarChangeListener(this);
        layout.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return bar;
    }

    /**
     * The colour change of the three bar values (each 0..200, 100 = none).
     */
    public static ColorMatrix createColorMatrix(int brightness, int contrast, int saturation) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(saturation / (float) NEUTRAL);
        float scale = contrast / (float) NEUTRAL;
        float translate = (1 - scale) * 128 + (brightness - NEUTRAL) * 1.28f;
        ColorMatrix contrastMatrix = new ColorMatrix(new float[]{
                scale, 0, 0, 0, translate,
                0, scale, 0, 0, translate,
                0, 0, scale, 0, translate,
                0, 0, 0, 1, 0});
        matrix.postConcat(contrastMatrix);
        return matrix;
    }

    private boolean isChanged() {
        return brightnessBar != null && (brightnessBar.getProgress() != NEUTRAL
                || contrastBar.getProgress() != NEUTRAL || saturationBar.getProgress() != NEUTRAL);
    }

    private ColorMatrix currentMatrix() {
        return createColorMatrix(brightnessBar.getProgress(), contrastBar.getProgress(), saturationBar.getProgress());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        activity.mainImage.setColorFilter(new ColorMatrixColorFilter(currentMatrix()));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    private void resetBars() {
        if (brightnessBar != null) {
            brightnessBar.setProgress(NEUTRAL);
            contrastBar.setProgress(NEUTRAL);
            saturationBar.setProgress(NEUTRAL);
        }
        activity.mainImage.clearColorFilter();
    }

    @Override
    public void onConfirm() {
    }

    @Override
    public void onSave() {
    }

    @Override
    public void onReset() {
        resetBars();
    }

    @Override
    public void onDismiss() {
        resetBars();
    }

    @Override
    public void save(final SaveCallback callback) {
        if (!isChanged()) {
            // Nothing to draw; the chain of saves goes on.
            callback.onComplete();
            return;
        }
        if (paletteTask != null && !paletteTask.isCancelled()) {
            paletteTask.cancel(true);
        }
        paletteTask = new PaletteTask(activity, callback, currentMatrix());
        paletteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, activity.mainBitmap);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (paletteTask != null && !paletteTask.isCancelled()) {
            paletteTask.cancel(true);
        }
    }

    /**
     * Redraws the main bitmap through the colour change.
     */
    public final class PaletteTask extends SaveBitmapTask {
        public final ColorMatrix colorMatrix;
        public final Bitmap source;

        public PaletteTask(EditImageActivity activity, SaveCallback callback, ColorMatrix colorMatrix) {
            super(activity, callback, colorConfig);
            this.colorMatrix = colorMatrix;
            this.source = activity.mainBitmap;
        }

        @Override
        public void drawWithMatrix(Canvas canvas, Matrix matrix) {
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
            canvas.drawBitmap(source, 0, 0, paint);
        }

        @Override
        public void onResult(Bitmap bitmap) {
            resetBars();
            activity.changeMainBitmap(bitmap);
        }
    }
}
