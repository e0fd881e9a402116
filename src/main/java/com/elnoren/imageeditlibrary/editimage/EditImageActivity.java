package com.elnoren.imageeditlibrary.editimage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.imageeditlibrary.EditorParams;

import java.io.InputStream;

import app.base.lifecycle.BaseActivity;
import app.imageeditor.EditorIntentFactory;
import app.media.store.MediaStoreUtils;
import app.util2.CommonUtils2;

/**
 * Image editor screen: shows the image of the "params" extra and writes the (edited) main bitmap to
 * the output path. The result intent carries "save_file_path" and "image_is_edit".
 * The editing tools (image.edit.fragment) change the picture through changeMainBitmap.
 */
public class EditImageActivity extends BaseActivity implements View.OnClickListener {

    public EditorParams params;
    public String filePath;
    public Bitmap mainBitmap;
    public ImageView mainImage;
    public boolean isEdited;
    private TextView cancelView;
    private TextView saveView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        params = getIntent().getParcelableExtra("params");
        if (params == null || params.getImageUri() == null) {
            finish();
            return;
        }
        filePath = params.getImageUri().getPath();
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        mainImage = new ImageView(this);
        mainImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        root.addView(mainImage, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        cancelView = createButton(android.R.string.cancel, Gravity.TOP | Gravity.START);
        saveView = createButton(android.R.string.ok, Gravity.TOP | Gravity.END);
        root.addView(cancelView, cancelView.getLayoutParams());
        root.addView(saveView, saveView.getLayoutParams());
        setContentView(root);
        loadImage();
    }

    private TextView createButton(int textId, int gravity) {
        TextView view = new TextView(this);
        view.setText(textId);
        view.setTextColor(Color.WHITE);
        view.setPadding(40, 40, 40, 40);
        view.setOnClickListener(this);
        view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, gravity));
        return view;
    }

    private void loadImage() {
        try (InputStream in = getContentResolver().openInputStream(params.getImageUri())) {
            mainBitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            mainBitmap = null;
        }
        if (mainBitmap == null) {
            finish();
            return;
        }
        mainImage.setImageBitmap(mainBitmap);
    }

    /**
     * Replaces the main bitmap with the result of an editing tool.
     */
    public void changeMainBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap == mainBitmap) {
            return;
        }
        mainBitmap = bitmap;
        mainImage.setImageBitmap(mainBitmap);
        isEdited = true;
    }

    @Override
    public void onClick(View v) {
        if (v == cancelView) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (v == saveView) {
            saveImage();
        }
    }

    private void saveImage() {
        String outputPath = params.getOutputPath() != null ? params.getOutputPath() : filePath;
        int quality = params.getCompressQuality() > 0 ? params.getCompressQuality() : 100;
        boolean saved = CommonUtils2.compressToFile(mainBitmap, outputPath, Bitmap.CompressFormat.JPEG, quality);
        if (saved && params.isInsertGallery()) {
            MediaStoreUtils.saveImage(this, new java.io.File(outputPath), null);
        }
        if (EditorIntentFactory.dispatchResult(this, outputPath, saved, null)) {
            return;
        }
        Intent data = new Intent();
        data.putExtra("save_file_path", outputPath);
        data.putExtra("image_is_edit", isEdited);
        setResult(saved ? RESULT_OK : RESULT_CANCELED, data);
        finish();
    }
}
