/*
 * Sends each sendRequest call as a form POST on a new thread and reports the outcome to one
 * HttpCallback through a main-thread Handler, so callbacks may touch views. A missing network is
 * reported without starting a thread, but that report is still posted rather than called directly.
 * Failures are sorted into RequestFailureCode values by HTTP status, connection exception and
 * timeout.
 */
package com.alvavia.cointrade.httprequest;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.ArrayMap;

import com.alvavia.cointrade.util.AppUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;

/**
 * POSTs a form to AppUtil.baseUrl + path on a background thread and calls back on the main
 * thread. The tag and the url handed back both hold the path, so callers tell requests apart by
 * url.contains(path).
 */
public class HttpRequest {

    /**
     * Milliseconds: 10 s to connect and 15 s to wait between reads.
     */
    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final int READ_TIMEOUT = 15 * 1000;

    public interface HttpCallback {

        void onRequestSuccess(String tag, String url, String response);

        void onRequestFailure(String tag, String url, RequestFailureCode failureCode);
    }

    private HttpCallback callback;
    /**
     * Bound to the main looper, so posts from worker threads run on the UI thread whichever thread
     * built this object.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public HttpRequest(HttpCallback callback) {
        this.callback = callback;
    }

    public void sendRequest(final String path, final ArrayMap<String, Object> params) {
        final String url = AppUtil.baseUrl + path;
        // Checked on the calling thread before any thread starts. With no network, the failure is
        // posted, so it arrives after sendRequest has returned.
        if (!AppUtil.isNetworkAvailable()) {
            deliverFailure(path, url, RequestFailureCode.NETWORK_CONNECT_FAILURE);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String response = post(url, encodeForm(params));
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onRequestSuccess(path, url, response);
                        }
                    });
                } catch (HttpStatusException e) {
                    // A 4xx status counts as a parameter error; any other non-200 status, such as
                    // 500, becomes OTHER_ERROR.
                    deliverFailure(path, url, e.status >= 400 && e.status < 500
                            ? RequestFailureCode.REQUEST_PARAMES_ERROR : RequestFailureCode.OTHER_ERROR);
                } catch (ConnectException | UnknownHostException e) {
                    deliverFailure(path, url, RequestFailureCode.SERVICE_CONNECT_FAILURE);
                } catch (SocketTimeoutException e) {
                    deliverFailure(path, url, RequestFailureCode.RESPONSE_TIMEOUT);
                } catch (IOException e) {
                    // Any other IOException, such as a broken read of the body, lands here.
                    // HttpStatusException and the timeout must be caught above this line, because
                    // they are IOExceptions too.
                    deliverFailure(path, url, RequestFailureCode.OTHER_ERROR);
                }
            }
        }).start();
    }

    private void deliverFailure(final String path, final String url, final RequestFailureCode code) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onRequestFailure(path, url, code);
            }
        });
    }

    /**
     * Joins key=value pairs with & in the map's index order, URL-encoding both sides as UTF-8.
     * Values go through String.valueOf, so a null value becomes the text "null", and an empty map
     * gives an empty body. For example, a=1 and b="x y" encode as a=1&b=x+y.
     */
    private static String encodeForm(ArrayMap<String, Object> params) throws IOException {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < params.size(); i++) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(params.keyAt(i), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(params.valueAt(i)), "UTF-8"));
        }
        return form.toString();
    }

    /**
     * Returns the body of a 200 response decoded as UTF-8. Any other status throws
     * HttpStatusException before the body is read, and the connection is disconnected on every
     * path.
     */
    private static String post(String url, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
            int status = connection.getResponseCode();
            // Only exactly 200 counts as success, so 201 or 204 also fail.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new HttpStatusException(status);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                body.write(buffer, 0, read);
            }
            in.close();
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Carries the status out of post so sendRequest can choose the failure code; extending
     * IOException lets it fit post's throws clause.
     */
    private static class HttpStatusException extends IOException {

        private final int status;

        HttpStatusException(int status) {
            super("HTTP " + status);
            this.status = status;
        }
    }
}
