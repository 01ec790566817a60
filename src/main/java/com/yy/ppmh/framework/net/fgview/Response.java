/*
 * Carries the parsed value of a successful request, with ErrorMsg as the immutable
 * code-and-message pair handed to onResponseOtherError.
 */
package com.yy.ppmh.framework.net.fgview;

/**
 * The parsed result of a request.
 */
public class Response<T> {
    /**
     * Null until setT is called.
     */
    private T t;

    public T getT() {
        return t;
    }

    public void setT(T t) {
        this.t = t;
    }

    /**
     * What went wrong with a request that neither connected badly nor failed to parse.
     */
    public static class ErrorMsg {
        private final int code;
        private final String message;

        public ErrorMsg(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}
