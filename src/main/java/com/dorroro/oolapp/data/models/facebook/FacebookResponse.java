package com.dorroro.oolapp.data.models.facebook;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The Graph API friends reply: {"data": [friend, ...], ...}; the other keys are not read.
 */
public class FacebookResponse {
    @SerializedName("data")
    private ArrayList<FacebookFriend> facebookFriendsList;

    public ArrayList<FacebookFriend> getFacebookFriendsList() {
        return facebookFriendsList;
    }
}
