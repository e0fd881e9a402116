/*
 * Runs a subclass's compute step on the RxJava computation scheduler and publishes each PageResult
 * through one MediatorLiveData, which every load call returns. load stores the params, lets
 * onPrepare post a loading result, then subscribes to the shared Observable. Its callbacks are
 * moved to the Android main thread, where setResult posts the value or an error result and
 * onFinished runs. cancel disposes the shared CompositeDisposable that holds every subscription.
 */
package reader.pages;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import reader.common.ListUtil;

import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.Observable;

public abstract class AsyncLoader2<Params, Result> {

    private Params params;

    private final CompositeDisposable disposables = new CompositeDisposable();

    private final MediatorLiveData<PageResult<Result>> liveData = new MediatorLiveData<>();

    /**
     * Cold source: each subscription calls compute with whatever params holds when the computation
     * thread runs it, emits that one result and completes.
     */
    private final Observable<PageResult<Result>> source = Observable.create((ObservableOnSubscribe<PageResult<Result>>)
            (emitter) -> {
        emitter.onNext(compute(params));
        emitter.onComplete();
    }).subscribeOn(Schedulers.computation())

            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());


    public void onPrepare(Params param) {
        setResult(PageResult.loading(null));
    }

    @MainThread
    public void setResult(PageResult<Result> result) {
        // The value is posted only when ListUtil.isEqual reports it differs from the current one,
        // so observers are not notified again for an equal result.
        if (!ListUtil.isEqual(liveData.getValue(),result)) {
            liveData.setValue(result);
        }
    }

    /**
     * Call on the main thread, because onPrepare reaches LiveData.setValue synchronously before
     * any scheduling happens.
     */
    public final LiveData<PageResult<Result>> load(Params param) {
        this.params = param;

        onPrepare(param);

        // All handling happens in doOnEach; the trailing subscribe supplies an error consumer so
        // RxJava does not treat a failure as unhandled.
        disposables.add(source.doOnEach(new Observer<PageResult<Result>>() {
            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {

            }

            @Override
            public void onNext(PageResult<Result> result) {
                setResult(result);
            }

            @Override
            public void onError(Throwable e) {
                setResult(PageResult.error(e.getMessage(), null));
                onFinished();
            }

            @Override
            public void onComplete() {
                onFinished();
            }

        }).subscribe(result -> { }, error -> { }));

        return liveData;
    }

    public void onFinished() {

    }

    /**
     * A disposed CompositeDisposable also disposes anything added later, so loads started after
     * cancel end without delivering results.
     */
    public void cancel() {
        disposables.dispose();
    }


    @NonNull
    @WorkerThread
    public abstract PageResult<Result> compute(Params params);

}
