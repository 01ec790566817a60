/*
 * Describes one cartoon entry, with every field held as a string, even click and money. It is
 * Serializable, and SaveUtil also stores lists of it as Gson JSON and matches entries by getId.
 * Because equals and hashCode are not overridden, List.remove only finds the very same object.
 */
package com.yy.ppmh.entity;

import java.io.Serializable;

public class CommonCartoonBean implements Serializable {
    private String click;
    private String id;
    private String litpic;
    private String money;
    private String pubdate;
    private String shorttitle;
    private String title;
    private String type;
    /**
     * A constant value for the type field. Nothing in this class sets type to it.
     */
    public static final String TYPE_SERIAL_CARTOON = "type_serial_cartoon";

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setClick(String click) {
        this.click = click;
    }

    public String getClick() {
        return click;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setLitpic(String litpic) {
        this.litpic = litpic;
    }

    public String getLitpic() {
        return litpic;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getMoney() {
        return money;
    }

    public void setPubdate(String pubdate) {
        this.pubdate = pubdate;
    }

    public String getPubdate() {
        return pubdate;
    }

    public void setShorttitle(String shorttitle) {
        this.shorttitle = shorttitle;
    }

    public String getShorttitle() {
        return shorttitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
