/*
 * Bottom bar for the full-screen preview: it holds an embedded thumbnail gallery, an edit label,
 * an original-image checkbox and a confirm button, and passes taps on the last three to the
 * callback. Unlike the grid bar, the confirm button keeps one fixed background from construction
 * on, and a selection count only changes its text. The host drives the bar through setter methods
 * and reaches the thumbnail strip through getBottomGallery to feed it data.
 */
package com.elnoren.gallery.album.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elnoren.gallery.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.core.base.util.DisplayUtils;
import app.base2.util.StringUtils2;

@SuppressWarnings("unused")
@NBSInstrumented
public class AlbumPreviewBottomBar extends FrameLayout implements View.OnClickListener {

    public AlbumPreviewBottomGallery bottomGallery;
    public CheckBox originalCheckBox;
    public Button confirmButton;
    public TextView editView;
    /**
     * May stay null; onClick and setAlbumOriginalState both check for null before using it.
     */
    public AlbumPreviewBottomBarCallback callback;

    public AlbumPreviewBottomBar(@NonNull Context context) {
        this(context, null);
    }

    public AlbumPreviewBottomBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlbumPreviewBottomBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        FrameLayout.inflate(getContext(), R.layout.cx_gallery_view_album_preview_bottom_bar, this);
        bottomGallery = (AlbumPreviewBottomGallery) findViewById(R.id.preview_gallery);
        editView = (TextView) findViewById(R.id.tv_edit);
        originalCheckBox = (CheckBox) findViewById(R.id.cb_original);
        confirmButton = (Button) findViewById(R.id.bt_ok);

        editView.setOnClickListener(this);
        originalCheckBox.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // The confirm background is set only here, so it looks the same whether or not anything is
        // selected.
        confirmButton.setBackground(createBackground(getContext(), 0xFF0099FF));
    }

    /**
     * 获取AlbumPreviewBottomGallery
     *
     * @return AlbumPreviewBottomGallery
     */
    public AlbumPreviewBottomGallery getBottomGallery() {
        // Returns the gallery found during inflation, so the host can set its data and item
        // listener directly.
        return bottomGallery;
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        // Matches by identity with the three stored views; clicks on the gallery are not routed
        // here because no listener is registered on it from this class.
        if (view == editView) {
            if (callback != null) {
                callback.onEditClick();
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
     * 设置是否可以编辑
     *
     * @param editable editable
     */
    public void setAlbumEditable(boolean editable) {
        // Editability only toggles clickability and text color; the listener stays attached, so a
        // clickable edit label always reaches onEditClick.
        editView.setClickable(editable);
        editView.setTextColor(Color.parseColor(editable ? "#FFFFFF" : "#333333"));
    }

    /**
     * 设置原图选中状态
     *
     * @param checked checked
     */
    public void setAlbumOriginalState(boolean checked) {
        originalCheckBox.setSelected(checked);
        // A null callback gives an empty size text, which leads to the plain label.
        String sizeText = callback != null ? callback.getOriginalSizeText() : "";
        // The size is shown only when the text is non-empty and the box is selected; unselecting
        // always restores the plain label.
        if (StringUtils2.isNotEmpty(sizeText) && originalCheckBox.isSelected()) {
            originalCheckBox.setText(String.format(getResources().getString(R.string.cx_gallery_original_image_with_size), sizeText));
        } else {
            originalCheckBox.setText(R.string.cx_gallery_original_image);
        }
    }

    /**
     * 设置预览回调
     *
     * @param callback callback
     */
    public void setBottomBarCallback(AlbumPreviewBottomBarCallback callback) {
        this.callback = callback;
    }

    /**
     * 设置底部图片列表可见状态
     *
     * @param visible visible
     */
    public void setBottomGalleryVisibleState(boolean visible) {
        // GONE rather than INVISIBLE, so the gallery gives up its space in the layout.
        bottomGallery.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * 设置已选择数量
     *
     * @param num num
     */
    public void setSelectCount(int num) {
        // Only the text changes: num 2 formats 2 into the confirm-with-count string, and 0 or any
        // negative value shows the plain confirm label.
        if (num > 0) {
            confirmButton.setText(String.format(getResources().getString(R.string.cx_gallery_confirm_with_num), num));
        } else {
            confirmButton.setText(R.string.cx_gallery_confirm);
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

    private Drawable createBackground(Context context, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(DisplayUtils.dp2px(context, 4.0F));
        return drawable;
    }

    public interface AlbumPreviewBottomBarCallback {
        void onConfirmClick();

        void onOriginalClick();

        String getOriginalSizeText();

        void onEditClick();
    }
}
