/*
 * Lets an object expose and replace an execution scope held as an untyped Object.
 */
package com.yy.ppmh.event.util;

public interface HasExecutionScope {
    public Object getExecutionScope();

    public void setExecutionScope(Object executionScope);
}
