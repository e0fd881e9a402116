package com.calvodor.sdkbase;

import java.io.File;
import java.util.HashMap;

import okhttp3.Call;

import org.apache.http.HttpHost;

/**
 * One call to the messaging server: the host, the path (url) and the form parameters; files
 * are sent as multipart parts. The result goes to mHttpCallback.
 */
public class Request {

    public enum Method {
        GET, POST
    }

    /**
     * MESSAGE marks the message-polling request; every other request is NORMAL.
     */
    public enum RequestType {
        NORMAL, MESSAGE
    }

    /** A request type id, one of the constants of a Type subclass. */
    public int type;
    public HttpHost host;
    /** Path of the request on the host, e.g. "/3.0/getMessage.do". */
    public String url;
    public Method method = Method.POST;
    public RequestType requestType = RequestType.NORMAL;
    public String requesterId;

    public HashMap<String, String> params = new HashMap<String, String>();
    public HashMap<String, File> files;
    /** Caller data handed back unchanged in Result.obj. */
    public Object obj;

    public HttpCallback mHttpCallback;

    /** The running call, so cancelRequest can stop it. */
    public volatile Call call;
    public volatile boolean canceled;

    public Request(int type, HttpHost host, String url) {
        this.type = type;
        this.host = host;
        this.url = url;
    }

    /**
     * Full address of the request: the host's scheme, name and port followed by the path.
     */
    public String getUri() {
        return host.toURI() + url;
    }

    /**
     * Stops the request; a canceled request reports no result.
     */
    public void cancelRequest() {
        canceled = true;
        Call running = call;
        if (running != null) {
            running.cancel();
        }
    }
}
