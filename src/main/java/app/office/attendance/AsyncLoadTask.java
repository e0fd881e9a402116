/*
 * Template for one-shot loads that build a Resource2 on a background thread and publish it through
 * a MediatorLiveData. execute stores the parameters and publishes a loading state. It then
 * subscribes the observable, which calls doInBackground on the computation scheduler and passes
 * the result to dispatchResult on the main thread. A stream error becomes an error Resource2.
 * onComplete2 is an overridable hook that runs after both completion and error.
 */
package app.office.attendance;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import app.net.Resource2;
import reader.common.ListUtil;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;

public abstract class AsyncLoadTask<Params, Result> {
    /**
     * Built once and cold, so each execute subscription runs doInBackground again with whatever
     * params holds at that moment.
     */
    public Observable observable;
    public final MediatorLiveData<Resource2<Result>> liveData;
    /**
     * Read by the background subscription, so it has to be assigned before subscribing, as execute
     * does.
     */
    public Params params;

    public AsyncLoadTask() {
        liveData = new MediatorLiveData<>();
        observable = Observable.create(new ObservableOnSubscribe<Resource2<Result>>() {
            @Override
            public void subscribe(ObservableEmitter<Resource2<Result>> e) throws Exception {
                e.onNext(doInBackground(params));
                e.onComplete();
            }
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @WorkerThread
    @NonNull
    public abstract Resource2<Result> doInBackground(Params params);

    public void showLoading(Params params) {
        // The default ignores params and publishes a loading resource with null data.
        dispatchResult(Resource2.loading(null));
    }

    @MainThread
    public void dispatchResult(Resource2<Result> t) {
        // When ListUtil.isEqual reports the new resource equal to the current one, setValue is
        // skipped, so observers are not notified twice with the same state.
        if (!ListUtil.isEqual(liveData.getValue(), t)) {
            liveData.setValue(t);
        }
    }

    public final LiveData<Resource2<Result>> execute(Params params) {
        this.params = params;
        // dispatchResult uses setValue, so execute itself must be called on the main thread.
        showLoading(params);
        observable
                .subscribe(new Observer<Resource2<Result>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Resource2<Result> r) {
                        dispatchResult(r);
                    }

                    @Override
                    public void onError(Throwable e) {
                        dispatchResult(Resource2.error(e, null));
                        // In RxJava onError is terminal and onComplete never follows it, so the
                        // hook is called here as well.
                        onComplete2();
                    }

                    @Override
                    public void onComplete() {
                        onComplete2();
                    }
                });
        // The same LiveData instance is returned on every call, so repeated executions update one
        // stream.
        return liveData;
    }

    public void onComplete2() {

    }

}
