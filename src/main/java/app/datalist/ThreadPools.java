package app.datalist;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程池工厂。Pools made here use daemon threads that end after 30 idle seconds, core threads
 * included. When a bounded queue is full and the pool is at its maximum, the task runs on the
 * calling thread.
 */
public class ThreadPools {

    /**
     * Threads of the shared pool.
     */
    public static final int DEFAULT_POOL_SIZE = 4;

    private static final AtomicInteger POOL_COUNT = new AtomicInteger();

    /**
     * The shared pool for short background work.
     */
    public static final ThreadPoolExecutor DEFAULT_EXECUTOR = newThreadPool(DEFAULT_POOL_SIZE, DEFAULT_POOL_SIZE,
            30L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    public static final ThreadPoolExecutor defaultExecutor = DEFAULT_EXECUTOR;

    private static final ThreadPoolExecutor WEB_EXECUTOR = newFixedPool(DEFAULT_POOL_SIZE);

    private static final ThreadPoolExecutor DB_EXECUTOR = newSerialExecutor();

    /**
     * A pool with the given sizes and queue; see the class comment for idle and full behaviour.
     */
    public static ThreadPoolExecutor newThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime,
                                                   TimeUnit unit, BlockingQueue<Runnable> workQueue) {
        final String prefix = "pool-" + POOL_COUNT.incrementAndGet() + "-thread-";
        final AtomicInteger threadCount = new AtomicInteger();
        ThreadPoolExecutor executor = new ThreadPoolExecutor(corePoolSize, Math.max(corePoolSize, maximumPoolSize),
                keepAliveTime, unit, workQueue, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, prefix + threadCount.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        }, new ThreadPoolExecutor.CallerRunsPolicy());
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    /**
     * corePoolSize threads, growing to maximumPoolSize once queueCapacity tasks wait.
     */
    public static ThreadPoolExecutor create(int corePoolSize, int maximumPoolSize, int queueCapacity) {
        return newThreadPool(corePoolSize, maximumPoolSize, 30L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(queueCapacity));
    }

    public static ThreadPoolExecutor newExecutor(int corePoolSize, int maximumPoolSize, int queueCapacity) {
        return create(corePoolSize, maximumPoolSize, queueCapacity);
    }

    public static ThreadPoolExecutor createExecutor(int corePoolSize, int maximumPoolSize, int queueCapacity) {
        return create(corePoolSize, maximumPoolSize, queueCapacity);
    }

    public static ThreadPoolExecutor newPool(int corePoolSize, int maximumPoolSize, int queueCapacity) {
        return create(corePoolSize, maximumPoolSize, queueCapacity);
    }

    /**
     * A new pool of up to poolSize threads with an unbounded queue.
     */
    public static ThreadPoolExecutor newFixedPool(int poolSize) {
        return newThreadPool(poolSize, poolSize, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    }

    public static ThreadPoolExecutor newFixedExecutor(int poolSize) {
        return newFixedPool(poolSize);
    }

    public static ThreadPoolExecutor create(int poolSize) {
        return newFixedPool(poolSize);
    }

    public static ThreadPoolExecutor getExecutor(int poolSize) {
        return newFixedPool(poolSize);
    }

    public static ThreadPoolExecutor newPool(int poolSize) {
        return newFixedPool(poolSize);
    }

    /**
     * A new pool of DEFAULT_POOL_SIZE threads.
     */
    public static ThreadPoolExecutor newPool() {
        return newFixedPool(DEFAULT_POOL_SIZE);
    }

    public static ThreadPoolExecutor newExecutor() {
        return newPool();
    }

    public static ThreadPoolExecutor createDefault() {
        return newPool();
    }

    public static ThreadPoolExecutor newDefault() {
        return newPool();
    }

    /**
     * A new single thread pool: tasks run one after another in the order given.
     */
    public static ThreadPoolExecutor newSerialExecutor() {
        return newFixedPool(1);
    }

    /**
     * The shared pool.
     */
    public static ThreadPoolExecutor getExecutor() {
        return DEFAULT_EXECUTOR;
    }

    public static ThreadPoolExecutor get() {
        return DEFAULT_EXECUTOR;
    }

    public static ThreadPoolExecutor getDefault() {
        return DEFAULT_EXECUTOR;
    }

    public static ThreadPoolExecutor defaultExecutor() {
        return DEFAULT_EXECUTOR;
    }

    public static ThreadPoolExecutor getDefaultExecutor() {
        return DEFAULT_EXECUTOR;
    }

    public static ThreadPoolExecutor getSharedExecutor() {
        return DEFAULT_EXECUTOR;
    }

    public static ThreadPoolExecutor getBackgroundExecutor() {
        return DEFAULT_EXECUTOR;
    }

    /**
     * The shared pool for network requests.
     */
    public static ThreadPoolExecutor webExecutor() {
        return WEB_EXECUTOR;
    }

    /**
     * The shared single thread for database work, so writes never overlap.
     */
    public static ThreadPoolExecutor dbExecutor() {
        return DB_EXECUTOR;
    }
}
