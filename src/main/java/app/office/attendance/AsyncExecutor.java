/*
 * Runs work off the main thread with RxJava and keeps every subscription in one
 * CompositeDisposable, so a single dispose call cancels all of them. execute calls the callback's
 * fetch on the io scheduler and hands the value, or the failure, back to the callback on the
 * Android main thread. executeJob runs a job on the io scheduler and only prints its errors. After
 * dispose has run, RxJava's composite disposes anything added later at once, so an instance does
 * no further work after that.
 */
package app.office.attendance;

import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;

public class AsyncExecutor {
    public CompositeDisposable disposables;

    public AsyncExecutor() {
        disposables = new CompositeDisposable();
    }

    public <T> void execute(ResultCallback2<T> callback) {
        // A null result is turned into an exception because RxJava does not allow null in onNext.
        // Observable.create routes the exception to onError, so the callback gets onFailure
        // instead of onSuccess.
        Observable.create((ObservableOnSubscribe<T>) it -> {
            T data = callback.fetch();
            if (data == null) {
                throw new Exception("data is null");
            }
            // No onComplete is emitted, so the stream ends only through disposal or an error. The
            // empty onComplete below is never reached.
            it.onNext(data);
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<T>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Registering here lets dispose() cancel a fetch that is still running, or
                        // drop a result that has not been delivered yet.
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(T t) {
                        callback.onSuccess(t);
                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onFailure(e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public void executeJob(Job job) {
        Disposable disposable = Observable.just(job)
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(Job::run, Throwable::printStackTrace);
        disposables.add(disposable);
    }

    public void dispose() {
        disposables.dispose();
    }

    /**
     * fetch runs on an io thread, while onSuccess and onFailure run on the main thread, so only
     * they may touch views.
     */
    public abstract static class ResultCallback2<T> {
        public abstract T fetch() throws Exception;

        public abstract void onSuccess(T data);

        public abstract void onFailure(Throwable throwable);
    }

    public static abstract class Job {
        public abstract void run() throws Exception;
    }

}
