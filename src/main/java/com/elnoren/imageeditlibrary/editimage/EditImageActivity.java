package com.elnoren.imageeditlibrary.editimage;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.imageeditlibrary.EditorParams;
import com.elnoren.imageeditlibrary.editimage.contorl.SaveMode;
import com.elnoren.imageeditlibrary.editimage.view.CustomPaintView;
import com.elnoren.imageeditlibrary.editimage.view.StickerView;
import com.elnoren.imageeditlibrary.editimage.view.TextStickerView;
import com.elnoren.imageeditlibrary.editimage.view.mosaic.MosaicView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import app.base.lifecycle.BaseActivity;
import app.common.image.edit.callback.SaveCallback;
import app.imageedit.callback.BitmapCallback;
import app.imageedit.callback.EditActionListener;
import app.imageeditor.EditorIntentFactory;
import app.media.store.MediaStoreUtils;
import app.util2.CommonUtils2;
import image.edit.fragment.MainMenuFragment;

/**
 * Image editor screen: shows the image of the "params" extra and writes the (edited) main bitmap to
 * the output path. The result intent carries "save_file_path" and "image_is_edit".
 * The editing tools (image.edit.fragment) change the picture through changeMainBitmap: the main
 * menu in the edit bar switches between them, each tool draws on its layer over the image, and
 * saving draws every layer into the main bitmap.
 */
public class EditImageActivity extends BaseActivity implements View.OnClickListener {

    /** Request code of the text input screen (AddTextEditActivity). */
    public static final int REQUEST_ADD_TEXT = 65280;

    public EditorParams params;
    public String filePath;
    public Bitmap mainBitmap;
    public ImageView mainImage;
    public boolean isEdited;
    private TextView cancelView;
    private TextView saveView;

    public View editBar;
    public CustomPaintView paintView;
    public MosaicView mosaicView;
    public StickerView stickerView;
    public FrameLayout textStickerLayer;
    public List<TextStickerView> textStickers = new ArrayList<>();
    public TextStickerView currentTextSticker;
    public SaveMode.FragmentSwitcher fragmentController;
    public MainMenuFragment mainMenuFragment;
    public final MutableLiveData<Bitmap> bitmapLiveData = new MutableLiveData<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Views, container ids and fragments are built anew on every create, so no fragment is restored.
        super.onCreate(null);
        params = getIntent().getParcelableExtra("params");
        if (params == null || params.getImageUri() == null) {
            finish();
            return;
        }
        filePath = params.getImageUri().getPath();
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        root.addView(column, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        FrameLayout topBar = new FrameLayout(this);
        cancelView = createButton(android.R.string.cancel, Gravity.TOP | Gravity.START);
        saveView = createButton(android.R.string.ok, Gravity.TOP | Gravity.END);
        topBar.addView(cancelView, cancelView.getLayoutParams());
        topBar.addView(saveView, saveView.getLayoutParams());
        column.addView(topBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // The image and the tool layers over it share one area, so they map view to image alike.
        FrameLayout imageArea = new FrameLayout(this);
        column.addView(imageArea, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        mainImage = new ImageView(this);
        mainImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageArea.addView(mainImage, matchParent());
        mosaicView = new MosaicView(this);
        imageArea.addView(mosaicView, matchParent());
        paintView = new CustomPaintView(this);
        imageArea.addView(paintView, matchParent());
        stickerView = new StickerView(this);
        imageArea.addView(stickerView, matchParent());
        textStickerLayer = new FrameLayout(this);
        imageArea.addView(textStickerLayer, matchParent());
        FrameLayout cropContainer = createContainer();
        imageArea.addView(cropContainer, matchParent());

        FrameLayout paintContainer = createContainer();
        column.addView(paintContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        FrameLayout stickerContainer = createContainer();
        column.addView(stickerContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        editBar = createContainer();
        editBar.setVisibility(View.VISIBLE);
        column.addView(editBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Text input covers the screen.
        FrameLayout textContainer = createContainer();
        root.addView(textContainer, matchParent());
        setContentView(root);
        loadImage();
        if (mainBitmap == null) {
            return;
        }

        fragmentController = new SaveMode.FragmentSwitcher(this, stickerContainer, textContainer, paintContainer, cropContainer, 0);
        mainMenuFragment = MainMenuFragment.newInstance(this);
        getSupportFragmentManager().beginTransaction().add(editBar.getId(), mainMenuFragment).commit();
    }

    private static FrameLayout.LayoutParams matchParent() {
        return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    }

    private FrameLayout createContainer() {
        FrameLayout container = new FrameLayout(this);
        container.setId(View.generateViewId());
        container.setVisibility(View.GONE);
        return container;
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
        bitmapLiveData.setValue(mainBitmap);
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
        bitmapLiveData.setValue(mainBitmap);
    }

    /**
     * The main bitmap, renewed on every change.
     */
    public LiveData<Bitmap> getBitmapLiveData() {
        return bitmapLiveData;
    }

    /**
     * Shows the layers the mode works on: the crop page brings its own view of the image.
     */
    public void setEditMode(SaveMode.EditMode mode) {
        mainImage.setVisibility(mode == SaveMode.EditMode.CROP ? View.GONE : View.VISIBLE);
        stickerView.setIsOperation(mode == SaveMode.EditMode.STICKERS);
    }

    /**
     * Leaves the current tool and goes back to the main menu.
     */
    public void backToMain() {
        EditActionListener listener = fragmentController.getCurrentFragment();
        if (listener != null) {
            listener.onConfirm();
        }
        SaveMode.getInstance().setEditMode(SaveMode.EditMode.NONE);
        setEditMode(SaveMode.EditMode.NONE);
        fragmentController.switchMode(SaveMode.EditMode.NONE);
        mainImage.setImageBitmap(mainBitmap);
        editBar.setVisibility(View.VISIBLE);
    }

    /**
     * Adds a text sticker (operationType 0) or changes the last one (1).
     */
    public void addText(String text, int textColor, int textBgColor, int operationType) {
        if (operationType == 1 && currentTextSticker != null) {
            currentTextSticker.setText(text, textColor, textBgColor);
            return;
        }
        TextStickerView sticker = new TextStickerView(this);
        sticker.setText(text, textColor, textBgColor);
        textStickerLayer.addView(sticker, matchParent());
        textStickers.add(sticker);
        currentTextSticker = sticker;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ADD_TEXT && resultCode == RESULT_OK && data != null) {
            addText(data.getStringExtra("text"), data.getIntExtra("textcolor", Color.RED),
                    data.getIntExtra("textBgColor", 0), data.getIntExtra("operationType", 0));
        }
    }

    @Override
    public void onClick(View v) {
        if (v == cancelView) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (v == saveView) {
            new SaveClickListener(true, null).onClick(v);
        }
    }

    /**
     * Draws every tool's layer into the main bitmap, one tool after the other. A final save then
     * writes the image and closes the screen; otherwise the callback gets the new main bitmap.
     */
    public class SaveClickListener implements View.OnClickListener {
        public final boolean isFinal;
        public final BitmapCallback callback;
        public List<EditActionListener> pending;

        public SaveClickListener(boolean isFinal, BitmapCallback callback) {
            this.isFinal = isFinal;
            this.callback = callback;
        }

        @Override
        public void onClick(View v) {
            pending = new ArrayList<>();
            if (fragmentController != null) {
                pending.add(fragmentController.paintFragment);
                pending.add(fragmentController.mosaicFragment);
                pending.add(fragmentController.stickerFragment);
                pending.add(fragmentController.textFragment);
                pending.add(fragmentController.paletteFragment);
            }
            saveNext();
        }

        private void saveNext() {
            if (pending.isEmpty()) {
                finishSave();
                return;
            }
            EditActionListener listener = pending.remove(0);
            listener.save(new SaveCallback() {
                @Override
                public void onComplete() {
                    saveNext();
                }
            });
        }

        private void finishSave() {
            if (isFinal) {
                saveImage();
            } else if (callback != null) {
                callback.onBitmapReady(mainBitmap);
                callback.onComplete();
            }
        }
    }

    private void saveImage() {
        String outputPath = params.getOutputPath() != null ? params.getOutputPath() : filePath;
        int quality = params.getCompressQuality() > 0 ? params.getCompressQuality() : 100;
        // outputType 1 asks for a PNG (the callers name that output .png); JPEG otherwise.
        Bitmap.CompressFormat format = params.getOutputType() == 1 ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        boolean saved = CommonUtils2.compressToFile(mainBitmap, outputPath, format, quality);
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
