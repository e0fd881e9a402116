package common.app.main.tools.upgrade;

import android.content.Context;

import com.elnoren.document.Global;

import java.util.ArrayList;
import java.util.List;

import app.common.mobile.setting.upgrade.UpgradeChecker;

/**
 * Checks the server for a newer app version for the version page. The latest version name is
 * kept in {@link Global#verName}; listeners hear when a check starts and ends, unless the check
 * was cancelled in between.
 */
public class VersionChecker {

    public interface CheckListener {
        void onCheckStart();

        void onCheckFinish(boolean success, String msg);
    }

    private final UpgradeChecker upgradeChecker;
    private final List<CheckListener> listeners = new ArrayList<>();
    private boolean cancelled;
    private boolean haveNew;
    private String latestVersionName;

    public VersionChecker(Context context) {
        upgradeChecker = new UpgradeChecker(context);
        upgradeChecker.setListener(new UpgradeChecker.UpgradeListener() {
            @Override
            public void onError() {
                finish(false, null);
            }

            @Override
            public void onCheckResult(boolean haveNew, String newVersionName) {
                VersionChecker.this.haveNew = haveNew;
                latestVersionName = newVersionName;
                refreshVersionInfo();
                finish(true, newVersionName);
            }
        });
    }

    public void addCheckListener(CheckListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public String getVersionName() {
        return upgradeChecker.getVersionName();
    }

    /**
     * Stores the last answer in Global.verName: the newer version, else the installed one.
     */
    public void refreshVersionInfo() {
        if (haveNew && latestVersionName != null && latestVersionName.length() > 0) {
            Global.verName = latestVersionName;
        } else if (latestVersionName != null) {
            Global.verName = getVersionName();
        }
    }

    public boolean hasNewVersion() {
        return haveNew;
    }

    /**
     * A cancelled check still runs, but its answer is not told to the listeners.
     */
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public void check() {
        cancelled = false;
        for (CheckListener listener : new ArrayList<>(listeners)) {
            listener.onCheckStart();
        }
        upgradeChecker.checkUpgrade();
    }

    private void finish(boolean success, String msg) {
        if (cancelled) {
            return;
        }
        for (CheckListener listener : new ArrayList<>(listeners)) {
            listener.onCheckFinish(success, msg);
        }
    }
}
