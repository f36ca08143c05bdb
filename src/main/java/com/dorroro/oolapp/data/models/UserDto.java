/*
 * Holds the short form of a user, read from JSON through Gson keys and stored by Realm with userId
 * as the primary key. It keeps ids, names, the picture location, the username, and the celebrity
 * and friend flags. Both constructors that take arguments route through the setters, so any logic
 * added to a setter also applies at construction.
 */
package com.dorroro.oolapp.data.models;

import com.google.gson.annotations.SerializedName;
import com.dorroro.oolapp.util.Utility;

import io.realm.RealmModel;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

@RealmClass
public class UserDto implements RealmModel {
    @PrimaryKey
    @SerializedName("userId")
    private int userId;
    @SerializedName("fName")
    private String fName;
    @SerializedName("lName")
    private String lName;
    @SerializedName("pictureLocation")
    private String pictureLocation;
    /**
     * The field userName reads the JSON key username, whose case differs from the field name.
     */
    @SerializedName("username")
    private String userName;
    /**
     * The JSON key celebrity maps to isCelebrity, which is read through getIsCelebrity.
     */
    @SerializedName("celebrity")
    private boolean isCelebrity;
    @SerializedName("afriend")
    private boolean afriend;


    public UserDto() {
    }

    public UserDto(int id, String userName) {
        setUserId(id);
        setUserName(userName);
    }


    /**
     * Leaves isCelebrity false; only setIsCelebrity changes it.
     */
    public UserDto(int userId, String fname, String lname, String pictureLocation,boolean afriend, String userName) {
        setUserId(userId);
        setfName(fname);
        setlName(lname);
        setPictureLocation(pictureLocation);
        setAFriend(afriend);
        setUserName(userName);
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }


    public String getFName() {
        return fName;
    }

    public String getLName() {
        return lName;
    }

    public String getUserName() {
        return userName;
    }

    public String getPictureLocation() {
        // Returns "" for a null location, so getPictureUrl always passes a non-null string to the
        // Utility helpers.
        return pictureLocation != null? pictureLocation: "";
    }
    public String getPictureUrl() {
        return Utility.isFbImage(getPictureLocation()) ? getPictureLocation(): Utility.getS3FileUrl(getPictureLocation());
    }
    public void setfName(String fName) {
        this.fName = fName;
    }

    public void setlName(String lName) {
        this.lName = lName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPictureLocation(String pictureLocation) {
        this.pictureLocation = pictureLocation;
    }

    public boolean getIsCelebrity() {
        return isCelebrity;
    }

    public void setIsCelebrity(boolean isCelebrity) {
        this.isCelebrity = isCelebrity;
    }

    public boolean isFriend() {
        return afriend;
    }

    public void setAFriend(boolean afriend) {
        this.afriend = afriend;
    }
}
