/*
 * Mutable holder for the signed-in user's id, token and account name, plus three binding flags.
 * ThirdPartyLogin reads the id, token and account from it to build the login callback JSON and to
 * fill UserInfoApplication.
 */
package com.mg.usercentersdk.platform.model;

public class UserInfo {
    private String id;
    private String token;
    private String account;
    /**
     * Each flag stays false until its setter runs; the getters use the get prefix, not is.
     */
    private boolean bindEmail;
    private boolean bindPhone;
    private boolean passwordProtected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public boolean getBindEmail() {
        return bindEmail;
    }

    public void setBindEmail(boolean bindEmail) {
        this.bindEmail = bindEmail;
    }

    public boolean getBindPhone() {
        return bindPhone;
    }

    public void setBindPhone(boolean bindPhone) {
        this.bindPhone = bindPhone;
    }

    public void setPasswordProtected(boolean passwordProtected) {
        this.passwordProtected = passwordProtected;
    }
}
