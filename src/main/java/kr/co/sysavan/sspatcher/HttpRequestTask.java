/*
 * Runs one GET through a single shared OkHttp client and keeps the status code and body bytes for
 * the callback and the getters. setRequest and setCallback must be called before the task runs.
 * doInBackground fills the fields, and onPostExecute turns them into one onResult call.
 */
package kr.co.sysavan.sspatcher;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

/**
 * One HTTP GET. The callback hears of it on the main thread: onResult(code, true, false) for a 2xx
 * response, onResult(code, false, false) for another status, onResult(0, false, timedOut) for none,
 * onResult(0, false, true) when cancelled.
 */
public class HttpRequestTask extends BackgroundTask {
    /**
     * Shared by every task and built lazily in prepare under the class lock.
     */
    private static OkHttpClient client = null;

    private String url;
    private int connectTimeoutMs;
    private int readTimeoutMs;
    private DownloadCallback callback = null;
    private int statusCode = 0;
    private byte[] responseBytes = null;
    /**
     * Set only by a SocketTimeoutException, which lets the callback tell a timeout apart from
     * other failures.
     */
    private boolean timedOut = false;

    public HttpRequestTask() {
    }

    /** Builds the one process-wide client if none exists yet. */
    public void prepare() {
        synchronized (HttpRequestTask.class) {
            if (client == null) {
                client = new OkHttpClient();
            }
        }
    }

    public void setRequest(String url, int connectTimeoutMs, int readTimeoutMs) {
        this.url = url;
        this.connectTimeoutMs = connectTimeoutMs;
        this.readTimeoutMs = readTimeoutMs;
    }

    public void setCallback(DownloadCallback callback) {
        this.callback = callback;
    }

    public byte[] getResponseBytes() {
        return responseBytes;
    }

    public String getResponseString() {
        return responseBytes == null ? null : new String(responseBytes, Charset.forName("UTF-8"));
    }

    @Override
    protected Object doInBackground(Object... params) {
        prepare();
        // The clone carries this request's timeouts, so the shared client's settings stay
        // unchanged for other tasks.
        OkHttpClient request = client.clone();
        request.setConnectTimeout(connectTimeoutMs, TimeUnit.MILLISECONDS);
        request.setReadTimeout(readTimeoutMs, TimeUnit.MILLISECONDS);
        try {
            Response response = request.newCall(new Request.Builder().url(url).build()).execute();
            statusCode = response.code();
            // statusCode and responseBytes are set only when a response arrived, whatever its
            // status; after any caught exception they keep 0 and null.
            responseBytes = response.body().bytes();
        } catch (SocketTimeoutException e) {
            timedOut = true;
        } catch (IOException | IllegalArgumentException e) {
            Logger.debug("sspatcher", String.format("request failed(%s): %s", url, e));
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        if (callback == null) {
            return;
        }
        // The outcome depends on whether bytes were read. A 404 response gives onResult(404,
        // false, false), while an exception gives onResult(0, false, timedOut).
        if (responseBytes != null) {
            callback.onResult(statusCode, statusCode >= 200 && statusCode < 300, false);
        } else {
            callback.onResult(0, false, timedOut);
        }
    }

    @Override
    protected void onCancelled() {
        if (callback != null) {
            // Cancellation reports the same triple as a timeout, onResult(0, false, true).
            callback.onResult(0, false, true);
        }
    }
}
