/*
 * Friend entry that Gson fills from the id, name and installed keys, and that is written to and
 * rebuilt from a Parcel one field at a time.
 */
package com.dorroro.oolapp.data.models.facebook;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the Graph API friends reply ("data" of /{user-id}/friends). Parcelable, so a list of
 * them can travel in an Intent.
 */
public class FacebookFriend implements Parcelable {
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("installed")
    private boolean installed;

    /**
     * Reads in the order writeToParcel writes: id, name, then installed as a single byte where any
     * nonzero value means true. Changing the order on one side only would scramble the fields.
     */
    protected FacebookFriend(Parcel in) {
        id = in.readString();
        name = in.readString();
        installed = in.readByte() != 0;
    }

    public static final Creator<FacebookFriend> CREATOR = new Creator<FacebookFriend>() {
        @Override
        public FacebookFriend createFromParcel(Parcel in) {
            return new FacebookFriend(in);
        }

        @Override
        public FacebookFriend[] newArray(int size) {
            return new FacebookFriend[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        // true is written as 1 and false as 0, the byte the Parcel constructor reads back.
        dest.writeByte((byte) (installed ? 1 : 0));
    }
}
