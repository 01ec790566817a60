/*
 * Plain mutable holder of a channel's string id and typename, both null until set.
 */
package com.yy.ppmh.entity;

/**
 * One channel (category) as loadChannelList returns it.
 */
public class SortBean {
    private String id;
    private String typename;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTypename() {
        return typename;
    }

    public void setTypename(String typename) {
        this.typename = typename;
    }
}
