// Stands in for the xUtils click annotation the app imports under its own package: marks a
// method taking a View that ViewUtils.inject makes the click listener of the view with this id.
package com.yy.ppmh.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnClick {
    /**
     * A single id; xUtils's OnClick takes an id array.
     */
    int value();
}
