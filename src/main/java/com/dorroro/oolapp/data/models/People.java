/*
 * Holds a person's first and last name, picture location and user id, matched by Gson to the JSON
 * keys fName, lName, pictureLocation and userId. The fields are public as well as having getters
 * and setters, so either path reads and writes the same values.
 */
package com.dorroro.oolapp.data.models;

import com.google.gson.annotations.SerializedName;

public class People {
    @SerializedName("fName")
    public String fName;
    @SerializedName("lName")
    public String lName;
    @SerializedName("pictureLocation")
    public String pictureLocation;
    @SerializedName("userId")
    public int userId;


    /**
     * The argument order is first name, last name, picture location, then id.
     */
    public People(String fName, String lname, String picLocation, int id ) {
        this.fName = fName;
        this.lName = lname;
        this.pictureLocation = picLocation;
        this.userId = id;
    }

    public String getfName() {
        return fName;
    }

    public void setfName(String fName) {
        this.fName = fName;
    }

    public String getlName() {
        return lName;
    }

    public void setlName(String lName) {
        this.lName = lName;
    }

    public String getPictureLocation() {
        return pictureLocation;
    }

    public void setPictureLocation(String pictureLocation) {
        this.pictureLocation = pictureLocation;
    }


    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
