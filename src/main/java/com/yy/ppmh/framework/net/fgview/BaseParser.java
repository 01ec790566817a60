/*
 * Subclasses fix the result type T that a Request and its listener share, and report a body that
 * can't become T by throwing DataException.
 */
package com.yy.ppmh.framework.net.fgview;

import com.yy.ppmh.framework.net.exception.DataException;

/**
 * Turns a response body into the request's result.
 */
public abstract class BaseParser<T> {
    public abstract T parseResData(String resBody) throws DataException;
}
