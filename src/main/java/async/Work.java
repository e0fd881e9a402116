/*
 * Blocking work; any Throwable it throws is delivered as an error CallData.
 */
package async;

public interface Work<T> {
    /**
     * 在后台做一些耗时任务
     */
    T doInBackground() throws Throwable;
}
