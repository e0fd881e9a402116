package app.reader.download;

import android.content.Context;

import com.elnoren.download.MyAsyncTask;
import com.elnoren.download.error.FileAlreadyExistException;

import app.reader.download.db.DownloadDbHelper;
import app.base.task.ApiRequest;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Downloads one file into savePath through a ".temp" file beside it, resuming from the bytes
 * already in the temp file. Events go to the task's listener: onStart2 before it runs, onProgress
 * while it reads, then one of onComplete, onError3 or onPause2 (stopped, or vetoed by onCheck).
 */
public class DownloadTask extends MyAsyncTask<Void, Long, Throwable> {

    public static final int BUFFER_SIZE = 8 * 1024;
    public static final long PROGRESS_INTERVAL = 500;

    public Context context;
    public String id;
    public URL url;
    public String savePath;
    public File tempFile;
    public HttpClient httpClient;
    public Header[] headers;
    public DownloadListener listener;
    public volatile boolean stopped;
    public volatile boolean paused;
    public long totalLength;
    public long completedLength;

    public DownloadTask(Context context, String id, String url, String savePath) throws MalformedURLException {
        this.context = context.getApplicationContext();
        this.id = id;
        this.url = new URL(url);
        this.savePath = savePath;
        this.tempFile = new File(savePath + ".temp");
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url.toString();
    }

    public String getSavePath() {
        return savePath;
    }

    public void setHttpClient(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    public void setHeaders(Header[] headers) {
        this.headers = headers;
    }

    public DownloadListener getListener() {
        return listener;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * Adds the listener beside the current ones; the listener set by the manager is a composite.
     */
    public void addListener(DownloadListener downloadListener) {
        if (listener instanceof CompositeDownloadListener) {
            ((CompositeDownloadListener) listener).addListener(downloadListener);
        } else if (listener == null) {
            listener = downloadListener;
        } else {
            CompositeDownloadListener composite = new CompositeDownloadListener();
            composite.addListener(listener);
            composite.addListener(downloadListener);
            listener = composite;
        }
    }

    /**
     * Asks the running download to stop; the temp file stays for a later resume.
     */
    public void stop() {
        stopped = true;
        cancel(true);
    }

    /**
     * Removes the stored progress of this task.
     */
    public void cleanUp() {
        DownloadDbHelper.getInstance(context).deleteFileInfo(id);
    }

    @Override
    public void onPreExecute() {
        if (listener != null) {
            listener.onStart2();
        }
    }

    @Override
    public Throwable doInBackground(Void... params) {
        File target = new File(savePath);
        if (target.exists()) {
            return new FileAlreadyExistException(savePath);
        }
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        HttpClient client = httpClient != null ? httpClient : new DefaultHttpClient();
        HttpGet request = new HttpGet(ApiRequest.resolveUrl(url.toString()));
        if (headers != null) {
            for (Header header : headers) {
                if (header != null) {
                    request.addHeader(header);
                }
            }
        }
        long offset = tempFile.exists() ? tempFile.length() : 0;
        if (offset > 0) {
            request.addHeader("Range", "bytes=" + offset + "-");
        }
        InputStream in = null;
        RandomAccessFile out = null;
        try {
            HttpResponse response = client.execute(request);
            int status = response.getStatusLine().getStatusCode();
            if (status == HttpStatus.SC_OK) {
                // The server ignored the range: start over.
                offset = 0;
            } else if (status != HttpStatus.SC_PARTIAL_CONTENT) {
                request.abort();
                return new IOException("http status " + status + " for " + url);
            }
            HttpEntity entity = response.getEntity();
            long contentLength = entity.getContentLength();
            totalLength = contentLength < 0 ? -1 : offset + contentLength;
            completedLength = offset;
            if (listener != null && listener.onCheck(id, context, offset, contentLength)) {
                request.abort();
                paused = true;
                return null;
            }
            DownloadDbHelper.getInstance(context).updateLength(id, completedLength, totalLength);
            out = new RandomAccessFile(tempFile, "rw");
            out.setLength(offset);
            out.seek(offset);
            in = entity.getContent();
            byte[] buffer = new byte[BUFFER_SIZE];
            long start = System.currentTimeMillis();
            long lastPublish = start;
            long lastLength = completedLength;
            int read;
            while ((read = in.read(buffer)) != -1) {
                if (stopped) {
                    request.abort();
                    paused = true;
                    return null;
                }
                out.write(buffer, 0, read);
                completedLength += read;
                long now = System.currentTimeMillis();
                if (now - lastPublish >= PROGRESS_INTERVAL) {
                    long bandWidth = (completedLength - lastLength) * 1000 / (now - lastPublish);
                    lastPublish = now;
                    lastLength = completedLength;
                    DownloadDbHelper.getInstance(context).updateLength(id, completedLength, totalLength);
                    publishProgress(totalLength, completedLength, bandWidth);
                }
            }
            out.close();
            out = null;
            if (totalLength > 0 && completedLength < totalLength) {
                return new IOException("download of " + url + " ended at " + completedLength + " of " + totalLength);
            }
            DownloadDbHelper.getInstance(context).updateLength(id, completedLength, completedLength);
            if (!tempFile.renameTo(target)) {
                return new IOException("can't move " + tempFile + " to " + target);
            }
            return null;
        } catch (Exception e) {
            if (stopped) {
                paused = true;
                return null;
            }
            return e;
        } finally {
            closeQuietly(in);
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    @Override
    public void onProgressUpdate(Long... values) {
        if (listener != null) {
            listener.onProgress(id, values[0], values[1], values[2]);
        }
    }

    @Override
    public void onPostExecute(Throwable error) {
        finishWith(error);
    }

    @Override
    public void onCancelled(Throwable error) {
        finishWith(error);
    }

    private void finishWith(Throwable error) {
        if (listener == null) {
            return;
        }
        if (paused) {
            // A stop from the manager already told the listeners.
            if (!stopped) {
                listener.onPause2(id);
            }
        } else if (error != null) {
            listener.onError3(id, error);
        } else {
            listener.onComplete(id);
        }
    }

    private static void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
