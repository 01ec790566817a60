/*
 * Empty Serializable base type that entity classes can extend.
 */
package com.yy.ppmh.entity;

import java.io.Serializable;

public class BaseBean implements Serializable {
}
