/*
 * Plain mutable holder of the signed-in user's userid, face and money, all strings that stay null
 * until set; PayCentActivity shows money as the balance.
 */
package com.yy.ppmh.entity;

/**
 * The signed-in user as the server's checkLogin returns it in userInfo.
 */
public class UserBean {
    private String userid;
    private String face;
    private String money;

    public UserBean() {
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }
}
