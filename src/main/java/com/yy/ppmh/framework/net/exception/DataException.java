/*
 * Checked exception that parseResData throws; Action catches it and reports a data error to the
 * listener.
 */
package com.yy.ppmh.framework.net.exception;

/**
 * Thrown by a parser when a response body is not the data it expects.
 */
public class DataException extends Exception {
    public DataException() {
        super();
    }

    public DataException(String message) {
        super(message);
    }
}
