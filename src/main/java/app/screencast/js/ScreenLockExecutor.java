/*
 * Keeps the screen on while the page asks for it, using an Android wake lock. Each execute reads
 * forbiddenFlag and releases any lock that is still held. It then creates a new
 * SCREEN_BRIGHT_WAKE_LOCK with ON_AFTER_RELEASE and acquires it only when the flag is 1. onPause
 * releases the lock, and onResume acquires it again if the last flag was 1. The lifecycle methods
 * rely on the wakeLock and forbiddenFlag fields that execute set.
 */
package app.screencast.js;

import android.app.Activity;
import android.content.Context;
import android.os.PowerManager;

import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import app.util.TaskRunner;
import app.util.ThrowingRunnable;
import d.g.w.filepicker.bridge.BaseProtocol;

import org.json.JSONObject;

/**
 * {
 * forbiddenFlag: 1   //1：锁屏 其他：不锁屏
 * }
 */
@Protocol(name = "CLIENT_SCREEN_LOCK")
public class ScreenLockExecutor extends BaseProtocol {
    public String wakeLockTag = "ScreenLockJsExecutor";
    public PowerManager.WakeLock wakeLock;
    /**
     * Starts at 0, so onResume acquires nothing before the first execute.
     */
    public int forbiddenFlag = 0;

    public ScreenLockExecutor(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void execute(String params) {
        acquireWakeLock(params);
    }

    private void acquireWakeLock(String params) {
        try {
            JSONObject object = new JSONObject(params);
            // A missing forbiddenFlag becomes 0. A lock is still created for it but is not
            // acquired.
            forbiddenFlag = object.optInt("forbiddenFlag", 0);
            PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
            // The held lock is released before the field is replaced, so the old lock is not left
            // held.
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "studyapp:" + wakeLockTag);
            if (forbiddenFlag == 1 && (wakeLock != null)) {
                wakeLock.acquire();//锁屏
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        if (wakeLock != null) {
            // The isHeld check and the release run inside TaskRunner.runSafely.
            TaskRunner.runSafely(new ThrowingRunnable() {
                @Override
                public void run() throws Throwable {
                    if (wakeLock.isHeld()) {
                        wakeLock.release();
                    }
                }
            });
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The lock is acquired again only when the most recent request asked for it.
        if (forbiddenFlag == 1) {
            if (wakeLock != null) {
                wakeLock.acquire();
            }
        }
    }
}
