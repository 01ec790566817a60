/*
 * Carries one cartoon's detail data: the id, info, litpic, typename and writer strings, plus
 * archivesList, a list of CommonCartoonBean entries. It extends BaseBean and only stores and
 * returns values through plain getters and setters, with no checks or copying.
 */
package com.yy.ppmh.entity;

import java.util.ArrayList;

public class CartoonDetailBean extends BaseBean {
    /**
     * Stays null until set. The setter keeps the caller's list itself, not a copy.
     */
    private ArrayList<CommonCartoonBean> archivesList;
    private String id;
    private String info;
    private String litpic;
    private String typename;
    private String writer;

    public void setArchivesList(ArrayList<CommonCartoonBean> archivesList) {
        this.archivesList = archivesList;
    }

    public ArrayList<CommonCartoonBean> getArchivesList() {
        return archivesList;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getInfo() {
        return info;
    }

    public void setLitpic(String litpic) {
        this.litpic = litpic;
    }

    public String getLitpic() {
        return litpic;
    }

    public void setTypename(String typename) {
        this.typename = typename;
    }

    public String getTypename() {
        return typename;
    }

    public void setWriter(String writer) {
        this.writer = writer;
    }

    public String getWriter() {
        return writer;
    }
}
