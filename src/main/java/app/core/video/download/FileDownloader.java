package app.core.video.download;

import app.core.video.data.DownloadRecordDao;
import app.base.task.ApiRequest;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载一个视频文件到本地路径，支持断点续传：已下载的字节数记在DownloadRecordDao中，
 * 再次下载时从记录的位置继续（本地文件要还在）。
 */
public class FileDownloader {

    private static final int CONNECT_TIMEOUT = 20 * 1000;
    private static final int READ_TIMEOUT = 30 * 1000;
    private static final int BUFFER_SIZE = 8 * 1024;

    private final DownloadRecordDao database;
    private final String videoId;
    private final String remoteUrl;
    private final String localPath;
    /**
     * 下载线程数；服务总是传1，这里用一个连接顺序下载
     */
    private final int threadNum;
    private final int startOffset;

    private DownloadListener listener;
    private int fileSize = -1;
    private int downloadedSize;
    private volatile boolean stopped;
    private boolean finished;

    public FileDownloader(DownloadRecordDao database, String videoId, String remoteUrl, String localPath,
                          int threadNum, int startOffset) {
        this.database = database;
        this.videoId = videoId;
        this.remoteUrl = remoteUrl;
        this.localPath = localPath;
        this.threadNum = threadNum;
        this.startOffset = startOffset;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * 向服务器取文件长度，取不到时返回-1
     */
    public int getFileSize() {
        if (fileSize > 0) {
            return fileSize;
        }
        HttpURLConnection connection = null;
        try {
            connection = openConnection(0);
            if (connection.getResponseCode() / 100 == 2) {
                fileSize = connection.getContentLength();
            }
        } catch (IOException e) {
            e.printStackTrace();
            fileSize = -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return fileSize;
    }

    /**
     * 阻塞下载直到完成、出错或stop()
     */
    public void download() {
        if (getFileSize() <= 0) {
            if (listener != null) {
                listener.onError(videoId, null);
            }
            return;
        }
        File file = new File(localPath);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // Resume from the stored progress only while the partial file is still on disk.
        long offset = startOffset;
        long recorded = database.getDownloadedSize(videoId);
        if (recorded > offset && file.exists() && file.length() >= recorded) {
            offset = recorded;
        }
        if (offset >= fileSize) {
            downloadedSize = fileSize;
            finished = true;
            return;
        }
        database.saveRecord(videoId, remoteUrl, localPath, fileSize, offset);

        HttpURLConnection connection = null;
        RandomAccessFile output = null;
        try {
            connection = openConnection(offset);
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                // The server ignored the range and sends the whole file.
                offset = 0;
            } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code + " for " + remoteUrl);
            }
            downloadedSize = (int) offset;
            output = new RandomAccessFile(file, "rw");
            output.seek(offset);
            InputStream input = connection.getInputStream();
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while (!stopped && (read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
                downloadedSize += read;
                if (listener != null) {
                    listener.onProgress(videoId, fileSize, downloadedSize);
                }
            }
            input.close();
            finished = !stopped && downloadedSize >= fileSize;
        } catch (IOException e) {
            e.printStackTrace();
            if (!stopped && listener != null) {
                listener.onError(videoId, e);
            }
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
            if (!finished) {
                database.updateProgress(videoId, downloadedSize);
            }
        }
    }

    private HttpURLConnection openConnection(long offset) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(ApiRequest.resolveUrl(remoteUrl)).openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        connection.setRequestMethod("GET");
        if (offset > 0) {
            connection.setRequestProperty("Range", "bytes=" + offset + "-");
        }
        return connection;
    }

    public void stop() {
        stopped = true;
    }

    public boolean isFinished() {
        return finished;
    }

    public int getDownloadedSize() {
        return downloadedSize;
    }

    public int getThreadNum() {
        return threadNum;
    }
}
