/*
 * Gson model of a user, mapped to snake_case JSON keys. The login screen fills the name, email and
 * password to send. Server answers supply the id and the srsf token, which have getters but no
 * setters. The password has a setter and no getter.
 */
package com.ai.privatephone.model;

import com.google.gson.annotations.SerializedName;

public class UserInfo {

    @SerializedName("user_id")
    private long userId;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("email")
    private String email;
    @SerializedName("password")
    private String password;
    @SerializedName("srsf_token")
    private String srsfToken;

    public long getUserId() {
        return userId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSrsfToken() {
        return srsfToken;
    }
}
