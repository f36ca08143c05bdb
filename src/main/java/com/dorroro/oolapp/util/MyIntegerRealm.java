/*
 * Realm model mapped by Gson from userName and userId. The id is the primary key, so Realm keeps
 * at most one object per id. Realm needs the empty constructor to create instances.
 */
package com.dorroro.oolapp.util;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class MyIntegerRealm extends RealmObject{

    @SerializedName("userName")
    private String username;
    @PrimaryKey
    @SerializedName("userId")
    private int id;


    public MyIntegerRealm() {

    }

    public MyIntegerRealm(int id, String username) {
        this.id = id;
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
