/*
 * Keeps the user's privacy-policy state in one SharedPreferences file: whether the policy was
 * accepted, whether the user chose to continue as a tourist, and the last policy version seen.
 * addListener and addCallback fill two static observer lists, one of PolicyCallback and one of
 * PrivacyPolicyListener, and the matching notify methods fire them. When a LifecycleOwner is given
 * at registration, its ON_DESTROY removes that entry. After login, isPolicyUpdated compares the
 * stored version with the account's version, and check uses that result to show
 * PrivacyUpdateDialog on the current activity.
 */
package com.elnoren.mobile.activity;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import app.base.lifecycle.AppLifecycleManager;
import app.clipboard.PrefsHelper;
import app.privacy.ui.PrivacyUpdateDialog;
import app.base2.util.StringUtils2;
import app.util.TaskRunner;
import app.startup.PolicyCallback;
import app.startup.PrivacyPolicyListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PrivacyPolicyHelper {
    /**
     * Name of the preferences file; the three keys below are the only entries this class reads or
     * writes in it.
     */
    public static final String PREFS_NAME = "study_privacy_policy";
    public static final String KEY_PRIVACY_VERSION = "privacy_version";
    public static final String KEY_ACCEPTED = "accepted";
    public static final String KEY_TOURIST = "tourist";

    /**
     * Static, unsynchronized lists. An entry stays until it is removed explicitly or by its
     * owner's ON_DESTROY observer, so registering with a null owner needs a later removeListener
     * or removeCallback.
     */
    public static List<PolicyCallback> listeners = new ArrayList<>();
    public static List<PrivacyPolicyListener> callbacks = new ArrayList<>();

    /**
     * Appends even if the same listener is already present, so a duplicate is notified twice; each
     * remove call takes out one occurrence.
     */
    public static void addListener(LifecycleOwner owner, PolicyCallback listener) {
        listeners.add(listener);
        if (owner != null) {
            owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        listeners.remove(listener);
                    }
                }
            });
        }
    }

    public static void removeListener(PolicyCallback listener) {
        listeners.remove(listener);
    }

    public static void addCallback(LifecycleOwner owner, PrivacyPolicyListener callback) {
        callbacks.add(callback);
        if (owner != null) {
            owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        callbacks.remove(callback);
                    }
                }
            });
        }
    }

    public static void removeCallback(PrivacyPolicyListener callback) {
        callbacks.remove(callback);
    }

    /**
     * Returns the live list, not a copy, so callers see and can change the registered entries
     * directly.
     */
    public static List getListeners() {
        return listeners;
    }

    public static List getCallbacks() {
        return callbacks;
    }

    /**
     * False until acceptPolicy has been called, including on a fresh install where the file has no
     * entry.
     */
    public static boolean isAccepted(Context context) {
        SharedPreferences preferences = PrefsHelper.getPreferences(context, PREFS_NAME);
        return preferences.getBoolean(KEY_ACCEPTED, false);
    }

    /**
     * Same answer as isAccepted: true once the user has agreed to the policy.
     */
    public static boolean hasAgreed(Context context) {
        return isAccepted(context);
    }

    public static boolean isTourist(Context context) {
        SharedPreferences preferences = PrefsHelper.getPreferences(context, PREFS_NAME);
        return preferences.getBoolean(KEY_TOURIST, false);
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk asynchronously, so an
     * isAccepted call right after already sees true.
     */
    public static void acceptPolicy(Context context) {
        SharedPreferences preferences = PrefsHelper.getPreferences(context, PREFS_NAME);
        preferences.edit().putBoolean(KEY_ACCEPTED, true).apply();
    }

    public static void revokePolicy(Context context) {
        SharedPreferences preferences = PrefsHelper.getPreferences(context, PREFS_NAME);
        preferences.edit().putBoolean(KEY_ACCEPTED, false).apply();
    }

    /**
     * Runs inside TaskRunner.runQuietly. It copies the account's policy version into the
     * preferences only when a user is logged in and that version is non-empty; otherwise the
     * stored version is left unchanged.
     */
    public static void savePrivacyVersion(Context context) {
        TaskRunner.runQuietly(() -> {
            if (!AccountManager.getInstance().isLoggedOut()) {
                Context ctx = context.getApplicationContext();
                Account account = AccountManager.getInstance().getAccount();
                if (StringUtils2.isNotEmpty(account.getPrivacyPolicyVersion())) {
                    SharedPreferences preferences = PrefsHelper.getPreferences(ctx, PREFS_NAME);
                    preferences.edit().putString(KEY_PRIVACY_VERSION, account.getPrivacyPolicyVersion()).apply();
                }
            }
        });
    }

    public static void enterAsTourist(Context context) {
        SharedPreferences preferences = PrefsHelper.getPreferences(context, PREFS_NAME);
        preferences.edit().putBoolean(KEY_TOURIST, true).apply();
    }

    /**
     * Defaults to "0", which isPolicyUpdated treats as no version seen yet.
     */
    public static String getPrivacyVersion(Context context) {
        SharedPreferences preferences = PrefsHelper.getPreferences(context, PREFS_NAME);
        return preferences.getString(KEY_PRIVACY_VERSION, "0");
    }

    /**
     * Each call has its own try/catch, so a failing listener is logged and the rest are still
     * notified.
     */
    public static void notifyListenersAccepted() {
        List listeners = PrivacyPolicyHelper.getListeners();
        Iterator iterator = listeners.iterator();

        while (iterator.hasNext()) {
            PolicyCallback listener = (PolicyCallback) iterator.next();
            try {
                listener.onPolicyAccepted();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    public static void notifyListenersRejected() {
        List listeners = PrivacyPolicyHelper.getListeners();
        Iterator iterator = listeners.iterator();

        while (iterator.hasNext()) {
            PolicyCallback listener = (PolicyCallback) iterator.next();
            try {
                listener.onPolicyRejected();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }


    public static void notifyCallbacksAccepted() {
        List callbacks = PrivacyPolicyHelper.getCallbacks();
        Iterator iterator = callbacks.iterator();

        while (iterator.hasNext()) {
            PrivacyPolicyListener listener = (PrivacyPolicyListener) iterator.next();
            try {
                listener.onAgree();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    public static void notifyCallbacksRejected() {
        List callbacks = PrivacyPolicyHelper.getCallbacks();
        Iterator iterator = callbacks.iterator();

        while (iterator.hasNext()) {
            PrivacyPolicyListener listener = (PrivacyPolicyListener) iterator.next();
            try {
                listener.onDecline();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * After an automatic login: when the account carries a newer policy version than the one the
     * user has seen, the update dialog is shown over the current screen. The dialog saves the
     * version once the user answers it.
     */
    public static void check(Context context) {
        if (!isPolicyUpdated(context)) {
            return;
        }
        // Posting to the main looper keeps dialog creation on the UI thread whichever thread calls
        // check. The foreground activity is looked up when the post runs, not when check is
        // called.
        new Handler(Looper.getMainLooper()).post(() -> {
            Activity activity = AppLifecycleManager.getInstance().getCurrentActivity();
            // With no current activity, or one that is finishing, no dialog is shown.
            if (activity != null && !activity.isFinishing()) {
                new PrivacyUpdateDialog(activity).show();
            }
        });
    }

    /**
     * Returns true only when both versions parse as positive longs and the account's is larger.
     * The work runs through TaskRunner.callOrDefault with false as the default value.
     */
    public static boolean isPolicyUpdated(Context context) {
        return TaskRunner.callOrDefault(false, () -> {
            Context ctx = context.getApplicationContext();
            boolean updated = false;
            String privacyVersion = PrivacyPolicyHelper.getPrivacyVersion(ctx);
            String policyVersion = AccountManager.getInstance().getAccount().getPrivacyPolicyVersion();
            if (!TextUtils.equals(privacyVersion, policyVersion)) {
                long currentVersion = Long.parseLong(privacyVersion);
                long latestVersion = Long.parseLong(policyVersion);
                // First sighting: stored "0" and account "5" saves "5" as the seen version and
                // returns false, so the first login with a version never shows the update dialog.
                if (currentVersion == 0 && latestVersion > 0) {
                    SharedPreferences preferences = PrefsHelper.getPreferences(ctx, PREFS_NAME);
                    preferences.edit().putString(KEY_PRIVACY_VERSION, policyVersion).apply();
                    return updated;
                } else if (currentVersion > 0 && latestVersion > 0) {
                    updated = latestVersion > currentVersion;
                    return updated;
                } else {
                    return updated;
                }
            } else {
                return updated;
            }
        });
    }

}
