package app.core.book.server;

/**
 * Callbacks of the WiFi book transfer server. They are called on the server's threads, so
 * listeners must post to the UI thread themselves.
 */
public interface ServerListener {

    /**
     * 服务已启动
     */
    void onServerReady();

    /**
     * 服务已停止
     */
    void onServerStopped();

    /**
     * 服务器端口
     */
    void onServerAddress(int port);

    /**
     * 状态信息
     */
    void onStatusMessage(String msg);

    /**
     * 传送开始, size is the length of the file in bytes
     */
    void onTransferStart(long size);

    /**
     * 传送进度
     */
    void onTransferProgress(long len, long total);

    /**
     * 传送完成
     */
    void onTransferComplete(String file);

    /**
     * 传送失败
     */
    void onTransferError(Throwable t, String file);

    /**
     * 空闲
     */
    void onIdle();
}
