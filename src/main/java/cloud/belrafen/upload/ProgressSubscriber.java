package cloud.belrafen.upload;

import io.reactivex.observers.DisposableObserver;

/**
 * The Rx callbacks are empty; subclasses report through onSuccess, onFailure and onProgress, which
 * nothing here invokes.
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
    }

    @Override
    public void onComplete() {
    }

}
