/*
 * Plain mutable holder of one serial comic: a string id, a cover image URI in litpic, the name in
 * typename and info text, all null until set. The home serial list shows litpic as the cover and
 * typename as the row's text.
 */
package com.yy.ppmh.entity;

/**
 * One serial comic as loadSerialList returns it.
 */
public class SerialCartoonData {
    private String id;
    private String litpic;
    private String typename;
    private String info;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLitpic() {
        return litpic;
    }

    public void setLitpic(String litpic) {
        this.litpic = litpic;
    }

    public String getTypename() {
        return typename;
    }

    public void setTypename(String typename) {
        this.typename = typename;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
