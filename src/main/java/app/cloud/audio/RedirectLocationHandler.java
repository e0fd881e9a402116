/*
 * Apache HTTP client redirect handler that shares the latest location through a one-element array
 * supplied by the caller. On every redirect, HttpUtils2.handleRedirect sees the location from
 * before the hop together with the response, and then the default resolution picks the next URI.
 */
package app.cloud.audio;

import java.net.URI;

import app.util2.HttpUtils2;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.protocol.HttpContext;

/**
 * 转发Url转换处理
 */
public class RedirectLocationHandler extends DefaultRedirectHandler {
    public final RedirectingDownloader downloader;
    public final String[] locationHolder;

    public RedirectLocationHandler(RedirectingDownloader downloader, String[] locationHolder) {
        this.downloader = downloader;
        this.locationHolder = locationHolder;
    }

    @Override
    public URI getLocationURI(HttpResponse response, HttpContext context) throws ProtocolException {
        HttpUtils2.handleRedirect(locationHolder[0], response);
        URI uri = super.getLocationURI(response, context);
        // Each hop replaces the stored value, so once redirects stop, locationHolder[0] holds the
        // final target.
        locationHolder[0] = uri.toString();
        return uri;
    }
}
