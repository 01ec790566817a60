/*
 * Callbacks for a Request's outcome: the typed Response on success, or one of three kinds of
 * failure (data, connection or other), the last carrying an ErrorMsg with a code and a message.
 */
package com.yy.ppmh.framework.net.fgview;

/**
 * Exactly one of these is called on the main thread for each executed request.
 */
public interface OnResponseListener<T> {
    void onResponseFinished(Request<T> request, Response<T> response);

    void onResponseDataError(Request<T> request);

    /**
     * statusCode is the HTTP status, or 0 when no connection was made.
     */
    void onResponseConnectionError(Request<T> request, int statusCode);

    void onResponseOtherError(Request<T> request, Response.ErrorMsg errorMsg);
}
