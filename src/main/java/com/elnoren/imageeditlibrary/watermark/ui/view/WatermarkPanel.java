/*
 * A FrameLayout that inflates the watermark tool panel, looks up its child views and passes user
 * actions to one PanelCallback: close, confirm, format choice, tiled switch, alpha seek, color and
 * font. The constructors run initViews and then bindListeners; the listeners are attached to the
 * fields that initViews fills. applyConfig copies a StickerConfig into the visibility and
 * selection state. The current format is kept in a field that applyConfig, the format clicks and
 * setObliqueEnabled all write, and updateFormatSelection copies it onto the two icons. While the
 * alpha bar moves, a popup that is created on first use floats above its thumb.
 */
package com.elnoren.imageeditlibrary.watermark.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnoren.imageeditlibrary.R;
import com.elnoren.imageeditlibrary.watermark.bean.WatermarkColor;
import com.elnoren.imageeditlibrary.watermark.bean.WatermarkFont;
import com.elnoren.imageeditlibrary.watermark.ui.sticker.StickerConfig;
import com.elnoren.imageeditlibrary.watermark.ui.sticker.StickerConfig.FormatMode;
import com.kyleduo.switchbutton.SwitchButton;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.imageedit.watermark.popup.WatermarkAlphaPopup;
import app.core.base.util.DisplayUtils;

import java.util.List;

/**
 * 水印工具面板
 */
@NBSInstrumented
public class WatermarkPanel extends FrameLayout implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, WatermarkColorView.OnColorSelectListener, WatermarkFontView.OnFontSelectListener {

    /**
     * Refers to the same view that initViews gives the rounded background.
     */
    public View toolbarPanel;
    public ImageView closeIcon;        // 关闭按钮
    public ImageView okIcon;      // 确定按钮
    public View titleView;              // 样式和字体选择

    public View alphaView;      // 透明度
    public SeekBar alphaSeekBar;        // 透明度进度条

    public View tiledView;      // 平铺模式
    public SwitchButton tiledSwitch;   // 平铺模式开关

    public ImageView horizontalFormatIcon;     // 水平显示
    public ImageView obliqueFormatIcon;        // 斜角显示

    public TextView styleTab;              // 水印样式点击
    public View styleView;     // 水印样式

    public TextView fontTab;               // 字体点击
    public WatermarkFontView fontView; // 字体

    /**
     * Null until the first alpha seek event creates it in showProgressPopup; dismissPopup does
     * nothing while it is still null.
     */
    public WatermarkAlphaPopup progressPopup;

    /**
     * Intrinsic width of the seek thumb drawable, read once when the popup is created and used to
     * centre the popup over the thumb.
     */
    public int thumbWidth;
    /**
     * Starts as horizontal. It is replaced by applyConfig, by the two format clicks and by
     * setObliqueEnabled(false).
     */
    public StickerConfig.FormatMode format = FormatMode.horizontal;     // 格式
    /**
     * May be null; every dispatch below checks it first, so events are dropped silently until
     * setPanelCallback is called.
     */
    public PanelCallback callback;
    public View horizontalFormatView;      // 水平显示
    public View obliqueFormatView;         // 斜角显示
    public boolean titleHidden = true;
    public View formatView;            // 格式
    public WatermarkColorView colorView;         // 颜色选择

    public WatermarkPanel(@NonNull Context context) {
        this(context, null);
    }

    public WatermarkPanel(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Field initializers such as progressListener run right after super(), so they are already set
     * when bindListeners reads them. initViews must run before bindListeners, or the listener
     * calls would dereference null fields.
     */
    public WatermarkPanel(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        bindListeners();
    }

    public View getAlphaView() {
        return alphaView;
    }

    public View getColorView() {
        return colorView;
    }

    public View getFormatView() {
        return formatView;
    }

    public View getTiledView() {
        return tiledView;
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // Passing this as root attaches the inflated children to the panel, which is why the
        // findViewById calls below find them.
        inflate(getContext(), R.layout.image_edit_watermark_view_panel, this);
        View child = findViewById(R.id.toolbar_panel);
        child.setBackground(createBackground());

        toolbarPanel = findViewById(R.id.toolbar_panel);
        closeIcon = findViewById(R.id.iv_close);
        okIcon = findViewById(R.id.iv_ok);

        titleView = findViewById(R.id.view_title);
        styleTab = findViewById(R.id.tv_style);
        fontTab = findViewById(R.id.tv_font);

        colorView = findViewById(R.id.layout_color);

        alphaView = findViewById(R.id.layout_alpha);
        alphaSeekBar = findViewById(R.id.seekbar_alpha);

        tiledView = findViewById(R.id.layout_tiled);
        tiledSwitch = findViewById(R.id.switch_tiled);

        formatView = findViewById(R.id.layout_format);
        horizontalFormatView = findViewById(R.id.view_format_horizontal);
        horizontalFormatIcon = findViewById(R.id.iv_format_horizontal);
        obliqueFormatView = findViewById(R.id.view_format_oblique);
        obliqueFormatIcon = findViewById(R.id.iv_format_oblique);

        styleView = findViewById(R.id.view_style);
        fontView = findViewById(R.id.view_font);
    }

    /**
     * 注册事件
     */
    private void bindListeners() {
        closeIcon.setOnClickListener(this);
        okIcon.setOnClickListener(this);

        styleTab.setOnClickListener(this);
        fontTab.setOnClickListener(this);

        // Uses the progressListener field instead of this, because the panel itself does not
        // implement the seek bar listener.
        alphaSeekBar.setOnSeekBarChangeListener(progressListener);

        tiledSwitch.setOnCheckedChangeListener(this);

        horizontalFormatView.setOnClickListener(this);
        obliqueFormatView.setOnClickListener(this);

        // The color and font views report back through onColorSelected and onFontSelected, which
        // forward to the callback.
        colorView.setOnItemClickListener(this);
        fontView.setOnItemClickListener(this);
    }

    /**
     * 应用配置状态
     *
     * @param titleHidden 标题是否隐藏
     * @param config      贴纸配置
     */
    public void applyConfig(boolean titleHidden, StickerConfig config) {
        // format must be set before updateFormatSelection below, which reads it to mark the icons.
        this.titleHidden = titleHidden;
        format = config.getFormatMode();

        // The title row and the color picker are hidden or shown together by the same flag, while
        // the alpha row is always made visible.
        titleView.setVisibility(titleHidden ? GONE : VISIBLE);
        colorView.setVisibility(titleHidden ? GONE : VISIBLE);

        alphaView.setVisibility(VISIBLE);

        tiledView.setVisibility(config.isTiledEnabled() ? VISIBLE : GONE);

        formatView.setVisibility(config.isFormatEnabled() ? VISIBLE : GONE);

        colorView.setSelectedColor(config.getColor());
        // Every applyConfig resets the panel to the style tab.
        selectTab(0);

        updateFormatSelection();

        // The oblique option is visible only when the sticker position is Center.
        obliqueFormatView.setVisibility(config.getPosition() == StickerConfig.Position.Center ? VISIBLE : GONE);
    }

    /**
     * 更新水印格式选中状态
     */
    public void updateFormatSelection() {
        // A format that is neither horizontal nor oblique leaves both icons unchanged.
        if (format == FormatMode.horizontal) {
            horizontalFormatIcon.setSelected(true);
            obliqueFormatIcon.setSelected(false);
        } else if (format == FormatMode.oblique) {
            horizontalFormatIcon.setSelected(false);
            obliqueFormatIcon.setSelected(true);
        }
    }

    public void setObliqueEnabled(boolean enabled) {
        // Disabling also forces the format back to horizontal, so the selected mode is never one
        // whose option is hidden. The callback is not told about this change.
        if (enabled) {
            obliqueFormatView.setVisibility(View.VISIBLE);
        } else {
            obliqueFormatView.setVisibility(View.GONE);
            format = FormatMode.horizontal;
            updateFormatSelection();
        }
    }

    public void setFontData(List<WatermarkFont> fonts) {
        fontView.setFonts(fonts);
    }

    public void setPanelCallback(PanelCallback callback) {
        this.callback = callback;
    }

    /**
     * 显示透明度进度提示
     */
    public static void updateAlpha(WatermarkPanel panel, int progress) {
        // Static entry point used by progressListener; it only forwards to the instance popup
        // method.
        panel.showProgressPopup(progress);
    }

    public static void onSeekStopped(WatermarkPanel panel) {
        panel.dismissPopup();
    }

    private void dismissPopup() {
        if (progressPopup != null) {
            progressPopup.dismiss();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Forwards the tiled switch state as it is.
        if (callback != null) {
            callback.onTiledChanged(isChecked);
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // The views are matched by identity. A click from any other view falls through, but the
        // enter and exit calls around the chain still run.
        if (v == closeIcon) {
            if (callback != null) {
                callback.onCloseClick();
            }
        } else if (v == okIcon) {
            if (callback != null) {
                callback.onOkClick();
            }
        } else if (v == horizontalFormatView) {     // 水平显示
            // The field is updated first, so both the icons and the callback see the new mode.
            format = FormatMode.horizontal;
            updateFormatSelection();

            if (callback != null) {
                callback.onFormatSelected(format);
            }

        } else if (v == obliqueFormatView) {        // 斜角显示
            format = FormatMode.oblique;
            updateFormatSelection();

            if (callback != null) {
                callback.onFormatSelected(format);
            }

        } else if (v == styleTab) {     // 水印样式
            // Switching tabs only swaps the visible view; the callback is not notified.
            selectTab(0);
        } else if (v == fontTab) {
            selectTab(1);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * 选择样式Tab
     *
     * @param index 0：水印样式；1：水印字体
     */
    private void selectTab(int index) {
        // Any index other than 1 selects the style tab.
        boolean isFont = index == 1;
        styleTab.setSelected(!isFont);
        styleTab.setTextColor(Color.parseColor(isFont ? "#666666" : "#333333"));
        // INVISIBLE instead of GONE keeps the hidden view's space, so the panel height stays the
        // same when switching tabs.
        styleView.setVisibility(isFont ? INVISIBLE : VISIBLE);

        fontTab.setSelected(isFont);
        fontTab.setTextColor(Color.parseColor(isFont ? "#333333" : "#666666"));
        fontView.setVisibility(isFont ? VISIBLE : INVISIBLE);
    }

    // 根据字体更新选择状态
    public void selectFont(WatermarkFont font) {
        fontView.refreshFont(font);
    }

    /**
     * onProgressChanged also fires for progress set from code, since fromUser is ignored, so the
     * popup and onAlphaChanged follow programmatic changes too.
     */
    public final SeekBar.OnSeekBarChangeListener progressListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            updateAlpha(WatermarkPanel.this, progress);
            if (callback != null) {
                callback.onAlphaChanged(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Shows the popup at the current value as soon as a drag begins, before any progress
            // change.
            updateAlpha(WatermarkPanel.this, seekBar.getProgress());
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Hides the popup when the drag ends; the last alpha value has already been sent by
            // onProgressChanged.
            onSeekStopped(WatermarkPanel.this);
        }
    };

    private void showProgressPopup(int progress) {
        try {
            if (progressPopup == null) {
                progressPopup = new WatermarkAlphaPopup(getContext());
                Drawable drawable = getResources().getDrawable(R.drawable.image_edit_icon_watermark_seekbar_thumb);
                thumbWidth = drawable.getIntrinsicWidth();
            }
            int[] locationViewInWindow = new int[2];
            alphaSeekBar.getLocationInWindow(locationViewInWindow);
            // Assumes a 0 to 100 range. Example: a width of 500, a thumb of 40 and progress 50
            // give x = 460 * 50 / 100 = 230.
            float x = (alphaSeekBar.getMeasuredWidth() - thumbWidth) * progress * 1.0f / 100.0f;
            // Continuing the example, left = window x + 20 + 230, the thumb centre. thumbWidth / 2
            // is integer division.
            int left = (int) (locationViewInWindow[0] + thumbWidth / 2 + x);

            // Places the popup about one seek bar height above the bar, then moves it back down
            // 5dp.
            int top = locationViewInWindow[1] - alphaSeekBar.getMeasuredHeight() + DisplayUtils.dp2px(getContext(), 5);

            if (progressPopup.isShowing()) {
                progressPopup.updatePosition(progress,left,top);
            } else {
                progressPopup.showAtPosition(this, progress, left,top);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onColorSelected(WatermarkColor color) {
        if (callback != null) {
            callback.onColorSelected(color);
        }
    }

    @Override
    public void onFontSelected(WatermarkFont font) {
        if (callback != null) {
            callback.onFontSelected(font);
        }
    }

    /**
     * 创建背景
     *
     * @return 背景
     */
    private GradientDrawable createBackground() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.parseColor("#F5F5F5"));

        int radius = DisplayUtils.dp2px(getContext(), 6);
        // The radii come in (x, y) pairs for top-left, top-right, bottom-right and bottom-left, so
        // only the top two corners are rounded by 6dp.
        drawable.setCornerRadii(new float[]{
                radius, radius,
                radius, radius,
                0, 0,
                0, 0
        });

        drawable.setShape(GradientDrawable.RECTANGLE);
        return drawable;
    }

    /**
     * Receives every user action from the panel. onAlphaChanged gets the raw seek bar progress.
     */
    public interface PanelCallback {

        void onFormatSelected(StickerConfig.FormatMode format);

        void onColorSelected(WatermarkColor color);

        void onFontSelected(WatermarkFont font);

        void onTiledChanged(boolean isTiled);

        void onAlphaChanged(int alpha);

        void onCloseClick();

        void onOkClick();
    }
}
