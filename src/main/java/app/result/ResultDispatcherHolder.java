/*
 * Process-wide holder for the ResultDispatcher that callers register. getDispatcher returns null
 * until setDispatcher has been called.
 */
package app.result;

import android.support.annotation.NonNull;

public class ResultDispatcherHolder {
    public static ResultDispatcherHolder instance;

    public ResultDispatcher dispatcher;

    /**
     * Created lazily. The class lock is taken only while instance is still null, so later calls
     * skip synchronization.
     */
    public static ResultDispatcherHolder getInstance() {
        if (instance == null) {
            synchronized (ResultDispatcherHolder.class) {
                if (instance == null) {
                    instance = new ResultDispatcherHolder();
                }
            }
        }
        return instance;
    }

    public ResultDispatcher getDispatcher() {
        return dispatcher;
    }

    public void setDispatcher(@NonNull ResultDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }
}
