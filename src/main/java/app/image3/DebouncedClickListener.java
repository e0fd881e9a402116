package app.image3;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.Calendar;

/**
 * 解决抖动点击
 */
@NBSInstrumented
public abstract class DebouncedClickListener implements View.OnClickListener {

    /**
     * 点击时间间隔
     */
    public static final int clickIntervalMs = 1 * 1000;
    public long lastClickTime = 0l;

    /**
     * Calls that arrive within clickIntervalMs of the last accepted click are dropped. Only
     * accepted clicks update lastClickTime.
     */
    @Override
    public void onClick(View v) {
        // The enter and exit hooks bracket the whole body, and the exit hook runs whether or not
        // the click is dropped.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        Calendar _calendar = Calendar.getInstance();
        final long _now = _calendar.getTimeInMillis();
        // The comparison is strict, so a second click exactly 1000 ms later is still ignored.
        if (_now - lastClickTime > clickIntervalMs) {
            lastClickTime = _now;

            onSingleClick(v);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public abstract void onSingleClick(View v);
}
