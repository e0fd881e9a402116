/*
 * Carries one HTTP request's settings as public mutable fields: target URL, method, protocol, text
 * or file type, string parameters, files keyed by name, free-form extra data, a response callback
 * and a cancel flag. Constructors fix URL, method and protocol, callers fill the rest directly,
 * and toString flattens the contents into one line.
 */
package com.zalveto.conferenceengine.common.http;

import app.http.callback.ResponseCallback;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class RKHttpRequest {

    public static final String TAG = "RKHttpRequest";
    public enum Method{

        POST,

        GET

    }

    public enum RequestType {

        TEXT,

        FILE

    }

    public enum Protocol{

        HTTP,

        HTTPS

    }

    /**
     * Starts as TEXT and no constructor changes it, so a caller marks a file request by assigning
     * FILE.
     */
    public RequestType requestType = RequestType.TEXT;
    public Method method = Method.POST;

    public String url;

    public Protocol protocol = Protocol.HTTP;

    public String requesterId;

    public String filePath;

    public HashMap<String, String> params = new HashMap<>();

    public HashMap<String, File> files = new HashMap<>();

    public Map<String, Object> extraData = new HashMap<>();

    public ResponseCallback listener;

    /**
     * volatile plus the synchronized accessors make a cancel set on one thread visible to readers
     * on another; the field is also public, so it can be read or written directly.
     */
    public volatile boolean canceled = false;

    public synchronized boolean isCanceled() {
        return canceled;
    }

    public synchronized void setCanceled(boolean cancel) {
        this.canceled = cancel;
    }

    /**
     * Defaults to POST over HTTP, as the two-argument form does for the protocol.
     */
    public RKHttpRequest(String url) {

        this(url, Method.POST, Protocol.HTTP);

    }

    public RKHttpRequest(String url, Method method) {

        this(url, method, Protocol.HTTP);

    }

    /**
     * Overwrites the field initialisers, so passing null for method or protocol leaves that field
     * null.
     */
    public RKHttpRequest(String url, Method method, Protocol protocol) {

        this.url = url;
        this.method = method;
        this.protocol = protocol;

    }

    @Override
    public String toString() {

        StringBuffer paramsStr = new StringBuffer();
        if (params != null && params.size() > 0) {
            paramsStr.append(", params[");
            for (String key : params.keySet()) {
                paramsStr.append(key).append("=").append(params.get(key)).append(",");
            }
            // Drops the comma after the last pair before closing; for example, params a=1 and b=2
            // give ", params[a=1,b=2]", with pairs in HashMap iteration order.
            paramsStr.deleteCharAt(paramsStr.length()-1).append("]");
        }

        StringBuffer extraDataStr = new StringBuffer();
        if (extraData != null && extraData.size() > 0) {
            extraDataStr.append(", extraData[");
            for (String key : extraData.keySet()) {
                extraDataStr.append(key).append("=").append(extraData.get(key)).append(",");
            }
            extraDataStr.deleteCharAt(extraDataStr.length()-1).append("]");
        }

        StringBuffer filesStr = new StringBuffer();
        if (files != null && files.size() > 0) {
            filesStr.append(", extraData[");
            for (String key : files.keySet()) {
                filesStr.append(key).append("=").append(files.get(key).getAbsolutePath()).append(",");
            }
            filesStr.deleteCharAt(filesStr.length()-1).append("]");
        }

        // Appends the sections in the order params, files, extraData, and each section is empty
        // when its map is null or empty.
        return new StringBuffer(TAG).append("{")
                .append(", requesterId=").append(requesterId)
                .append(", requestType=").append(requestType)
                .append(", url=").append(url)
                .append(", method=").append(method)
                .append(", filePath=").append(filePath)
                .append(paramsStr)
                .append(filesStr)
                .append(extraDataStr)
                .append("}")
                .toString();
    }

}
