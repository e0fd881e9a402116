package app.util2;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import com.gartetor.to.TData;

import app.net.ApiClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads one url to a local file in the background.
 */
public class FileDownloader {

    /**
     * Fetches url into the file at path, waiting at most timeoutMillis; the result holds the file
     * (result 1) or an error message (result 0).
     */
    public static LiveData<TData<File>> download(final String url, final String path, final long timeoutMillis) {
        final MutableLiveData<TData<File>> liveData = new MutableLiveData<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                TData<File> result = new TData<>();
                File file = new File(path);
                File temp = new File(path + ".tmp");
                OkHttpClient client = new OkHttpClient.Builder()
                        .addInterceptor(ApiClient.HOST_OVERRIDE)
                        .callTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                        .build();
                try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                    ResponseBody body = response.body();
                    if (!response.isSuccessful() || body == null) {
                        throw new Exception("HTTP " + response.code());
                    }
                    File dir = file.getParentFile();
                    if (dir != null && !dir.exists()) {
                        dir.mkdirs();
                    }
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(temp)) {
                        byte[] buffer = new byte[8192];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                    }
                    if (!temp.renameTo(file)) {
                        throw new Exception("rename failed");
                    }
                    result.setResult(1);
                    result.setData(file);
                } catch (Exception e) {
                    temp.delete();
                    result.setResult(0);
                    result.setErrorMsg(e.getMessage());
                }
                liveData.postValue(result);
            }
        }).start();
        return liveData;
    }
}
