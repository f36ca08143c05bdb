/*
 * Models one app user as a single object that Gson reads from JSON through its SerializedName
 * keys, that Realm stores keyed on userId, and that Android passes between components as a
 * Parcelable. The Parcel constructor and writeToParcel must handle the same fields in the same
 * order. Two local flags, bioVoiceChanged and photoChanged, carry no SerializedName and are left
 * out of the parcel. Some setters adjust their input: the password is hashed through md5, and the
 * bio voice path loses one leading slash. Several getters return an empty string in place of null.
 */
package com.dorroro.oolapp.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.dorroro.oolapp.util.Utility;

import io.realm.RealmModel;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

@RealmClass
public class User implements Parcelable, RealmModel {

    @PrimaryKey
    @SerializedName("userId")
    private int userId;
    @SerializedName("altEmail")
    private String altEmail;
    @SerializedName("bioText")
    private String bioText;
    @SerializedName("bioVoice")
    private String bioVoice;
    @SerializedName("birthdate")
    private String birthdate;
    @SerializedName("country")
    private String country;
    @SerializedName("creationDate")
    private String creationDate;
    @SerializedName("email")
    private String email;
    @SerializedName("password")
    private String password;
    @SerializedName("username")
    private String username;
    @SerializedName("fName")
    private String fName;
    @SerializedName("followeesCount")
    private int followeesCount;
    @SerializedName("followingCount")
    private int followingCount;
    @SerializedName("lName")
    private String lName;
    @SerializedName("mobile")
    private String mobile;
    @SerializedName("modDate")
    private String modDate;
    @SerializedName("oolCount")
    private int oolCount;
    @SerializedName("pictureLocation")
    private String pictureLocation;
    @SerializedName("postsCount")
    private int postsCount;
    @SerializedName("authToken")
    private String authToken;
    /**
     * The JSON key newUser maps onto isNew, which is read through isNew() and set through
     * setIsNew.
     */
    @SerializedName("newUser")
    private boolean isNew;
    @SerializedName("afriend")
    private boolean afriend;
    @SerializedName("celebrity")
    private boolean celebrity;

    /**
     * Not written to or read from the parcel, so a copy rebuilt through CREATOR has this flag and
     * photoChanged set to false.
     */
    private boolean bioVoiceChanged;
    private boolean photoChanged;

    /**
     * Reads fields in exactly the order writeToParcel writes them. Parcel is positional, so
     * reordering either side alone shifts every later value into the wrong field. Booleans come
     * back from a byte, and any nonzero value means true.
     */
    protected User(Parcel in) {
        userId = in.readInt();
        altEmail = in.readString();
        bioText = in.readString();
        bioVoice = in.readString();
        birthdate = in.readString();
        country = in.readString();
        creationDate = in.readString();
        email = in.readString();
        password = in.readString();
        username = in.readString();
        fName = in.readString();
        followeesCount = in.readInt();
        followingCount = in.readInt();
        lName = in.readString();
        mobile = in.readString();
        modDate = in.readString();
        oolCount = in.readInt();
        pictureLocation = in.readString();
        postsCount = in.readInt();
        isNew = in.readByte() != 0;
        authToken = in.readString();
        afriend = in.readByte() != 0;
        celebrity = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(userId);
        dest.writeString(altEmail);
        dest.writeString(bioText);
        dest.writeString(bioVoice);
        dest.writeString(birthdate);
        dest.writeString(country);
        dest.writeString(creationDate);
        dest.writeString(email);
        dest.writeString(password);
        dest.writeString(username);
        dest.writeString(fName);
        dest.writeInt(followeesCount);
        dest.writeInt(followingCount);
        dest.writeString(lName);
        dest.writeString(mobile);
        dest.writeString(modDate);
        dest.writeInt(oolCount);
        dest.writeString(pictureLocation);
        dest.writeInt(postsCount);
        // Each boolean is stored as one byte, 1 or 0. isNew sits between postsCount and authToken,
        // which matches the read order in the Parcel constructor.
        dest.writeByte((byte) (isNew ? 1 : 0));
        dest.writeString(authToken);
        dest.writeByte((byte) (afriend ? 1 : 0));
        dest.writeByte((byte) (celebrity ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    /**
     * Realm and Gson build instances through this public no-argument constructor, which leaves
     * every field at its default.
     */
    public User() {

    }

    public String getAltEmail() {
        return altEmail;
    }

    public void setAltEmail(String altEmail) {
        this.altEmail = altEmail;
    }


    public String getBioText() {
        return bioText;
    }

    public void setBioText(String bioText) {
        this.bioText = bioText;
    }

    public String getBioVoice() {
        return bioVoice;
    }

    /**
     * Drops one leading slash if there is one, so "/voice/a.m4a" is stored as "voice/a.m4a". The
     * value "//x" keeps one slash as "/x", and null is stored as null.
     */
    public void setBioVoice(String bioVoice) {
        if(bioVoice != null && bioVoice.startsWith("/"))
            this.bioVoice = bioVoice.substring(1);
        else
            this.bioVoice = bioVoice;

    }

    public String getBirthdate() {
        return birthdate;
    }

    public void setBirthdate(String birthdate) {
        this.birthdate = birthdate;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Stores the md5 hex digest of the given text, not the text itself. setHashedPassword stores
     * its argument as given, so a value that is already hashed is not hashed again.
     */
    public void setPassword(String password) {
        this.password = md5(password);
    }

    public void setHashedPassword(String password){
        this.password = password;
    }

    /**
     * Hashes the platform-default byte encoding of s with MessageDigest and appends each digest
     * byte as lowercase hex through Integer.toHexString. If MD5 is unavailable, it prints the
     * stack trace and returns s unchanged.
     */
    public String md5(String s) {
        MessageDigest digest;
        String txt = s;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++)
                hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
            txt = hexString.toString();
            return txt;

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return txt;

        }
    }

    public String getFName() {
        // Returns "" rather than null when no first name is set; getLName does the same.
        return fName != null ? fName : "";
    }

    public void setfName(String fName) {
        this.fName = fName;
    }

    /**
     * Autoboxes the primitive count, so the result is never null, and an unset count reads as 0.
     * getFollowingCount works the same way.
     */
    public Integer getFolloweesCount() {
        return followeesCount;
    }

    public void setFolloweesCount(int followeesCount) {
        this.followeesCount = followeesCount;
    }

    public Integer getFollowingCount() {
        return followingCount;
    }

    public void setFollowingCount(int followingCount) {
        this.followingCount = followingCount;
    }

    public String getLName() {
        return lName != null ? lName : "";
    }

    public void setlName(String lName) {
        this.lName = lName;
    }

    public String getMobile() {
        // Treats null and the literal text "null" alike as missing and returns "" for both. Any
        // other value is trimmed, so " 555 " becomes "555".
        return mobile != null && !mobile.equals("null") ? mobile.trim() : "";
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getModDate() {
        return modDate;
    }

    public void setModDate(String modDate) {
        this.modDate = modDate;
    }

    public int getOolCount() {
        return oolCount;
    }

    /**
     * Takes an Integer but stores an int, so a null argument throws NullPointerException on
     * unboxing. setPostsCount and setUserId behave the same way.
     */
    public void setOolCount(Integer oolCount) {
        this.oolCount = oolCount;
    }

    public String getPictureLocation() {
        return pictureLocation;
    }

    public String getPictureUrl() {
        // If Utility.isFbImage accepts the stored location, it is returned as is; otherwise it is
        // passed to Utility.getS3FileUrl. Unlike UserDto, this location may be null when it
        // reaches either helper.
        return Utility.isFbImage(getPictureLocation()) ? getPictureLocation(): Utility.getS3FileUrl(getPictureLocation());
    }

    public void setPictureLocation(String pictureLocation) {
        this.pictureLocation = pictureLocation;
    }

    public int getPostsCount() {
        return postsCount;
    }

    public void setPostsCount(Integer postsCount) {
        this.postsCount = postsCount;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    /**
     * Reads the afriend flag, which comes from the JSON key afriend.
     */
    public boolean isFirend() {
        return afriend;
    }

    public void setFirend(boolean afriend) {
        this.afriend = afriend;
    }
    public boolean isCelebrity() {
        return celebrity;
    }

    public void setCelebrity(boolean celebrity) {
        this.celebrity = celebrity;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setIsNew(boolean aNew) {
        isNew = aNew;
    }

    /**
     * Only callers set this flag. setPictureLocation and setBioVoice do not change photoChanged or
     * bioVoiceChanged.
     */
    public boolean isPhotoChanged() {
        return photoChanged;
    }

    public void setPhotoChanged(boolean photoChanged) {
        this.photoChanged = photoChanged;
    }

    public boolean isBioVoiceChanged() {
        return bioVoiceChanged;
    }

    public void setBioVoiceChanged(boolean bioVoiceChanged) {
        this.bioVoiceChanged = bioVoiceChanged;
    }
}
