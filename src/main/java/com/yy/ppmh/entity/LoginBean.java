/*
 * Holds a login reply: a status string, which MineFragment treats as success only when it equals
 * 1, and the returned UserBean.
 */
package com.yy.ppmh.entity;

/**
 * 通用登陆bean
 */
public class LoginBean {
    private String status;
    private UserBean userInfo;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public UserBean getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserBean userInfo) {
        this.userInfo = userInfo;
    }
}
