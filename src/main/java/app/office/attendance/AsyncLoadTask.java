package app.office.attendance;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import app.net.Resource2;
import app.reader.util.ListUtil;

import h.a.b0;
import h.a.c0;
import h.a.g0;
import h.a.q0.d.a_2;
import h.a.s0.b_2;
import h.a.z;

/**
 * Wraps a single background computation and exposes its loading, success and error states as
 * LiveData.
 */
public abstract class AsyncLoadTask<Params, Result> {
    public z observable;
    public final MediatorLiveData<Resource2<Result>> liveData;
    public Params params;

    public AsyncLoadTask() {
        liveData = new MediatorLiveData<>();
        // The observable is built once and is cold, so each execute() subscribes again and
        // recomputes using the latest params.
        observable = z.a(new c0<Resource2<Result>>() {
            @Override
            public void a(b0<Resource2<Result>> e) throws Exception {
                e.onNext(doInBackground(params));
                e.onComplete();
            }
        })
                .c(h.a.c1.b_2.a())
                .a(a_2.a());
    }

    @WorkerThread
    @NonNull
    public abstract Resource2<Result> doInBackground(Params params);

    public void showLoading(Params params) {
        dispatchResult(Resource2.loading(null));
    }

    @MainThread
    public void dispatchResult(Resource2<Result> t) {
        // Values equal to the current one are dropped, which avoids re-notifying observers with
        // the same state.
        if (!ListUtil.isEqual(liveData.getValue(), t)) {
            // setValue must be called on the main thread, which the observeOn scheduler and the
            // direct showLoading call both rely on.
            liveData.setValue(t);
        }
    }

    public final LiveData<Resource2<Result>> execute(Params params) {
        // params is a field read on the worker thread, so a second execute before the first runs
        // can change its input.
        this.params = params;
        // Loading is dispatched synchronously, so the caller must be on the main thread.
        showLoading(params);
        observable
                .subscribe(new g0<Resource2<Result>>() {
                    @Override
                    public void onSubscribe(b_2 d) {
                    }

                    @Override
                    public void onNext(Resource2<Result> r) {
                        dispatchResult(r);
                    }

                    @Override
                    public void onError(Throwable e) {
                        dispatchResult(Resource2.error(e, null));
                        onComplete2();
                    }

                    @Override
                    public void onComplete() {
                        onComplete2();
                    }
                });
        return liveData;
    }

    /**
     * Hook that runs after success or error; it does nothing unless overridden.
     */
    public void onComplete2() {

    }

}
