/*
 * Redirect handler for the Apache HTTP client that tracks the current request location in a
 * caller-owned one-element array. Each hop first passes the previous location and the redirect
 * response to HttpUtils2.handleRedirect, then resolves the next URI through the default handler.
 */
package app.cloud.audio;

import java.net.URI;

import app.util2.HttpUtils2;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.protocol.HttpContext;

public class LocationTrackingRedirectHandler extends DefaultRedirectHandler {
    public final RedirectingUploader uploader;
    public final String[] locationHolder;

    public LocationTrackingRedirectHandler(RedirectingUploader uploader, String[] locationHolder) {
        this.uploader = uploader;
        this.locationHolder = locationHolder;
    }

    @Override
    public URI getLocationURI(HttpResponse response, HttpContext context) throws ProtocolException {
        HttpUtils2.handleRedirect(locationHolder[0], response);
        URI uri = super.getLocationURI(response, context);
        // Overwriting slot 0 means that after redirects A to B to C the holder ends at C.
        locationHolder[0] = uri.toString();
        return uri;
    }
}
