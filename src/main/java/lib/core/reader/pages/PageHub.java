package lib.core.reader.pages;

import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import reader.pages.AsyncLoader2;
import reader.pages.PageResult;

/**
 * Runs the epub engine's jobs off the main thread, one loader each, and counts the jobs under
 * way; the listener hears when a job starts (EVENT_START) and ends (EVENT_FINISH), with the
 * number still running.
 */
public abstract class PageHub {

    public static final int EVENT_START = 0;
    public static final int EVENT_FINISH = 1;

    public interface PageEventListener {
        void onEvent(int event, int index);
    }

    /** the work of one job */
    public interface Job<P, R> {
        PageResult<R> compute(P param);
    }

    private final List<AsyncLoader2<?, ?>> loaders = new ArrayList<>();
    private PageEventListener listener;
    private int pending;

    public void setListener(PageEventListener listener) {
        this.listener = listener;
    }

    public int pendingCount() {
        return pending;
    }

    protected <P, R> LiveData<PageResult<R>> run(P param, final Job<P, R> job) {
        final AsyncLoader2<P, R> loader = new AsyncLoader2<P, R>() {
            @NonNull
            @Override
            public PageResult<R> compute(P p) {
                return job.compute(p);
            }

            @Override
            public void onFinished() {
                loaders.remove(this);
                pending = Math.max(0, pending - 1);
                if (listener != null) {
                    listener.onEvent(EVENT_FINISH, pending);
                }
            }
        };
        loaders.add(loader);
        pending++;
        if (listener != null) {
            listener.onEvent(EVENT_START, pending);
        }
        return loader.load(param);
    }

    /**
     * Drops the jobs under way; their results are never delivered.
     */
    public void clear() {
        for (AsyncLoader2<?, ?> loader : new ArrayList<>(loaders)) {
            loader.cancel();
        }
        loaders.clear();
        pending = 0;
        if (listener != null) {
            listener.onEvent(EVENT_FINISH, pending);
        }
    }
}
