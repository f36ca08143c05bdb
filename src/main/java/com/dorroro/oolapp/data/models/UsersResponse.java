/*
 * Carries a list of UserDto under the JSON key users together with an afterLink string. The
 * constructor and setters only assign these values, so either one may be null.
 */
package com.dorroro.oolapp.data.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UsersResponse {
    @SerializedName("users")
    private List<UserDto> users;
    @SerializedName("afterLink")
    private String afterLink;


    public UsersResponse(List<UserDto> users, String afterLink) {
        this.users = users;
        this.afterLink = afterLink;
    }

    public List<UserDto> getUsers() {
        return users;
    }

    public void setUsers(List<UserDto> users) {
        this.users = users;
    }

    public String getAfterLink() {
        return afterLink;
    }

    public void setAfterLink(String afterLink) {
        this.afterLink = afterLink;
    }
}
