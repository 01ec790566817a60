/*
 * Runs one HTTP request per execute call on a new daemon thread and hands the outcome back through
 * a main-looper Handler. The optional loading dialog is shown on the calling thread before the
 * request starts, so execute belongs on the main thread, and it is dismissed just before the
 * callback whatever the outcome. A 200 body is read as UTF-8 and given to the request's
 * BaseParser; a non-200 status or a failed connection becomes a connection error, a DataException
 * a data error, and anything else an other error. Error dialogs appear only when enabled and the
 * context is an Activity that is not finishing.
 */
package com.yy.ppmh.framework.net.fgview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.yy.ppmh.framework.log.L;
import com.yy.ppmh.framework.net.exception.DataException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Runs a Request off the main thread with HttpURLConnection, parses the body with the request's
 * parser and calls exactly one listener method on the main thread.
 */
public class Action {
    private static final String TAG = "Action";
    /**
     * Applies to connecting and to each read, so a stalled server fails after 15 seconds with an
     * IOException.
     */
    private static final int TIMEOUT_MILLIS = 15000;
    private static final String CHARSET = "UTF-8";

    private final Context context;
    /**
     * Bound to the main looper, so every callback and dialog change runs on the UI thread
     * whichever thread execute was called from.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean loadingTipOpen;
    private boolean showErrorDialog;

    public Action(Context context) {
        this.context = context;
    }

    public void setDefaultLoadingTipOpen(boolean open) {
        this.loadingTipOpen = open;
    }

    public void setShowErrorDialog(boolean show) {
        this.showErrorDialog = show;
    }

    public <T> void execute(final Request<T> request, final OnResponseListener<T> listener) {
        // Null when loading tips are off or the activity is finishing; every dismiss below accepts
        // null.
        final ProgressDialog loading = loadingTipOpen ? showLoading() : null;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays 0 until getResponseCode succeeds, which is how the IOException handler
                // tells a failed connection from a failure after a status arrived.
                int status = 0;
                HttpURLConnection conn = null;
                try {
                    conn = open(request);
                    status = conn.getResponseCode();
                    // Any status but 200, including other 2xx codes such as 204, goes to
                    // onResponseConnectionError; a 404 shows 网络连接失败（404）.
                    if (status != HttpURLConnection.HTTP_OK) {
                        deliverConnectionError(request, listener, loading, status);
                        return;
                    }
                    String body = read(conn.getInputStream());
                    BaseParser<T> parser = request.getBaseParser();
                    // With no parser, onResponseFinished still runs, with a Response whose value
                    // is null.
                    T t = parser == null ? null : parser.parseResData(body);
                    final Response<T> response = new Response<T>();
                    response.setT(t);
                    // The Response is built on this thread and only read on the main thread after
                    // the post.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismiss(loading);
                            listener.onResponseFinished(request, response);
                        }
                    });
                } catch (DataException e) {
                    // The parser rejected the body; the listener gets only the request, with no
                    // Response.
                    L.e(TAG, "data error " + request.getUrl() + ": " + e);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismiss(loading);
                            showError("数据解析失败");
                            listener.onResponseDataError(request);
                        }
                    });
                } catch (IOException e) {
                    L.e(TAG, "connection error " + request.getUrl() + ": " + e);
                    // No status means the connection itself failed, such as an unknown host or a
                    // connect timeout, reported as status 0; after a status, a failed body read is
                    // an other error carrying that status.
                    if (status == 0) {
                        deliverConnectionError(request, listener, loading, 0);
                    } else {
                        deliverOtherError(request, listener, loading, status, e);
                    }
                } catch (Exception e) {
                    // Also catches a RuntimeException from the parser, so the listener always
                    // hears back and the dialog is always dismissed.
                    L.e(TAG, "error " + request.getUrl() + ": " + e);
                    deliverOtherError(request, listener, loading, status, e);
                } finally {
                    // Runs after the result is posted; the body is already a String, so
                    // disconnecting cannot affect delivery.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }, "Action-request");
        // Daemon threads do not keep the process alive; each call starts its own thread, with no
        // limit on how many run at once.
        thread.setDaemon(true);
        thread.start();
    }

    private <T> void deliverConnectionError(final Request<T> request, final OnResponseListener<T> listener,
                                            final ProgressDialog loading, final int status) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                dismiss(loading);
                // Status 0 gets the plain message; any other status is appended in full-width
                // brackets.
                showError(status == 0 ? "网络连接失败" : "网络连接失败（" + status + "）");
                listener.onResponseConnectionError(request, status);
            }
        });
    }

    private <T> void deliverOtherError(final Request<T> request, final OnResponseListener<T> listener,
                                     final ProgressDialog loading, int status, Exception e) {
        // Built on the worker thread, with the exception turned into text (class name and message)
        // before posting; the status is 0 when no response code was read.
        final Response.ErrorMsg errorMsg = new Response.ErrorMsg(status, String.valueOf(e));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                dismiss(loading);
                showError("请求失败：" + errorMsg.getMessage());
                listener.onResponseOtherError(request, errorMsg);
            }
        });
    }

    private static HttpURLConnection open(Request<?> request) throws IOException {
        String url = request.getUrl();
        // POST sends the encoded parameters as the body; any other method sends GET with them
        // appended to the URL.
        boolean post = request.getRequestMethod() == Request.METHOD_POST;
        String params = encode(request.getRequestParams());
        if (!post && params.length() > 0) {
            // Joins with & when the URL already has a query, so "a?x=1" plus "y=2" gives
            // "a?x=1&y=2".
            url = url + (url.indexOf('?') >= 0 ? "&" : "?") + params;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT_MILLIS);
        conn.setReadTimeout(TIMEOUT_MILLIS);
        conn.setUseCaches(false);
        conn.setRequestProperty("Accept-Charset", CHARSET);
        if (post) {
            byte[] data = params.getBytes(CHARSET);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
            // Sends Content-Length up front without buffering the body; the length has to match
            // the bytes written below.
            conn.setFixedLengthStreamingMode(data.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(data);
            } finally {
                out.close();
            }
        } else {
            conn.setRequestMethod("GET");
        }
        return conn;
    }

    /**
     * Builds form-encoded text in the map's iteration order: {name: "a b"} gives name=a+b, and a
     * null or empty map gives an empty string.
     */
    private static String encode(Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // A null value is sent as an empty one, name=, since URLEncoder does not accept
                // null.
                String value = entry.getValue() == null ? "" : entry.getValue();
                sb.append(URLEncoder.encode(entry.getKey(), CHARSET)).append('=')
                        .append(URLEncoder.encode(value, CHARSET));
            }
        }
        return sb.toString();
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // The whole body is buffered before decoding, so a multi-byte UTF-8 character split
            // across two reads still decodes intact.
            return new String(out.toByteArray(), CHARSET);
        } finally {
            in.close();
        }
    }

    private boolean activityAlive() {
        // False for any context that is not an Activity, so such callers never get loading or
        // error dialogs, which need an activity window.
        return context instanceof Activity && !((Activity) context).isFinishing();
    }

    private ProgressDialog showLoading() {
        if (!activityAlive()) {
            return null;
        }
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("加载中...");
        // Not cancellable, so it stays up until the result is posted.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    private void dismiss(ProgressDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (RuntimeException e) {
                // the window is already gone with its activity
            }
        }
    }

    private void showError(String message) {
        // Checked on the main thread at delivery time, so an activity that finished while the
        // request ran gets no dialog.
        if (showErrorDialog && activityAlive()) {
            new AlertDialog.Builder(context)
                    .setTitle("提示")
                    .setMessage(message)
                    .setPositiveButton("确定", null)
                    .show();
        }
    }
}
