/*
 * Provides the options panel for live playback. setup inflates one of three layouts (landscape,
 * portrait normal or portrait large) and wires only the controls that fit that choice. Each
 * control forwards to the StreamCallback: report goes to onReady, the danmaku switch to
 * onMuteChanged, and cancel, close or the backdrop to onClose. setContentSize depends on setup
 * having found the content container.
 */
package app.live.push;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.live.WindowStyle;
import com.kyleduo.switchbutton.SwitchButton;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class MorePanel extends RelativeLayout implements View.OnClickListener {
    /**
     * While this is null, every click and toggle is dropped.
     */
    public StreamCallback listener;
    public RelativeLayout contentContainer;
    public View closeView;

    public MorePanel(Context context) {
        super(context);
    }

    public MorePanel(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MorePanel(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setup(boolean landscape, boolean danmakuOpen, WindowStyle windowStyle) {
        int layoutId;
        if (landscape) {
            layoutId = R.layout.view_liveplay_more_landscape;
        } else {
            // In portrait, any style other than NORMAL gets the large layout.
            if (windowStyle == WindowStyle.NORMAL) {
                layoutId = R.layout.view_liveplay_more_protrait_normal;
            } else {
                layoutId = R.layout.view_liveplay_more_protrait_large;
            }
        }
        inflate(getContext(), layoutId, this);

        closeView = findViewById(R.id.close_view);
        contentContainer = findViewById(R.id.content_container);
        TextView text = findViewById(R.id.report);
        text.setOnClickListener(this);
        // The switch is wired only in landscape or LARGE. Its checked state is set before the
        // listener is attached, so the initial value does not fire onMuteChanged.
        if (landscape || windowStyle == WindowStyle.LARGE) {
            SwitchButton btnSwitch = findViewById(R.id.danmaku_switch);
            btnSwitch.setChecked(danmakuOpen);
            btnSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    onDanmakuToggled(isChecked);
                }
            });
        }
        // 横屏没有关闭
        if (!landscape && windowStyle == WindowStyle.LARGE) {
            // Close is wired only for portrait LARGE.
            TextView close = findViewById(R.id.close);
            close.setOnClickListener(this);
        }
        if (!landscape && windowStyle == WindowStyle.NORMAL) {
            // Cancel is wired only for portrait NORMAL.
            TextView cancel = findViewById(R.id.cancel);
            cancel.setOnClickListener(this);
        }
        // The backdrop view is wired in every layout, so a tap outside the content always closes
        // the panel.
        closeView.setOnClickListener(this);
    }

    /**
     * contentContainer is set in setup, so this call must come after it.
     */
    public void setContentSize(int width, int height) {
        ViewGroup.LayoutParams params = contentContainer.getLayoutParams();
        params.width = width;
        params.height = height;
        contentContainer.setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        // cancel, close and close_view all lead to the same onClose callback.
        switch (v.getId()) {
            case R.id.report:
                onReport();
                break;
            case R.id.cancel:
            case R.id.close:
            case R.id.close_view:
                onCloseClicked();
                break;
        }
    }

    private void onReport() {
        if (listener != null) listener.onReady();
    }

    private void onDanmakuToggled(boolean open) {
        if (listener != null) listener.onMuteChanged(open);
    }

    private void onCloseClicked() {
        if (listener != null) listener.onClose();
    }

    public void setListener(StreamCallback listener) {
        this.listener = listener;
    }
}
