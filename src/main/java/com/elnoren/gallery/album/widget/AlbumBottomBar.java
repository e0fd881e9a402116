/*
 * Bottom bar for the album grid: it inflates a layout with a preview button, an original-image
 * checkbox and a confirm button, and passes each tap to the callback. Construction ends in the
 * empty, disabled state. The host then calls setSelectCount whenever the selection changes.
 * setOriginalState reads the size text from the callback, so the callback should be set before it
 * is called, or only the plain label appears.
 */
package com.elnoren.gallery.album.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.elnoren.gallery.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.core.base.util.DisplayUtils;
import app.base2.util.StringUtils2;

@SuppressWarnings("unused")
@NBSInstrumented
public class AlbumBottomBar extends FrameLayout implements View.OnClickListener {
    public Button previewButton;
    public CheckBox originalCheckBox;
    public Button confirmButton;
    /**
     * May stay null; every use checks for null, so taps are dropped until
     * setAlbumBottomBarCallback is called.
     */
    public AlbumBottomBarCallback callback;

    public AlbumBottomBar(@NonNull Context context) {
        this(context, null);
    }

    public AlbumBottomBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The one- and two-argument constructors chain here with null attributes and style 0, so
     * initView runs once on every construction path.
     */
    public AlbumBottomBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        FrameLayout.inflate(getContext(), R.layout.cx_gallery_view_album_bottom_bar, this);
        previewButton = (Button) findViewById(R.id.bt_preview);
        originalCheckBox = (CheckBox) findViewById(R.id.cb_original);
        confirmButton = (Button) findViewById(R.id.bt_ok);

        previewButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        originalCheckBox.setOnClickListener(this);

        // Must come after the setOnClickListener calls: registering a listener makes a view
        // clickable, and setSelectCount(0) turns the preview and confirm buttons back to
        // non-clickable and disables the checkbox.
        setSelectCount(0);
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        // Views are matched by identity against the three stored fields; a click from any other
        // view only passes through the instrumentation enter and exit calls.
        if (view == previewButton) {
            if (callback != null) {
                callback.onPreviewClick();
            }
        } else if (view == confirmButton) {
            if (callback != null) {
                callback.onConfirmClick();
            }
        } else if (view == originalCheckBox) {
            if (callback != null) {
                callback.onOriginalClick();
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * 设置回调监听器
     *
     * @param callback callback
     */
    public void setAlbumBottomBarCallback(AlbumBottomBarCallback callback) {
        this.callback = callback;
    }

    /**
     * 设置原图选中状态
     *
     * @param checked checked
     */
    public void setOriginalState(boolean checked) {
        originalCheckBox.setSelected(checked);
        String sizeText = callback != null ? callback.getOriginalSizeText() : "";
        // The label with the size is used only when the callback's text is non-empty and the box
        // is selected; a null callback yields an empty text and the plain label.
        if (StringUtils2.isNotEmpty(sizeText) && originalCheckBox.isSelected()) {
            originalCheckBox.setText(String.format(getResources().getString(R.string.cx_gallery_original_image_with_size), sizeText));
        } else {
            originalCheckBox.setText(R.string.cx_gallery_original_image);
        }
    }

    /**
     * 设置已选择的图片数量
     *
     * @param num num
     */
    public void setSelectCount(int num) {
        // Zero and negative counts both take the disabled branch. For example, num 3 formats 3
        // into the complete-with-count string and enables all three controls, while num 0 shows
        // the plain complete label.
        if (num > 0) {
            previewButton.setClickable(true);
            previewButton.setTextColor(0xFF333333);
            confirmButton.setClickable(true);
            confirmButton.setText(String.format(getResources().getString(R.string.cx_gallery_complete_with_num), num));
            confirmButton.setTextColor(0xFFFFFFFF);
            confirmButton.setBackground(createBackground(getContext(), 0xFF0099FF));
            originalCheckBox.setEnabled(true);
            originalCheckBox.setTextColor(0xFF333333);
        } else {
            previewButton.setClickable(false);
            previewButton.setTextColor(0xFFCCCCCC);
            confirmButton.setClickable(false);
            confirmButton.setText(R.string.cx_gallery_complete);
            confirmButton.setTextColor(0xFFCCCCCC);
            confirmButton.setBackground(createBackground(getContext(), 0xFFE9EBEC));
            // Clearing the box and resetting its label drops any size suffix that setOriginalState
            // added.
            originalCheckBox.setChecked(false);
            originalCheckBox.setEnabled(false);
            originalCheckBox.setTextColor(0xFF333333);
            originalCheckBox.setText(R.string.cx_gallery_original_image);
        }
    }

    /**
     * 是否支持原图
     *
     * @param support support
     */
    public void setSupportChooseOriginal(boolean support) {
        originalCheckBox.setVisibility(support ? VISIBLE : GONE);
    }

    /**
     * Each call returns a new rectangle drawable whose 4 dp corner radius is converted to pixels
     * for the current context.
     */
    private Drawable createBackground(Context context, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(DisplayUtils.dp2px(context, 4.0F));
        return drawable;
    }

    public interface AlbumBottomBarCallback {
        void onPreviewClick();

        void onConfirmClick();

        void onOriginalClick();

        String getOriginalSizeText();
    }
}
