package com.elnoren.imageeditlibrary.editimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;

import app.base.lifecycle.BaseActivity;
import app.util2.CommonUtils2;
import image.edit.fragment.PaletteFragment;

/**
 * Colour adjustment screen for the image at "inputUrl": brightness, contrast and saturation bars;
 * OK writes the adjusted image to "outputUrl" (into it when it names a folder) and returns that
 * path as "save_file_path".
 */
public class PaletteEditActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    public Uri inputUri;
    public Uri outputUri;
    public Bitmap bitmap;
    public ImageView imageView;
    public SeekBar brightnessBar;
    public SeekBar contrastBar;
    public SeekBar saturationBar;
    public TextView okView;

    public static void start(Activity activity, Bundle bundle) {
        Intent intent = new Intent(activity, PaletteEditActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inputUri = getIntent().getParcelableExtra("inputUrl");
        outputUri = getIntent().getParcelableExtra("outputUrl");
        bitmap = loadBitmap(inputUri);
        if (bitmap == null) {
            finish();
            return;
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.BLACK);
        imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(bitmap);
        layout.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        brightnessBar = createBar(layout);
        contrastBar = createBar(layout);
        saturationBar = createBar(layout);
        okView = new TextView(this);
        okView.setText(android.R.string.ok);
        okView.setTextColor(Color.WHITE);
        okView.setPadding(40, 40, 40, 40);
        okView.setOnClickListener(this);
        layout.addView(okView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
    }

    private SeekBar createBar(LinearLayout layout) {
        SeekBar bar = new SeekBar(this);
        bar.setMax(PaletteFragment.NEUTRAL * 2);
        bar.setProgress(PaletteFragment.NEUTRAL);
        bar.setOnSeekBarChangeListener(this);
        layout.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return bar;
    }

    private Bitmap loadBitmap(Uri uri) {
        if (uri == null) {
            return null;
        }
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    private ColorMatrix currentMatrix() {
        return PaletteFragment.createColorMatrix(brightnessBar.getProgress(), contrastBar.getProgress(), saturationBar.getProgress());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        imageView.setColorFilter(new ColorMatrixColorFilter(currentMatrix()));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onClick(View v) {
        if (v != okView) {
            return;
        }
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(currentMatrix()));
        new Canvas(result).drawBitmap(bitmap, 0, 0, paint);
        File output = outputUri != null && outputUri.getPath() != null ? new File(outputUri.getPath()) : getCacheDir();
        if (output.isDirectory() || outputUri == null || outputUri.getPath().endsWith("/")) {
            output.mkdirs();
            output = new File(output, "palette_" + System.currentTimeMillis() + ".jpg");
        }
        boolean saved = CommonUtils2.compressToFile(result, output.getAbsolutePath(), Bitmap.CompressFormat.JPEG, 100);
        result.recycle();
        Intent data = new Intent();
        data.putExtra("save_file_path", output.getAbsolutePath());
        setResult(saved ? RESULT_OK : RESULT_CANCELED, data);
        finish();
    }
}
