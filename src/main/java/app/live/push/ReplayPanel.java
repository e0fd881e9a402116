/*
 * Provides the options panel for replay, laid out like MorePanel but with a playback-speed radio
 * group. setup picks a landscape, portrait normal or portrait large layout and wires the danmaku
 * switch, close, report and backdrop. It shows the speed controls only when review is not enabled.
 * A selected radio button becomes a speed string sent through onMessage, and setSpeed does the
 * reverse mapping. Report goes to onReady, close or backdrop to onClose, and the danmaku switch to
 * onMuteChanged.
 */
package app.live.push;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.live.WindowStyle;
import com.kyleduo.switchbutton.SwitchButton;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class ReplayPanel extends RelativeLayout implements View.OnClickListener {
    public StreamCallback listener;
    public ConstraintLayout contentContainer;
    public RadioGroup speedGroup;

    public ReplayPanel(Context context) {
        super(context);
    }

    public ReplayPanel(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ReplayPanel(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Must run before setContentSize and setSpeed, which use the views found here.
     */
    public void setup(boolean landscape, boolean danmakuOpen, boolean reviewEnabled, WindowStyle windowStyle) {
        int layoutId;
        if (landscape) {
            layoutId = R.layout.view_livereplay_more_landscape;
        } else {
            if (windowStyle == WindowStyle.NORMAL) {
                layoutId = R.layout.view_livereplay_more_protrait_normal;
            } else {
                layoutId = R.layout.view_livereplay_more_protrait_large;
            }
        }
        inflate(getContext(), layoutId, this);

        View closeView = findViewById(R.id.close_view);
        contentContainer = findViewById(R.id.content_container);
        TextView speedText = findViewById(R.id.speed);
        speedGroup = findViewById(R.id.speed_group);
        if (landscape || windowStyle == WindowStyle.LARGE) {
            // The checked state is set before the listener is attached, so the initial value sends
            // no onMuteChanged.
            SwitchButton btnSwitch = findViewById(R.id.danmaku_switch);
            btnSwitch.setChecked(danmakuOpen);
            btnSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
                onDanmakuToggled(isChecked);
            });
        }
        // 横屏没有关闭
        if (!landscape) {
            // Unlike MorePanel, close is wired for every portrait style, not only LARGE.
            TextView close = findViewById(R.id.close);
            close.setOnClickListener(this);
        }
        // reviewEnabled true hides both the speed label and the radio group.
        if (reviewEnabled) {
            speedText.setVisibility(View.GONE);
            speedGroup.setVisibility(View.GONE);
        } else {
            speedText.setVisibility(View.VISIBLE);
            speedGroup.setVisibility(View.VISIBLE);
        }
        TextView report = findViewById(R.id.report);
        closeView.setOnClickListener(this);
        report.setOnClickListener(this);
        // Buttons speed1 to speed5 map to "0.75", "1", "1.25", "1.5" and "2". Any other id falls
        // back to "1", including -1 after a clearCheck. For example, checking speed4 sends "1.5".
        speedGroup.setOnCheckedChangeListener((group, checkedId) -> {
            String speed;
            if (checkedId == R.id.speed1) {
                speed = "0.75";
            } else if (checkedId == R.id.speed2) {
                speed = "1";
            }
            else if (checkedId == R.id.speed3) {
                speed = "1.25";
            }
            else if (checkedId == R.id.speed4) {
                speed = "1.5";
            }
            else if (checkedId == R.id.speed5) {
                speed = "2";
            } else {
                speed = "1";
            }
            if (listener != null) listener.onMessage(speed);
        });
    }

    public void setContentSize(int width, int height) {
        ViewGroup.LayoutParams params = contentContainer.getLayoutParams();
        params.width = width;
        params.height = height;
        contentContainer.setLayoutParams(params);
    }

    /**
     * This is the inverse of the listener mapping, and it also accepts "1.0" and "2.0". An
     * unmatched string leaves the current selection unchanged. A matching check fires the group
     * listener, so the speed is echoed to onMessage when a listener is already set. It returns
     * this for chaining.
     */
    public ReplayPanel setSpeed(String speed) {
        if ("0.75".equals(speed)) {
            speedGroup.check(R.id.speed1);
        }
        else if ("1".equals(speed) || "1.0".equals(speed)) {
            speedGroup.check(R.id.speed2);
        }
        else if ("1.25".equals(speed)) {
            speedGroup.check(R.id.speed3);
        }
        else if ("1.5".equals(speed)) {
            speedGroup.check(R.id.speed4);
        }
        else if ("2".equals(speed) || "2.0".equals(speed)) {
            speedGroup.check(R.id.speed5);
        }
        return this;
    }

    @Override
    public void onClick(View v) {
        // report goes to onReady, and close or the backdrop goes to onClose.
        switch (v.getId()) {
            case R.id.report:
                onReport();
                break;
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
