package image.edit.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elnoren.imageeditlibrary.editimage.EditImageActivity;
import com.elnoren.imageeditlibrary.editimage.view.StickerView;

import java.io.InputStream;

import app.common.image.edit.callback.SaveCallback;
import app.core.base.util.DisplayUtils;
import app.imageedit.callback.EditActionListener;
import app.imageedit.task.SaveBitmapTask;
import app.imageedit.ui.StickerController;

/**
 * 图片编辑主页面的贴图操作Fragment: lists the sticker images of the app's "stickers" assets
 * folder; a tap puts one on the image, where it can be moved, turned, scaled and deleted.
 */
public class StickerFragment extends BaseEditFragment implements EditActionListener {
    public static final String EXTRA_COLOR_CONFIG = "colorConfig";
    public static final String STICKER_FOLDER = "stickers";

    public EditImageActivity activity;
    public StickerView stickerView;
    public LinearLayout stickerList;
    public StickerTask stickerTask;
    public int colorConfig;

    public static StickerFragment newInstance(EditImageActivity activity, int colorConfig) {
        StickerFragment fragment = new StickerFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_COLOR_CONFIG, colorConfig);
        fragment.setArguments(bundle);
        fragment.activity = activity;
        fragment.stickerView = activity.stickerView;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            colorConfig = getArguments().getInt(EXTRA_COLOR_CONFIG, 0);
        }
        HorizontalScrollView scrollView = new HorizontalScrollView(getContext());
        stickerList = new LinearLayout(getContext());
        stickerList.setOrientation(LinearLayout.HORIZONTAL);
        scrollView.addView(stickerList);
        loadStickers();
        return scrollView;
    }

    /**
     * One thumbnail per image in the stickers folder; a folder that is missing lists nothing.
     */
    private void loadStickers() {
        String[] names;
        try {
            names = getContext().getAssets().list(STICKER_FOLDER);
        } catch (Exception e) {
            names = null;
        }
        if (names == null) {
            return;
        }
        int size = DisplayUtils.dp2px(getContext(), 56);
        int padding = DisplayUtils.dp2px(getContext(), 6);
        for (final String name : names) {
            final Bitmap bitmap = loadSticker(STICKER_FOLDER + "/" + name);
            if (bitmap == null) {
                continue;
            }
            ImageView item = new ImageView(getContext());
            item.setPadding(padding, padding, padding, padding);
            item.setScaleType(ImageView.ScaleType.FIT_CENTER);
            item.setImageBitmap(bitmap);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stickerView.addBitmap(bitmap);
                }
            });
            stickerList.addView(item, new LinearLayout.LayoutParams(size, size));
        }
    }

    private Bitmap loadSticker(String path) {
        try (InputStream in = getContext().getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onConfirm() {
        stickerView.setIsOperation(false);
    }

    @Override
    public void onSave() {
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onDismiss() {
        stickerView.setIsOperation(true);
    }

    @Override
    public void save(SaveCallback callback) {
        if (stickerTask != null && !stickerTask.isCancelled()) {
            stickerTask.cancel(true);
        }
        stickerTask = new StickerTask(activity, callback);
        stickerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, activity.mainBitmap);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (stickerTask != null && !stickerTask.isCancelled()) {
            stickerTask.cancel(true);
        }
    }

    /**
     * Draws the stickers, without their handles, into the main bitmap.
     */
    public final class StickerTask extends SaveBitmapTask {

        public StickerTask(EditImageActivity activity, SaveCallback callback) {
            super(activity, callback, colorConfig);
        }

        @Override
        public void drawWithMatrix(Canvas canvas, Matrix matrix) {
            canvas.save();
            canvas.concat(matrix);
            for (StickerController sticker : stickerView.getStickers()) {
                canvas.drawBitmap(sticker.bitmap, sticker.matrix, null);
            }
            canvas.restore();
        }

        @Override
        public void onResult(Bitmap bitmap) {
            // Stickers are part of the bitmap now, so the layer is emptied before it is replaced.
            stickerView.clear();
            activity.changeMainBitmap(bitmap);
        }
    }
}
