package app.common.reader.core.util;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.base.lifecycle.AppLifecycleManager;

/**
 * Watches the screen going on (true) and off (false) between start and stop, so the reader can
 * set its window brightness again when the screen comes back.
 */
public class ScreenHelper {

    private final MutableLiveData<Boolean> changed = new MutableLiveData<>();
    private Context context;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                changed.setValue(Boolean.TRUE);
            } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                changed.setValue(Boolean.FALSE);
            }
        }
    };

    public LiveData<Boolean> getChanged() {
        return changed;
    }

    public void start() {
        if (context != null) {
            return;
        }
        context = AppLifecycleManager.getInstance().getContext();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(receiver, filter);
    }

    public void stop() {
        if (context == null) {
            return;
        }
        context.unregisterReceiver(receiver);
        context = null;
    }
}
