package reader.pages;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import reader.common.ListUtil;

import h.a.c0;
import h.a.c1.b_2;
import h.a.g0;
import h.a.s0.a_2;
import h.a.z;

/**
 * Runs compute off the main thread and publishes a loading, result or error PageResult through one
 * LiveData that is shared across loads.
 */
public abstract class AsyncLoader2<Params, Result> {

    private Params params;

    private final a_2 disposables = new a_2();

    private final MediatorLiveData<PageResult<Result>> liveData = new MediatorLiveData<>();

    /**
     * compute reads the params field when the stream is subscribed, so each load must set params
     * before subscribing.
     */
    private final z<PageResult<Result>> source = z.a((c0<PageResult<Result>>)
            (emitter) -> {
        emitter.onNext(compute(params));
        emitter.onComplete();
    }).c(b_2.a())

            .a(h.a.q0.d.a_2.a());


    public void onPrepare(Params param) {
        setResult(PageResult.loading(null));
    }

    @MainThread
    public void setResult(PageResult<Result> result) {
        // Equal results are skipped, so observers are not notified twice for the same state.
        if (!ListUtil.isEqual(liveData.getValue(),result)) {
            liveData.setValue(result);
        }
    }

    /**
     * Calling this again starts another run without cancelling earlier ones. The latest result to
     * arrive is the one that wins.
     */
    public final LiveData<PageResult<Result>> load(Params param) {
        this.params = param;

        onPrepare(param);

        disposables.b(source.b(new g0<PageResult<Result>>() {
            @Override
            public void onSubscribe(h.a.s0.b_2 d) {

            }

            @Override
            public void onNext(PageResult<Result> result) {
                setResult(result);
            }

            @Override
            public void onError(Throwable e) {
                // Errors are published as an error PageResult carrying the exception message, and
                // onFinished runs for both error and completion.
                setResult(PageResult.error(e.getMessage(), null));
                onFinished();
            }

            @Override
            public void onComplete() {
                onFinished();
            }

        }).F());

        return liveData;
    }

    public void onFinished() {

    }

    /**
     * Disposes every subscription started by load. Results that have not yet arrived are never
     * delivered.
     */
    public void cancel() {
        disposables.a();
    }


    @NonNull
    @WorkerThread
    public abstract PageResult<Result> compute(Params params);

}
