package app.base.lifecycle;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.google.inject.Key;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.util.RoboContext;

/**
 * Base of the app's screens: a status bar coloured by getBaseStatusBarColor (with the eye
 * protection of AppLifecycleManager), a handler that does not hold the screen, and messages
 * between screens (MessageBus): a screen sends to the one that opened it with
 * ((MessageBus) previousActivity()).sendMessage(what, data).
 */
public class BaseActivity extends AppCompatActivity implements MessageBus, RoboContext {

    /**
     * The injector's per-screen objects: the RoboGuice fragments (RoboFragment) that screens host inject from it.
     */
    public final HashMap<Key<?>, Object> scopedObjects = new HashMap<>();

    @Override
    public Map<Key<?>, Object> getScopedObjectMap() {
        return scopedObjects;
    }

    public WeakHandler weakHandler;
    public final List<MessageReceiver> messageReceivers = new ArrayList<>();
    public boolean running;

    /**
     * Hands the messages to the activity only while it is alive.
     */
    public static class WeakHandler extends Handler {
        private final WeakReference<BaseActivity> activityRef;

        public WeakHandler(BaseActivity activity) {
            super(Looper.getMainLooper());
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                activity.handleMessage(msg);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        running = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        running = false;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (weakHandler != null) {
            weakHandler.removeCallbacksAndMessages(null);
        }
        messageReceivers.clear();
        super.onDestroy();
    }

    /**
     * A handler on the main thread whose messages come to handleMessage while this screen lives.
     */
    public Handler getWeakHandler() {
        if (weakHandler == null) {
            weakHandler = new WeakHandler(this);
        }
        return weakHandler;
    }

    public void handleMessage(Message msg) {
    }

    /**
     * True between onResume and onPause.
     */
    public boolean isRunning() {
        return running;
    }

    /**
     * The status bar colour of this screen; subclasses return their own.
     */
    public int getBaseStatusBarColor() {
        return Color.WHITE;
    }

    /**
     * Colours the status bar with getBaseStatusBarColor, darkened by the eye-protection level
     * when that is on.
     */
    public void setStatusBarColor() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        int color = getBaseStatusBarColor();
        AppLifecycleManager manager = AppLifecycleManager.getInstance();
        if (manager.isProtectionActive()) {
            int alpha = Color.alpha(manager.getProtectionLevel());
            color = Color.rgb(Color.red(color) * (255 - alpha) / 255,
                    Color.green(color) * (255 - alpha) / 255,
                    Color.blue(color) * (255 - alpha) / 255);
        }
        getWindow().setStatusBarColor(color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility();
            // Dark icons on a light bar, light icons on a dark one.
            if (isLightColor(color)) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(flags);
        }
    }

    private static boolean isLightColor(int color) {
        if (Color.alpha(color) < 128) {
            return true;
        }
        double luminance = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        return luminance > 186;
    }

    /**
     * The title of this screen as shown to the user.
     */
    public String getTitleText() {
        CharSequence title = getTitle();
        return title == null ? null : title.toString();
    }

    /**
     * Called when the swipe-back gesture touches the screen edge.
     */
    public void onEdgeTouch() {
    }

    /**
     * Called before the screen is closed by the swipe-back gesture.
     */
    public void onSwipeToCloseBefore() {
    }

    /**
     * Closes the screen the way a swipe back does.
     */
    public void swipeToClose() {
        onEdgeTouch();
        onSwipeToCloseBefore();
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    public Activity previousActivity() {
        return AppLifecycleManager.getInstance().getPreviousActivity(this);
    }

    /**
     * Delivers the message on the main thread: first to onReceiveMessage, then, unless that
     * handled it, to the added receivers.
     */
    @Override
    public void sendMessage(final int what, final Bundle data) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            getWeakHandler().post(new Runnable() {
                @Override
                public void run() {
                    sendMessage(what, data);
                }
            });
            return;
        }
        if (onReceiveMessage(what, data)) {
            return;
        }
        for (MessageReceiver receiver : new ArrayList<>(messageReceivers)) {
            receiver.onMessage(this, what, data);
        }
    }

    /**
     * A message from another screen; true when it is handled here.
     */
    public boolean onReceiveMessage(int what, Bundle data) {
        return false;
    }

    @Override
    public void addMessageReceiver(MessageReceiver receiver) {
        if (receiver != null && !messageReceivers.contains(receiver)) {
            messageReceivers.add(receiver);
        }
    }

    @Override
    public void removeMessageReceiver(MessageReceiver receiver) {
        messageReceivers.remove(receiver);
    }
}
