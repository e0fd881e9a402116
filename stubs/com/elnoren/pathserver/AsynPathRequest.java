// Stand-in for com.elnoren.pathserver.AsynPathRequest of the reader's path-server library, which is
// not served. The real class resolves a "book://" protocol through the path server into a PDZ
// address; with no path server here each request answers, on the download client's threads,
// with the failure "can't reach path server".
package com.elnoren.pathserver;

import java.io.IOException;

import app.client.DownloadClient;
import app.path.PathHttpClient;
import app.swipeback.HttpProcessor;

public class AsynPathRequest {

    /**
     * The answer of one request: the resolved address, or the error.
     */
    public interface Callback {

        void onSuccess(String pdzUrl, PathResponse response);

        void onFailure(int errorCode, Exception ex, PathResponse response);
    }

    public PathHttpClient httpClient;
    public DownloadClient client;
    public HttpProcessor processor;
    public String userName;
    public String uniqueId;

    public AsynPathRequest(PathHttpClient httpClient) {
        this.httpClient = httpClient;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public void setClient(DownloadClient client) {
        this.client = client;
    }

    /**
     * The http service that the bookshelf screen hands in place of a download client.
     */
    public void setClient(HttpProcessor processor) {
        this.processor = processor;
    }

    public void request(final String protocol, final Callback callback) {
        Runnable job = new Runnable() {
            @Override
            public void run() {
                callback.onFailure(-1, new IOException("can't reach path server: " + protocol), null);
            }
        };
        if (client == null || !client.execute(job)) {
            job.run();
        }
    }
}
