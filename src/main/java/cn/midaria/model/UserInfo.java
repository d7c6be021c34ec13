/*
 * Holds the logged-in user's id, phone, account name, session token and numeric type. Every field
 * except account has a setter, so account can only be read here.
 */
package cn.midaria.model;

/**
 * The logged-in user; type tells personal from business users.
 */
public class UserInfo {
    private String id;
    private String phone;
    private String account;
    private String userToken;
    private int type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAccount() {
        return account;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
