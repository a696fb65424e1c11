/*
 * Base for JSON POST requests to the session's server. start marks the request running, notifies
 * the listener, then runs perform on the AsyncTask thread pool. Back on the main thread, complete
 * routes the outcome by cancellation and status code to the listener, hands the
 * WebServiceClientListener it returns to requestSucceeded or requestFailed, and then calls
 * requestDidComplete. Subclasses implement requestSucceeded and may override perform or
 * requestFailed.
 */
package com.norraria.lib.web;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norraria.lib.web.webmodel.AuthPayload;
import com.norraria.lib.web.webmodel.RequestWrapper;
import com.norraria.util.ALog;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

public abstract class BaseHttpRequest {

    /**
     * Each result callback returns the client-level listener that requestSucceeded or
     * requestFailed then receives.
     */
    public interface BaseHttpRequestListener {
        WebServiceClientListener requestStarted(BaseHttpRequest request);

        WebServiceClientListener requestSucceededWithResult(BaseHttpRequest request, String response);

        WebServiceClientListener requestFailedWithError(BaseHttpRequest request, String errorResponse, boolean cancelled);

        void requestDidComplete(BaseHttpRequest request);

        void downloadProgressUpdated(String filePath, float progress);
    }

    protected static final Gson GSON = new Gson();

    protected WebSession session;
    protected BaseHttpRequestListener requestListener;
    protected boolean forceErrorDisplay;
    protected RequestWrapper wrapper;
    protected String method;
    protected WebServiceClient parent;
    protected UploadRequestListener uploadListener;
    protected int requestID;
    private boolean running;
    /**
     * volatile because cancel runs on the calling thread while doInBackground reads the flag on a
     * worker thread.
     */
    private volatile boolean cancelled;
    private AsyncTask<Void, Void, String> task;
    protected int statusCode;

    public BaseHttpRequest(WebSession session, BaseHttpRequestListener listener, boolean forceErrorDisplay,
            RequestWrapper wrapper, String method) {
        this.session = session;
        this.requestListener = listener;
        this.forceErrorDisplay = forceErrorDisplay;
        this.wrapper = wrapper;
        this.method = method;
    }

    public void setParentClient(WebServiceClient parent) {
        this.parent = parent;
    }

    public void setRequestID(int requestID) {
        this.requestID = requestID;
    }

    public void setUploadListener(UploadRequestListener uploadListener) {
        this.uploadListener = uploadListener;
    }

    public boolean isRunning() {
        return running;
    }

    public void start() {
        running = true;
        requestListener.requestStarted(this);
        task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    // A request cancelled before its worker runs skips the network call entirely.
                    return cancelled ? null : perform();
                } catch (Exception e) {
                    ALog.out(e.toString());
                    // Any exception, network or otherwise, is reported as status 0, which
                    // requestFailed shows as a network error.
                    statusCode = 0;
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String response) {
                complete(response);
            }

            @Override
            protected void onCancelled(String response) {
                // A task stopped by task.cancel arrives here instead of onPostExecute; complete
                // still reports the cancellation because the flag is set.
                complete(null);
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void cancel() {
        cancelled = true;
        if (task != null) {
            // true lets the worker thread be interrupted mid-request.
            task.cancel(true);
        }
    }

    /** Runs off the main thread: sends the request, sets statusCode (0 for no answer) and returns the body. */
    protected String perform() throws Exception {
        // Credentials come from the session only when the wrapper has none, so auth already set on
        // the wrapper is kept.
        if (wrapper.getAuth() == null) {
            wrapper.setAuth(new AuthPayload(session.getUsername(), session.getSecret(), 0));
        }
        HttpPost post = new HttpPost(session.getBaseURL() + method);
        post.setEntity(new StringEntity(GSON.toJson(wrapper), "UTF-8"));
        post.setHeader("Content-Type", "application/json");
        // A new client for each request, with the Expect: 100-continue handshake off.
        HttpResponse response = WebMethodHttpClient.newInstance(false).execute(post);
        statusCode = response.getStatusLine().getStatusCode();
        // A reply with no body yields null, which complete passes on as the response.
        return response.getEntity() == null ? null : EntityUtils.toString(response.getEntity(), "UTF-8");
    }

    private void complete(String response) {
        ALog.out(method + " " + statusCode);
        // Cancellation wins over any status code, and the listener's return value is ignored, so
        // neither requestSucceeded nor requestFailed runs.
        if (cancelled) {
            requestListener.requestFailedWithError(this, null, true);
        } else if (statusCode == 200) {
            requestSucceeded(requestListener.requestSucceededWithResult(this, response), response);
        } else {
            requestFailed(requestListener.requestFailedWithError(this, response, false), response);
        }
        // running is cleared before requestDidComplete, so the listener sees the request as
        // finished.
        running = false;
        requestListener.requestDidComplete(this);
    }

    protected abstract void requestSucceeded(WebServiceClientListener listener, String response);

    protected void requestFailed(WebServiceClientListener listener, String response) {
        // 0 means no reply and 507 means out of storage; any other code shows the reply's message
        // field when the body parses as a JSON object, or a null message otherwise.
        if (statusCode == 0) {
            parent.displayNetworkError();
        } else if (statusCode == 507) {
            parent.displayOutOfSpaceError();
        } else {
            String message = null;
            try {
                JsonObject reply = object(response);
                message = reply.has("message") ? reply.get("message").getAsString() : null;
            } catch (RuntimeException e) {
                ALog.out(e.toString());
            }
            parent.displayRequestError(message, forceErrorDisplay, null);
        }
    }

    /** Parses a JSON object reply. */
    protected static JsonObject object(String response) {
        return JsonParser.parseString(response).getAsJsonObject();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "#" + requestID;
    }
}
