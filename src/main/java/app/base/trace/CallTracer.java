package app.base.trace;

import android.util.Log;

/**
 * Writes a line to the log each time a traced call is made, with the calling thread.
 */
public class CallTracer {

    public static final String TAG = "CallTracer";

    public static void trace(String name) {
        Log.d(TAG, name + " called on " + Thread.currentThread().getName());
    }
}
