package com.calvodor.sdkbase.http;

import android.content.Context;
import android.text.TextUtils;

import com.calvodor.android.http.RequestTask;
import com.calvodor.sdkbase.Request;
import com.calvodor.sdkbase.Result;
import com.calvodor.sdkbase.ZalveToLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the SDK's requests in the background: ordinary requests side by side, message polls one
 * after another, so two polls never read the same messages at once. Keeps the requests in
 * flight so they can be aborted.
 */
public class HttpKit {

    public static final String TAG = "HttpKit";

    public static HttpKit mInstance;

    public final Context mContext;
    public final ExecutorService requestExecutor = Executors.newFixedThreadPool(4);
    public final ExecutorService messageExecutor = Executors.newSingleThreadExecutor();
    public final List<Request> runningRequests = new ArrayList<Request>();

    public static synchronized HttpKit getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new HttpKit(context);
        }
        return mInstance;
    }

    private HttpKit(Context context) {
        this.mContext = context;
    }

    public void execute(Request request) {
        submit(requestExecutor, request);
    }

    public void getMessageExecute(Request request) {
        submit(messageExecutor, request);
    }

    /**
     * Runs the request on the calling thread and returns its result; the callback is not called.
     */
    public Result directRequest(Request request) {
        add(request);
        try {
            return new RequestTask(request).execute();
        } finally {
            remove(request);
        }
    }

    private void submit(ExecutorService executor, final Request request) {
        add(request);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!request.canceled) {
                        new RequestTask(request).run();
                    }
                } catch (RuntimeException e) {
                    ZalveToLog.e(TAG, "request " + request.url + " failed", e);
                } finally {
                    remove(request);
                }
            }
        });
    }

    private void add(Request request) {
        synchronized (runningRequests) {
            runningRequests.add(request);
        }
    }

    private void remove(Request request) {
        synchronized (runningRequests) {
            runningRequests.remove(request);
        }
    }

    /**
     * Cancels the requests of that requester.
     */
    public void abortHttpRequest(String requestId) {
        if (TextUtils.isEmpty(requestId)) {
            return;
        }
        synchronized (runningRequests) {
            for (Request request : runningRequests) {
                if (requestId.equals(request.requesterId)) {
                    request.cancelRequest();
                }
            }
        }
    }

    /**
     * Cancels every request not yet finished, on uninit.
     */
    public void clearHttpRequest() {
        synchronized (runningRequests) {
            for (Request request : runningRequests) {
                request.cancelRequest();
            }
            runningRequests.clear();
        }
    }
}
