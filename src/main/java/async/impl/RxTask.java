/*
 * Runs a Work once on RxJava's io scheduler and turns its single emission or error into a CallData
 * posted to a LiveData. The Observable is built in the constructor but does nothing until execute
 * subscribes; the shared AtomicInteger lets either the subscriber or cancel claim the task with
 * compareAndSet, and cancel disposes the subscription.
 */
package async.impl;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import com.elnoren.library.async2.CallData;

import async.Task;
import async.Work;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.atomic.AtomicInteger;

public class RxTask<T> implements Task<T> {

    public Disposable disposable;

    public Work<T> work;

    public AtomicInteger state = new AtomicInteger();

    public Observable<CallData<T>> stream;

    public RxTask(Work<T> work) {
        this.work = work;
        // The emitter never calls onComplete; the subscriber disposes itself after the first item
        // or error instead.
        stream = Observable.<CallData<T>>create(mirrorKey -> {
            if (state.get() != STATE_IDLE) {
                return;
            }
            try {
                mirrorKey.onNext(CallData.buildSuccess(work.doInBackground()));
            } catch (Throwable throwable) {
                // onError on a disposed emitter would go to RxJavaPlugins' global error handler,
                // so after cancel the failure is only printed.
                if (!mirrorKey.isDisposed()) {
                    mirrorKey.onError(throwable);
                } else {
                    throwable.printStackTrace();
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public boolean cancel() {
        if (state.get() == STATE_IDLE) {
            if (state.compareAndSet(STATE_IDLE, STATE_CANCELED)) {
                dispose();
                return true;
            }
        }
        return false;
    }

    @Override
    public LiveData<CallData<T>> execute() {
        MutableLiveData<CallData<T>> findLiveData = new
                MutableLiveData<>();
        disposable = stream.subscribe(data -> {
            if (state.compareAndSet(STATE_IDLE, STATE_DONE)) {
                findLiveData.postValue(data);
            }
            // Dispose runs even when the compareAndSet lost to cancel, so the subscription is
            // released in both cases.
            dispose();
        }, throwable -> {
            if (state.compareAndSet(STATE_IDLE, STATE_DONE)) {
                findLiveData.postValue(CallData.buildError(throwable));
            }
            dispose();
        });
        return findLiveData;
    }

    @Override
    public boolean isDone() {
        return state.get() == STATE_DONE;
    }

    @Override
    public boolean isCanceled() {
        return state.get() == STATE_CANCELED;
    }

    /**
     * 解除订阅
     */
    private void dispose() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // Cleared so later calls find no subscription to release.
        disposable = null;
    }
}
