// Stand-in for Tingyun APM's com.networkbench.agent.impl.instrumentation.NBSInstrumentationHttpClient
// (timed wrappers around Apache HttpClient). Executes the request on the given client and
// reports nothing.
package com.networkbench.agent.impl.instrumentation;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;

public class NBSInstrumentationHttpClient {

    public static HttpResponse execute(HttpClient httpClient, HttpUriRequest request)
            throws IOException, ClientProtocolException {
        return httpClient.execute(request);
    }

    public static HttpResponse execute(HttpClient httpClient, HttpUriRequest request, HttpContext context)
            throws IOException, ClientProtocolException {
        return httpClient.execute(request, context);
    }
}
