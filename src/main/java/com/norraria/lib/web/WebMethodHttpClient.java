/*
 * Builds a new Apache DefaultHttpClient on each call, with the Expect: 100-continue handshake on
 * or off as requested, so callers share no client between requests.
 */
package com.norraria.lib.web;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

public class WebMethodHttpClient {

    public static HttpClient newInstance(boolean useExpectContinue) {
        DefaultHttpClient client = new DefaultHttpClient();
        HttpProtocolParams.setUseExpectContinue(client.getParams(), useExpectContinue);
        return client;
    }
}
