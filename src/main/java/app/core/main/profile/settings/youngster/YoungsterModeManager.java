/*
 * Measures how long the app is used in the foreground while youngster mode is on for a non-guest
 * account, and flags when the stored limit is used up. Activity resume and pause start and stop
 * timing. Checks and preference reads run on a shared executor, while a main-thread Handler
 * schedules a tick every ten seconds. Each tick adds the uptime elapsed since the last tick to a
 * cached UsageState, which is saved as JSON so usage carries over between launches. Once usage
 * reaches the limit, status becomes 2 and the limit message is posted.
 */
package app.core.main.profile.settings.youngster;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import app.base.lifecycle.ActivityCallbackAdapter;
import app.base.lifecycle.AppLifecycleManager;
import app.datalist.ThreadPools;
import app.imaging.GsonProvider;
import app.swipeback.AppContext;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.image3.PreferenceUtils;
import app.core.main.profile.settings.SettingsPrefs;

import java.util.concurrent.Executor;

@NBSInstrumented
public class YoungsterModeManager {

    public UsageState state;
    public long limitMs;
    public static final int TICK_DELAY_MS = 1000 * 10;
    public static String currentTimeKey = "youngster_mode_cur_time";
    public static final int MSG_TICK = 1;
    public static final int MSG_LIMIT_REACHED = 2;
    public Executor executor;
    /**
     * Bound to the main looper, so both messages are handled on the main thread, and onTick hands
     * its work back to the executor.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TICK:
                    onTick();
                    break;
                case MSG_LIMIT_REACHED:
                    onLimitReached();
                    break;

            }
        }
    };

    public static YoungsterModeManager instance;

    public static YoungsterModeManager getInstance() {
        if (instance == null) {
            instance = new YoungsterModeManager();
        }
        return instance;
    }

    public YoungsterModeManager() {
        executor = ThreadPools.getExecutor();
        AppLifecycleManager.getInstance().addActivityListener(new ActivityCallbackAdapter() {
            @Override
            public void onActivityResumed(Activity activity) {
                startTiming();
            }

            @Override
            public void onActivityPaused(Activity activity) {
                pauseTiming();
            }
        });
    }

    public boolean isYoungsterModeEnabled() {
        int enabled = SettingsPrefs.getIntSetting(AppContext.getContext(), SettingsPrefs.youngsterModeStateKey);
        return enabled == 1;
    }

    /**
     * Clearing the saved and cached state starts a fresh budget.
     */
    public void restartTiming() {
        clearState();
        startTiming();
    }

    public void startTiming() {
        // Dropping any pending tick first keeps repeated resumes from running two tick chains at
        // once.
        handler.removeMessages(MSG_TICK);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!isYoungsterModeEnabled() || AccountManager.getInstance().isGuest()) {
                    return;
                }
                UsageState state = getState();
                // Status 2 means the limit was already reached earlier, so the limit message is
                // sent without any more counting.
                if (state.status == 2) {
                    handler.sendEmptyMessage(MSG_LIMIT_REACHED);
                } else {
                    // The limit is read again on each start, so a new limit takes effect from the
                    // next resume.
                    limitMs = readLimitFromPrefs();
                    // Resetting the previous tick to now keeps time spent paused or in the
                    // background out of the count.
                    state.lastTickMs = SystemClock.uptimeMillis();
                    writeState(state);
                    handler.sendEmptyMessageDelayed(MSG_TICK, TICK_DELAY_MS);
                }
            }
        });
    }

    private UsageState getState() {
        if (state == null) {
            state = loadStateFromPrefs();
        }
        return state;
    }

    public void pauseTiming() {
        handler.removeMessages(MSG_TICK);
        // With the mode off, the saved usage is dropped, so turning the mode on again starts from
        // zero.
        if(!isYoungsterModeEnabled()){
            clearState();
        }
    }

    public void onTick() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // State is null after clearState, for example once the mode was turned off, and
                // the chain of ticks ends here.
                if (state == null) {
                    return;
                }
                long now = SystemClock.uptimeMillis();
                // Without a recorded previous tick, count one minute
                if (state.lastTickMs == 0) {
                    state.lastTickMs = now - 60000;
                }
                // For example, a previous tick at 10,000 ms and now at 20,000 ms add 10,000 ms to
                // usedMs.
                long delta = now - state.lastTickMs;
                state.lastTickMs = now;
                state.usedMs += delta;
                // With a 90-minute limit, limitMs is 90 * 60 * 1000 = 5,400,000, so the status
                // flips on the first tick that brings usedMs to that value or past it.
                if (state.usedMs < limitMs) {
                    writeState(state);
                    handler.sendEmptyMessageDelayed(MSG_TICK, TICK_DELAY_MS);
                } else {
                    state.status = 2;
                    writeState(state);
                    handler.sendEmptyMessage(MSG_LIMIT_REACHED);
                }
            }
        });

    }

    public void onLimitReached() {

    }

    private UsageState loadStateFromPrefs() {
        String str = PreferenceUtils.getString(AppContext.getContext(), currentTimeKey, null);
        if (TextUtils.isEmpty(str)) {
            return new UsageState();
        }
        return GsonProvider.getGson().fromJson(str, UsageState.class);
    }

    public int readLimitFromPrefs() {
        int limitMinutes = SettingsPrefs.getIntSetting(AppContext.getContext(), SettingsPrefs.youngsterModeSetTimeKey,90);
        return limitMinutes * 60 * 1000;
    }

    private void writeState(UsageState item) {
        if (item == null) {
            PreferenceUtils.remove(AppContext.getContext(), currentTimeKey);
        } else {
            String str = GsonProvider.getGson().toJson(item);
            PreferenceUtils.putString(AppContext.getContext(), currentTimeKey, str);
        }
    }

    public void clearState() {
        state = null;
        writeState(null);
    }

    /**
     * Serialized by Gson; status 2 means the limit was reached, and new instances start with every
     * field at 0.
     */
    public static class UsageState {
        public long lastTickMs;
        public long usedMs;
        public int status;

        public UsageState() {
            lastTickMs = 0;
            usedMs = 0;
            status = 0;
        }
    }
}
