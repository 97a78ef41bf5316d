/*
 * Immutable pair of username and password for one saved login entry; both values are set once in
 * the constructor and have no setters.
 */
package com.mg.usercentersdk.platform.model;

/**
 * 登录历史中的一个账号（账号与密码）
 */
public class UserBean {
    private String username;
    private String password;

    public UserBean(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
