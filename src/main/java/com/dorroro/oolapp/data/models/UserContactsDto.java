/*
 * Pairs a user id with a list of mobile numbers under the Gson keys mobileNumbers and userId; only
 * the constructor sets them.
 */
package com.dorroro.oolapp.data.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class UserContactsDto {
    @SerializedName("mobileNumbers")
    ArrayList<String> mobileNumbers;
    @SerializedName("userId")
    int userId;

    public UserContactsDto(ArrayList<String> mobileNumbers, int userId) {
        this.mobileNumbers = mobileNumbers;
        this.userId = userId;
    }
}
