package app.office.attendance;

import h.a.c0;
import h.a.g0;
import h.a.s0.a_2;
import h.a.s0.b_2;
import h.a.z;

/**
 * Runs work on a background scheduler and keeps every subscription in one container, so dispose()
 * can cancel them together.
 */
public class AsyncExecutor {
    public a_2 disposables;

    public AsyncExecutor() {
        disposables = new a_2();
    }

    public <T> void execute(ResultCallback2<T> callback) {
        // A null result is turned into an error, so onFailure receives it instead of onSuccess
        // getting null.
        z.a((c0<T>) it -> {
            T data = callback.fetch();
            if (data == null) {
                throw new Exception("data is null");
            }
            // onComplete is never signalled, so onSuccess runs at most once per execute call.
            it.onNext(data);
        })
                .c(h.a.c1.b_2.b())
                .a(h.a.q0.d.a_2.a())
                .subscribe(new g0<T>() {
                    @Override
                    public void onSubscribe(b_2 d) {
                        disposables.b(d);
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

    /**
     * Job.run exceptions go to the subscription's error path, not to the caller of executeJob.
     */
    public void executeJob(Job job) {
        b_2 disposable = z.l(job)
                .a(h.a.c1.b_2.b())
                .i(Job::run);
        disposables.b(disposable);
    }

    public void dispose() {
        disposables.a();
    }

    public abstract static class ResultCallback2<T> {
        public abstract T fetch() throws Exception;

        public abstract void onSuccess(T data);

        public abstract void onFailure(Throwable throwable);
    }

    public static abstract class Job {
        public abstract void run() throws Exception;
    }

}
