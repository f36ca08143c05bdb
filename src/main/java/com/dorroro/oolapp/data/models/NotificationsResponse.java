/*
 * Gson holder whose "userNotifications" array becomes the list getUserNotifications returns; a
 * reply without that key leaves it null.
 */
package com.dorroro.oolapp.data.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NotificationsResponse {
    @SerializedName("userNotifications")
    private List<Notification> userNotifications;


    public NotificationsResponse(List<Notification> userNotifications) {
        this.userNotifications = userNotifications;
    }

    public List<Notification> getUserNotifications() {
        return userNotifications;
    }
}
