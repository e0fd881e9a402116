/*
 * Top bar for the preview screen: it inflates a layout with a back icon and a select checkbox, and
 * passes taps on them to the callback. The host calls setAlbumSelectedState to show whether the
 * shown image is selected, and getContentView to reach the inner content layout.
 */
package com.elnoren.gallery.album.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.gallery.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@SuppressWarnings("unused")
@NBSInstrumented
public class AlbumPreviewTopBar extends FrameLayout implements View.OnClickListener {

    public RelativeLayout contentLayout;
    public ImageView leftImage;
    public View selectContainer;
    public CheckBox selectCheckBox;
    public TextView selectNumView;

    /**
     * May stay null; onClick checks for null, so taps are ignored until setTopBarCallback is
     * called.
     */
    public AlbumPreviewTopBarCallback callback;

    public AlbumPreviewTopBar(@NonNull Context context) {
        this(context, null);
    }

    public AlbumPreviewTopBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlbumPreviewTopBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        FrameLayout.inflate(getContext(), R.layout.cx_gallery_view_album_preview_top_bar, this);
        contentLayout = (RelativeLayout) findViewById(R.id.rl_content);
        leftImage = (ImageView) findViewById(R.id.iv_left);
        selectContainer = findViewById(R.id.rl_select_container);
        selectCheckBox = (CheckBox) findViewById(R.id.cb_select);
        selectNumView = (TextView) findViewById(R.id.tv_select_num);

        leftImage.setOnClickListener(this);
        // Only the back icon and the checkbox get listeners; the select container and the number
        // view are looked up, but taps on them are not routed to onClick.
        selectCheckBox.setOnClickListener(this);
    }

    /**
     * 返回ContentView
     *
     * @return ContentView
     */
    public View getContentView() {
        return contentLayout;
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        // Identity comparison against the two registered views decides which callback method runs.
        if (view == leftImage) {
            if (callback != null) {
                callback.onBackClick();
            }
        } else if (view == selectCheckBox) {
            if (callback != null) {
                callback.onSelectClick();
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * 设置图片是否选择状态
     *
     * @param selected selected
     */
    public void setAlbumSelectedState(boolean selected) {
        // Sets the view's selected flag rather than its checked flag, so the checkbox's look must
        // come from the selected state.
        selectCheckBox.setSelected(selected);
    }

    /**
     * 设置预览回调
     *
     * @param callback callback
     */
    public void setTopBarCallback(AlbumPreviewTopBarCallback callback) {
        this.callback = callback;
    }

    public interface AlbumPreviewTopBarCallback {
        void onBackClick();

        void onSelectClick();
    }
}
