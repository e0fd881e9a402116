package cloud.belrafen.upload;

import io.reactivex.observers.DisposableObserver;

/**
 * The Rx callbacks other than onError are empty; onError passes the error to onFailure. Subclasses
 * report through onSuccess, onFailure and onProgress.
 */
public abstract class ProgressSubscriber<T> extends DisposableObserver<T> {
    public void dispatchProgress(long bytesWritten, long contentLength) {
        onProgress(bytesWritten, contentLength);
    }

    public abstract void onProgress(long bytesWritten, long contentLength);

    @Override
    public void onNext(T t) {
    }

    public abstract void onSuccess(T t);

    public abstract void onFailure(Throwable e);

    @Override
    public void onError(Throwable e) {
        onFailure(e);
    }

    @Override
    public void onComplete() {
    }

}
