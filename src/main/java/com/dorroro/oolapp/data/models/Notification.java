/*
 * Models one notification as Gson reads it from JSON. It is not a Realm model, so it is never
 * stored by Realm. The tag field holds the kind of notification, and the TYPE_ constants list the
 * kinds named here. Two nested UserDto objects carry the user who owns the notification and the
 * user who acted. creationDate is parsed by a custom deserializer, and its getter returns
 * relative-time text rather than the Date.
 */
package com.dorroro.oolapp.data.models;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.dorroro.oolapp.util.TimestampDeserializer;
import com.dorroro.oolapp.util.Utility;

import java.util.Date;

public class Notification {



    /**
     * Candidate values for the type argument of the constructor, which stores it in tag. The
     * values mix upper-case keys and lower-case keys, so comparisons must match the exact string.
     */
    public static final String TYPE_DEFAULT     = "default_notification";
    public static final String TYPE_FOLLOW      = "FRIEND_HAS_FOLLOWED_YOU";
    public static final String TYPE_LIKE        = "LIKE";
    public static final String TYPE_TAG         = "FRIEND_HAS_MENTIONED_YOU";
    public static final String TYPE_NEW_POST    = "new_post";
    public static final String TYPE_COMMENT     = "COMMENT";
    public static final String TYPE_FB_FRIEND_JOINED = "fb_friend_joined";




    /**
     * These four fields have no SerializedName annotation, so Gson matches them by their field
     * names.
     */
    private String body;
    private String actionLink;
    private String tag;
    private String firebaseStatus;

    @SerializedName("id")
    private int notificationId;
    /**
     * The JSON afriend flag is exposed through isFriend and setaFriend.
     */
    @SerializedName("afriend")
    private boolean afriend;
    @SerializedName("seen")
    private boolean seen;
    @SerializedName("postId")
    private int postId;
    @JsonAdapter(TimestampDeserializer.class)
    @SerializedName("creationDate")
    private Date creationDate;
    @SerializedName("notificationOwnerDto")
    private UserDto notificationOwner;
    @SerializedName("actionTakerDto")
    private UserDto actionTaker;

    /**
     * Sets only body, tag, afriend and postId. The id, seen, date and both users keep their
     * default values until their setters are called.
     */
    public Notification(String body, String picurl, String type, boolean isFriend, int postId) {
        this.body = body;
        this.tag = type;
        this.afriend = isFriend;
        this.postId = postId;
    }


    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }


    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public boolean isFriend() {
        return afriend;
    }

    public void setaFriend(boolean afriend) {
        this.afriend = afriend;
    }

    public int getPostId() {
        return postId;
    }

    public void setPostId(int postId) {
        this.postId = postId;
    }


    public int getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public String getActionLink() {
        return actionLink;
    }

    public void setActionLink(String actionLink) {
        this.actionLink = actionLink;
    }

    public boolean isSeen() {
        return seen;
    }

    public void setSeen(boolean seen) {
        this.seen = seen;
    }

    /**
     * Returns formatted text from Utility, not the Date, so this getter and setCreationDate take
     * different types.
     */
    public String getCreationDate() {
        return Utility.getCreatedFromString(creationDate);
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }


    public String getFirebaseStatus() {
        return firebaseStatus;
    }

    public void setFirebaseStatus(String firebaseStatus) {
        this.firebaseStatus = firebaseStatus;
    }


    public UserDto getActionTaker() {
        return actionTaker;
    }

    public void setActionTaker(UserDto actionTaker) {
        this.actionTaker = actionTaker;
    }

    public UserDto getNotificationOwner() {
        return notificationOwner;
    }

    public void setNotificationOwner(UserDto notificationOwner) {
        this.notificationOwner = notificationOwner;
    }
}
