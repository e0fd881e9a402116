/*
 * Drives a punch-card button panel. The host sets flags through chainable setters, then calls
 * enableYellowPunch, enableBluePunch, disablePunch or refreshState to restyle the button, switch
 * text and flag, and to start or stop a spinning progress icon according to the shared
 * WifiUtils.autoPunching flag. Tapping the switch text flips afterWork and updates the labels and
 * duty. startTimer runs a one-second background TimerTask that counts ticks while auto-punching
 * and posts the current time to TimeHandler. TimeHandler shows that time and ends the auto-punch
 * state once tickCount reaches TICK_LIMIT. stopTimers tears down the timer, pending messages and
 * animation.
 */
package com.elnoren.mobile.office.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.punch.quick.TimeUtils;
import app.punch.quick.WifiUtils;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

@NBSInstrumented
public class PunchOperationPanel extends RelativeLayout implements View.OnClickListener {

    /**
     * At one tick per second, the spinner shows for about ten seconds while auto-punching.
     * tickCount starts at 1, so the first run needs nine increments. After stopRotate resets it to
     * 0, ten are needed.
     */
    public static final int TICK_LIMIT = 10;

    public LinearLayout punchLayout;
    public TextView punchCardText;
    public TextView flagText;
    public ImageView progressIcon;
    public ImageView faceIcon;
    public TextView timerText;
    public TextView switchText;

    /**
     * A value of 1 shows the face icon and sets the idle label size to 15 instead of 17. Other
     * values are not told apart.
     */
    public int punchState;
    /**
     * updateTexts sets 1 when afterWork is true and 2 when it is false. setDuty can store any
     * value.
     */
    public int duty;

    public boolean showFlag;
    public boolean afterWork;
    public boolean punchedToday;

    public int tickCount = 1;

    public ObjectAnimator rotateAnimator;

    public Timer timer;
    /**
     * Runs on the Timer's background thread, so it only counts and formats the time. The text
     * change is posted to timeHandler.
     */
    public TimerTask tickTask = new TimerTask() {
        @Override
        public void run() {
            if (WifiUtils.autoPunching && progressIcon.getVisibility() == VISIBLE) {
                tickCount++;
            }
            String currentTime = TimeUtils.formatHourMinuteSecond(System.currentTimeMillis());
            Message timeMessage = timeHandler.obtainMessage();
            timeMessage.obj = currentTime;
            timeMessage.sendToTarget();
        }
    };
    /**
     * Created in initViews on the constructing thread's looper, so handleMessage runs on that
     * thread.
     */
    public TimeHandler timeHandler;

    public PunchOperationPanel(Context context) {
        this(context, null);
    }

    public PunchOperationPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PunchOperationPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public PunchOperationPanel setAfterWork(boolean afterWork) {
        this.afterWork = afterWork;
        return this;
    }

    public PunchOperationPanel setShowFlag(boolean showFlag) {
        this.showFlag = showFlag;
        return this;
    }

    public PunchOperationPanel setDuty(int duty) {
        this.duty = duty;
        return this;
    }

    public PunchOperationPanel setPunchState(int punchState) {
        this.punchState = punchState;
        return this;
    }

    public PunchOperationPanel setPunchLayoutVisible(int visible) {
        punchLayout.setVisibility(visible);
        return this;
    }

    public PunchOperationPanel setPunchedToday(boolean punchedToday) {
        this.punchedToday = punchedToday;
        return this;
    }

    public PunchOperationPanel updateSwitchText() {
        switchText.setText(getResources().getString(afterWork  ? R.string.switch_punch_after_work : R.string.switch_punch_card));
        return this;
    }

    /**
     * Same gray, unclickable state as resetButtons, except the label for "not punched" is always
     * punch_card rather than chosen by afterWork.
     */
    public PunchOperationPanel disablePunch() {
        updateFaceIcon();
        punchLayout.setBackgroundResource(R.drawable.wifi_punch_enabled_icon);
        switchText.setBackgroundResource(R.drawable.wifi_punch_card_switch_icon_gray);
        punchLayout.setClickable(false);
        switchText.setClickable(false);
        punchLayout.setEnabled(false);
        switchText.setEnabled(false);
        progressIcon.setVisibility(GONE);
        flagText.setVisibility(GONE);
        if (punchedToday) {
            punchCardText.setText(getResources().getString(R.string.today_have_punched));
        } else {
            punchCardText.setText(getResources().getString(R.string.punch_card));
        }
        return this;
    }

    /**
     * Returns unchanged once punchedToday is set. Otherwise it enables the button and switch in
     * yellow, and shows the flag in light red only when showFlag is false. refreshState then picks
     * the label and spinner.
     */
    public void enableYellowPunch() {
        if (punchedToday) {
            return;
        }
        updateFaceIcon();
        punchLayout.setBackgroundResource(R.drawable.wifi_punch_icon_yellow);
        switchText.setBackgroundResource(R.drawable.wifi_punch_card_switch_icon_yellow);
        punchLayout.setClickable(true);
        switchText.setClickable(true);
        punchLayout.setEnabled(true);
        switchText.setEnabled(true);
        flagText.setVisibility(GONE);
        if (!showFlag) {
            flagText.setVisibility(VISIBLE);
            flagText.setTextColor(Color.parseColor("#fe8b83"));
        }
        refreshState();
    }

    /**
     * Same as enableYellowPunch, with the blue drawables and the elnorenBlue flag color.
     */
    public void enableBluePunch() {
        if (punchedToday) {
            return;
        }
        updateFaceIcon();
        punchLayout.setBackgroundResource(R.drawable.wifi_punch_icon);
        switchText.setBackgroundResource(R.drawable.wifi_punch_card_switch_icon_blue);
        punchLayout.setClickable(true);
        switchText.setClickable(true);
        punchLayout.setEnabled(true);
        switchText.setEnabled(true);
        flagText.setVisibility(GONE);
        if (!showFlag) {
            flagText.setVisibility(VISIBLE);
            flagText.setTextColor(getResources().getColor(R.color.elnorenBlue));
        }
        refreshState();
    }

    public LinearLayout getPunchLayout() {
        return punchLayout;
    }

    /**
     * If already punched today, this goes to resetButtons. If auto-punching, it shows the
     * auto_punching label, shrinks it to 14 or 13 when WifiUtils asks for medium or small text
     * (otherwise keeping the size), and starts the spinner. Otherwise the size comes from
     * punchState, the label from afterWork, and the spinner stops.
     */
    public void refreshState() {
        if (!punchedToday) {
            if (WifiUtils.autoPunching) {
                punchCardText.setText(getResources().getString(R.string.auto_punching));
                if (WifiUtils.useMediumPunchText(getContext())) {
                    punchCardText.setTextSize(14);
                } else if (WifiUtils.useSmallPunchText(getContext())) {
                    punchCardText.setTextSize(13);
                }
                startRotate();
            } else {
                punchCardText.setTextSize(punchState == 1 ? 15 : 17);
                punchCardText.setText(afterWork ? getResources().getString(R.string.punch_card) : getResources().getString(R.string.punch_after_work));
                stopRotate();
            }
        } else {
            resetButtons();
        }
    }

    public void setPunchClick(boolean enable) {
        punchLayout.setClickable(enable);
    }

    public void setSwitchPunchCardVisible(int visibility) {
        switchText.setVisibility(visibility);
    }

    public void updateFaceIcon() {
        faceIcon.setVisibility(punchState == 1 ? VISIBLE : GONE);
    }

    public void updateTexts() {
        punchCardText.setText(afterWork ? getResources().getString(R.string.punch_card) : getResources().getString(R.string.punch_after_work));
        switchText.setText(afterWork ? getResources().getString(R.string.switch_punch_after_work) : getResources().getString(R.string.switch_punch_card));
        duty = afterWork ? 1 : 2;
    }

    public int getDuty() {
        return duty;
    }

    /**
     * A daemon Timer runs tickTask at once and then every 1000 ms. A TimerTask can be scheduled
     * only once, and stopTimers sets tickTask to null, so this works only once per panel.
     */
    public void startTimer() {
        timer = new Timer(true);
        timer.schedule(tickTask, 0L, 1000L);
    }

    public void stopTimers() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (tickTask != null) {
            tickTask.cancel();
            tickTask = null;
        }
        // Drops time messages already posted so none reach the views after shutdown.
        timeHandler.removeCallbacksAndMessages(null);
        stopRotate();
    }

    /**
     * Gray, unclickable state used at startup and once the user has punched today. The label reads
     * today_have_punched, or, if not yet punched, the label chosen by afterWork.
     */
    public void resetButtons() {
        updateFaceIcon();
        punchLayout.setBackgroundResource(R.drawable.wifi_punch_enabled_icon);
        switchText.setBackgroundResource(R.drawable.wifi_punch_card_switch_icon_gray);
        punchLayout.setClickable(false);
        punchLayout.setEnabled(false);
        switchText.setClickable(false);
        switchText.setEnabled(false);
        progressIcon.setVisibility(GONE);
        flagText.setVisibility(GONE);
        if (punchedToday) {
            punchCardText.setText(getResources().getString(R.string.today_have_punched));
        } else {
            punchCardText.setText(getResources().getString(afterWork ? R.string.punch_card : R.string.punch_after_work));
        }
    }

    /**
     * Inflates the panel, binds the children, creates the handler and starts in the reset state.
     * Only switchText gets a click listener here; punchLayout is exposed through getPunchLayout.
     */
    private void initViews() {
        inflate(getContext(), R.layout.view_punch_operation_panel, this);

        punchLayout = findViewById(R.id.punchLayout);
        punchCardText = findViewById(R.id.punchCardTv);
        flagText = findViewById(R.id.mobilePunchFlagTv);
        progressIcon = findViewById(R.id.autoPunchingProgressBar);
        faceIcon = findViewById(R.id.facePunchIv);
        timerText = findViewById(R.id.timerTv);
        switchText = findViewById(R.id.switchPunchCardTv);

        timeHandler = new TimeHandler(this);

        switchText.setOnClickListener(this);

        resetButtons();
    }

    private void startRotate() {
        progressIcon.setVisibility(VISIBLE);
        // Cancels any earlier animator so two rotations never run together. The new one turns the
        // icon a full circle every 500 ms, linearly and without end.
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
        rotateAnimator = ObjectAnimator.ofFloat(progressIcon, "rotation", 0f, 360f).setDuration(500);
        rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.start();
    }

    private void stopRotate() {
        if (rotateAnimator != null) {
            if (rotateAnimator.isRunning())
                rotateAnimator.cancel();
        }
        rotateAnimator = null;
        // Resetting the count here makes each new auto-punch run count from zero.
        tickCount = 0;
        progressIcon.setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v == switchText) {
            // 切换上下班
            afterWork = !afterWork;
            // Relabels both texts and sets duty from the new afterWork value.
            updateTexts();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    public static class TimeHandler extends Handler {

        public final WeakReference<PunchOperationPanel> panelRef;

        public TimeHandler(PunchOperationPanel panel) {
            panelRef = new WeakReference<>(panel);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PunchOperationPanel panel = panelRef.get();

            // The handler holds the panel only weakly, so a message that arrives after the panel
            // is collected is dropped.
            if (panel == null) {
                return;
            }

            panel.timerText.setText((String) msg.obj);
            // Stop the auto-punch state after enough ticks while the spinner is showing
            if (panel.tickCount >= TICK_LIMIT && WifiUtils.autoPunching) {
                if (panel.progressIcon.getVisibility() == VISIBLE) {
                    panel.tickCount = 0;
                    // Clearing the shared flag makes refreshState take its non-auto branch, which
                    // stops the spinner.
                    WifiUtils.autoPunching = false;
                    panel.refreshState();
                }
            }
        }
    }
}
