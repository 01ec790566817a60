/*
 * Holds everything needed to send one call and read its answer. The type parameter T ties its
 * BaseParser to the Response<T> and OnResponseListener<T> that receive the result. Every field
 * starts unset except the method, which defaults to GET.
 */
package com.yy.ppmh.framework.net.fgview;

import java.util.HashMap;

/**
 * One HTTP request: method (1 = POST with the params form-encoded, 4 = GET), URL, params and the
 * parser of its body.
 */
public class Request<T> {
    public static final int METHOD_POST = 1;
    public static final int METHOD_GET = 4;

    private int requestMethod = METHOD_GET;
    private String url;
    /**
     * Null until setRequestParams is called; the setter stores the given map itself, so it is the
     * same object getRequestParams returns.
     */
    private HashMap<String, String> requestParams;
    /**
     * Null until setBaseParser is called; its result type is the T of this request.
     */
    private BaseParser<T> baseParser;

    public int getRequestMethod() {
        return requestMethod;
    }

    public void setRequestMethod(int requestMethod) {
        this.requestMethod = requestMethod;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public HashMap<String, String> getRequestParams() {
        return requestParams;
    }

    public void setRequestParams(HashMap<String, String> requestParams) {
        this.requestParams = requestParams;
    }

    public BaseParser<T> getBaseParser() {
        return baseParser;
    }

    public void setBaseParser(BaseParser<T> baseParser) {
        this.baseParser = baseParser;
    }
}
