package app.pool.factory;

import android.support.annotation.NonNull;
import android.support.v4.util.Pools;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Factory-backed wrappers around the support library pools. A pool miss creates a new instance
 * instead of returning null, and a resetter runs on each released instance before it goes back.
 */
public final class FactoryPools {


    public static final String TAG = "FactoryPools";

    /**
     * Shared by every type through noOpResetter(). Its reset ignores its argument, so one instance
     * can serve every element type.
     */
    public static final Resetter<Object> NOOP_RESETTER = new Resetter<Object>() {
        @Override public void reset(@NonNull Object object) {
        }
    };

    /**
     * Capacity used by createDefaultListPool(). At most 20 released lists are kept; any beyond
     * that are left for the garbage collector.
     */
    public static final int DEFAULT_POOL_SIZE = 20;

    /**
     * Creates the instances a pool hands out when it has none left.
     *
     * <p>See {@link #createSimplePool(int, Factory)},
     * {@link #createSynchronizedPool(int, Factory)},
     * and {@link #createListPool(int)} for more details.</p>
     *
     * @param <T> Type of instance handled in the pool
     */
    public interface Factory<T> {
        /**
         * Returns a new instance when called.
         *
         * @return The instance
         */
        T create();
    }

    /**
     * An object whose {@link Tracker} is updated by the pools of {@link FactoryPools}
     * when it is acquired or released.
     *
     * <p>See {@link FactoryPools} for more details.</p>
     */
    public interface Poolable {
        /**
         * Returns the {@link Tracker} being used.
         *
         * @return The tracker
         */
        @NonNull
        Tracker getTracker();
    }

    /**
     * Responsible for clearing the internal state of an object before the object is put back
     * into the pool.
     *
     * <p>See {@link #wrapPoolWithResetter(Pools.Pool, Factory, Resetter)} for more details.</p>
     *
     * @param <T> The type of instance handled.
     */
    public interface Resetter<T> {
        /**
         * Runs on every release before the instance is offered back to the wrapped pool. It also
         * runs when that pool is full and rejects the instance.
         */
        void reset(@NonNull T object);
    }

    /**
     * Returns a new non-thread safe {@link Pools.Pool Pool} that uses a simple
     * {@link Pools.SimplePool Pool} implementation of the given size, wrapping it and
     * calling the given {@link FactoryPools.Factory Factory} to create new objects where necessary.
     *
     * <p>No attempt is made to to protect against multiple release of the same Object, or release of
     * an instance not initially acquired from the pool.</p>
     *
     * @param size the maximum number of instances kept in the pool
     * @param factory the object instantiation to use on pool miss
     * @param <T> The type of instance handled in the pool
     * @return new {@link Pools.Pool Pool}
     */
    @NonNull
    public static <T extends Poolable> Pools.Pool<T> createSimplePool(int size,
                                                                      @NonNull Factory<T> factory) {
        // SimplePool has no locking, so this pool must only be used from one thread at a time.
        return wrapPool(new Pools.SimplePool<T>(size), factory);
    }

    /**
     * Returns a new thread safe {@link Pools.Pool Pool} that uses a
     * {@link Pools.SynchronizedPool Pool} implementation of the given size, wrapping it and
     * calling the given {@link FactoryPools.Factory Factory} to create new objects where necessary.
     *
     * <p>No attempt is made to to protect against multiple release of the same Object, or release of
     * an instance not initially acquired from the pool.</p>
     *
     * @param size the maximum number of instances kept in the pool
     * @param factory the object instantiation to use on pool miss
     * @param <T> The type of instance handled in the pool
     * @return new {@link Pools.Pool Pool}
     */
    @NonNull
    public static <T extends Poolable> Pools.Pool<T> createSynchronizedPool(
            int size, @NonNull Factory<T> factory) {
        // SynchronizedPool locks its own acquire and release. The factory and resetter calls in
        // FactoryPool run outside that lock.
        return wrapPool(new Pools.SynchronizedPool<T>(size), factory);
    }

    /**
     * Returns a new thread safe {@link Pools.Pool Pool} of {@link List} with the given size.
     *
     * <p> {@link List} can be acquired from the pool using {@link Pools.Pool#acquire()} </p>
     * <p> {@link List} is cleared with {@link List#clear()} when it is returned to the pool </p>
     *
     * <p>No attempt is made to to protect against multiple release of the same Object, or release of
     * an instance not initially acquired from the pool.</p>
     *
     * @param size the maximum number of lists kept in the pool
     * @param <T> The type of instance handled in the {@link List} within the pool.
     * @return new {@link Pools.Pool Pool}
     */
    @NonNull
    public static <T> Pools.Pool<List<T>> createListPool(int size) {
        // Runs only on a pool miss. Each call makes a fresh, empty ArrayList, so an empty pool
        // never hands out null.
        Factory<List<T>> listFactory = new Factory<List<T>>() {
            @NonNull
            @Override
            public List<T> create() {
                return new ArrayList<>();
            }
        };

        // Clears on release, so the next acquire gets an empty list. A list released twice is
        // cleared twice, and the pool may then hold it twice.
        Resetter<List<T>> listResetter = new Resetter<List<T>>() {
            @Override
            public void reset(@NonNull List<T> list) {
                list.clear();
            }
        };

        // Lists are not Poolable, so FactoryPool skips the tracker step for them. Only the factory
        // and resetter apply.
        return FactoryPools.wrapPoolWithResetter(
                new Pools.SynchronizedPool<List<T>>(size), listFactory, listResetter);
    }

    /**
     * Returns a new thread safe {@link Pools.Pool Pool} of {@link List} using the default size.
     *
     * <p> {@link List} can be acquired from the pool using {@link Pools.Pool#acquire()} </p>
     * <p> {@link List} is cleared with {@link List#clear()} when it is returned to the pool </p>
     *
     * <p>No attempt is made to to protect against multiple release of the same Object, or release of
     * an instance not initially acquired from the pool.</p>
     *
     * @param <T> The type of instance handled in the {@link List} within the pool.
     * @return new {@link Pools.Pool Pool}
     */
    @NonNull
    public static <T> Pools.Pool<List<T>> createDefaultListPool() {
        // Each call builds a separate pool of DEFAULT_POOL_SIZE. Callers that want to share lists
        // must share the returned pool.
        return createListPool(DEFAULT_POOL_SIZE);
    }

    /**
     * Wraps the given pool with a resetter that does nothing when objects are released.
     *
     * <p>No attempt is made to to protect against multiple release of the same Object, or release of
     * an instance not initially acquired from the pool.</p>
     *
     * @param pool The pool to wrap
     * @param factory The factory to use for creating an
     *                           instance on {@link Pools.Pool Pool} miss
     * @param <T> The type of instance handled in the pool
     * @return the wrapped pool
     */
    @NonNull
    public static <T extends Poolable> Pools.Pool<T> wrapPool(
            @NonNull Pools.Pool<T> pool, @NonNull Factory<T> factory) {
        // The explicit type witness lets the shared Object resetter be typed as Resetter<T> for
        // this call.
        return FactoryPools.wrapPoolWithResetter(pool, factory, FactoryPools.<T>noOpResetter());
    }

    /**
     * Wraps the given pool and instance.
     *
     * <p>No attempt is made to to protect against multiple release of the same Object, or release of
     * an instance not initially acquired from the pool.</p>
     *
     * <p>{@link Resetter#reset(Object)} is called on every instance before it is released
     * back into the wrapped pool.</p>
     *
     * @param pool The pool to wrap
     * @param factory The factory to use for creating an instance on {@link Pools.Pool Pool} miss
     * @param resetter The resetter that clears an instance before it is released
     * @param <T> The type of instance handled in the pool
     * @return the wrapped pool
     */
    @NonNull
    public static <T> Pools.Pool<T> wrapPoolWithResetter(@NonNull Pools.Pool<T> pool,
                                                         @NonNull Factory<T> factory, @NonNull Resetter<T> resetter) {
        // A new wrapper is created on every call. Two wrappers around the same pool share its
        // stored instances but not their factory or resetter.
        return new FactoryPool<>(pool, factory, resetter);
    }


    /**
     * Unchecked cast from Resetter<Object>. It holds for any T because the shared reset never
     * reads or changes its argument.
     */
    @NonNull
    public static <T> Resetter<T> noOpResetter() {
        return (Resetter<T>) NOOP_RESETTER;
    }

    /**
     * Pool that never returns null from acquire. It falls back to the factory when the wrapped
     * pool is empty, and resets each instance before handing it back to the wrapped pool.
     */
    public static final class FactoryPool<T> implements Pools.Pool<T> {

        public final Factory<T> factory;
        public final Pools.Pool<T> pool;
        public final Resetter<T> resetter;

        public FactoryPool(@NonNull Pools.Pool<T> pool, @NonNull Factory<T> factory, @NonNull Resetter<T> factoryResetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = factoryResetter;
        }

        @Override
        public T acquire() {
            // Returns null when the wrapped pool holds nothing, for example on first use or after
            // every stored instance was handed out.
            T pooled = pool.acquire();
            if (pooled == null) {
                // The factory result is used as is. A null from create() would fail on getClass()
                // when verbose logging is on, and otherwise would be returned to the caller.
                pooled = factory.create();
                if (Log.isLoggable(TAG, Log.VERBOSE)) {
                    // The message is built but never logged.
                    String message = "Created new " + pooled.getClass();

                }
            }

            // Applies to pooled and newly created instances alike, so every acquired Poolable goes
            // through the same tracker update.
            if (pooled instanceof Poolable) {
                ((Poolable) pooled).getTracker().setInUse(true);
            }

            return pooled;
        }

        @Override
        public boolean release(@NonNull T instance) {
            // The tracker is updated before the reset and before the wrapped pool decides whether
            // to keep the instance. It changes even when release then returns false.
            if (instance instanceof Poolable) {
                ((Poolable) instance).getTracker().setInUse(false);
            }

            // Reset comes before the hand-off so an instance is never stored in the pool with its
            // old state.
            resetter.reset(instance);
            // Returns false when the wrapped pool is already full. In that case the reset instance
            // is simply dropped.
            return pool.release(instance);
        }
    }



}
