/*
 * Gson holder for the "users" array of a people reply, which PeopleRepository hands on to its
 * callbacks.
 */
package com.dorroro.oolapp.data.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UsersToFollowReponse {
    @SerializedName("users")
    private List<UserDto> users;


    public UsersToFollowReponse(List<UserDto> users) {
        this.users = users;
    }

    public List<UserDto> getUsers() {
        return users;
    }
}
