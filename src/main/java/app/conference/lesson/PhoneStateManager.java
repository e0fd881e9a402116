/*
 * Passes telephony call-state changes on to any number of registered callbacks through one shared
 * instance. The constructor registers a PhoneStateListener with the system telephony service for
 * call-state events. Each event then goes to every callback in listeners, in the order they were
 * registered. addListener skips duplicates and removeListener skips callbacks that are not
 * registered; finalize unregisters the telephony listener.
 */
package app.conference.lesson;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PhoneStateManager {
    public static final String TAG = "PhoneStateManager";
    public static PhoneStateManager instance = null;
    /**
     * A copy-on-write list lets callbacks be added or removed, even from inside a callback, while
     * onCallStateChanged walks a snapshot without a ConcurrentModificationException.
     */
    public List<CallStateCallback> listeners = null;
    public TelephonyManager telephonyManager;

    public PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            super.onCallStateChanged(state, phoneNumber);

            for (CallStateCallback listener : listeners) {
                listener.onCallStateChanged2(state, phoneNumber);
            }
        }
    };

    public PhoneStateManager(Context context) {
        // Only the application context is used for the service lookup; the passed context itself
        // is not stored.
        context = context.getApplicationContext();
        try {
            // A failure to get the service or to register is caught and printed, so construction
            // still finishes and listeners is still created.
            telephonyManager = (TelephonyManager)
                    context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        listeners = new CopyOnWriteArrayList<CallStateCallback>();
    }

    /**
     * Uses double-checked creation under the class lock; the first caller's context decides the
     * telephony registration.
     */
    public static PhoneStateManager getInstance(Context context) {
        if (instance == null) {
            synchronized (PhoneStateManager.class) {
                if (instance == null) {
                    instance = new PhoneStateManager(context);
                }
            }
        }
        return instance;
    }

    public void addListener(CallStateCallback listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(CallStateCallback listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public interface CallStateCallback {
        void onCallStateChanged2(int state, String phoneNumber);
    }

    @Override
    public void finalize() throws Throwable {

        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }

        super.finalize();
    }
}
