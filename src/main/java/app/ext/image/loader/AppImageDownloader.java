package app.ext.image.loader;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;

import app.util2.HttpUtils2;

/**
 * Image downloader of universal-image-loader that sends the app's user agent with each http
 * request. Other schemes (file, content, assets, drawable) are served as the base class does.
 */
public class AppImageDownloader extends BaseImageDownloader {

    public AppImageDownloader(Context context) {
        super(context);
    }

    @Override
    public HttpURLConnection createConnection(String url, Object extra) throws IOException {
        HttpURLConnection connection = super.createConnection(url, extra);
        if (HttpUtils2.userAgent != null) {
            connection.setRequestProperty("User-Agent", HttpUtils2.userAgent);
        }
        return connection;
    }
}
