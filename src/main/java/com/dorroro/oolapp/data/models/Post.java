/*
 * Models one post as Gson reads it from JSON and Realm stores it, keyed by postId. Counts for
 * comments, likes, favorites, shares and listens are kept as ints, and each has a text form that
 * switches to a "K" suffix at 1000 using checkIfPointNum. creationDate is parsed by a custom
 * deserializer and is shown through Utility in getCreatedFrom. Mentioned users and comments are
 * Realm lists. Only the no-arg constructor creates the mentions list, and neither constructor
 * creates the comments list.
 */
package com.dorroro.oolapp.data.models;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.dorroro.oolapp.util.MyIntegerRealm;
import com.dorroro.oolapp.util.TimestampDeserializer;
import com.dorroro.oolapp.util.Utility;

import io.realm.RealmList;
import io.realm.RealmModel;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

import java.util.Date;

@RealmClass
public class Post implements RealmModel {

    /**
     * As the Realm primary key, postId must be unique among stored posts.
     */
    @PrimaryKey
    @SerializedName("postId")
    private int postId;

    @SerializedName("userId")
    private int userId;

    @SerializedName("picUrl")
    private String picUrl;
    @SerializedName("caption")
    private String caption;

    @SerializedName("voiceUrl")
    private String voiceUrl;

    @SerializedName("voiceDuration")
    private int voiceDuration;

    @SerializedName("commentCount")
    private int commentCount;

    @SerializedName("likesCount")
    private int likesCount;

    @SerializedName("favoritesCount")
    private int favoritesCount;

    @SerializedName("shareCount")
    private int shareCount;

    @SerializedName("listenCount")
    private int listenCount;

    @SerializedName("longitude")
    private double longitude;

    @SerializedName("latitude")
    private double latitude;

    @SerializedName("postLoctionStr")
    private String postLoctionStr;

    @SerializedName("userDto")
    private UserDto userDto;

    /**
     * Gson parses the creation date with TimestampDeserializer, not its default date handling.
     */
    @JsonAdapter(TimestampDeserializer.class)
    @SerializedName("creationDate")
    private Date creationDate;

    @SerializedName("mentionedUsers")
    private RealmList<MyIntegerRealm> mentionedUsers;
    @SerializedName(value = "liked")
    private boolean liked;
    @SerializedName("favorite")
    private boolean favorite;

    /**
     * Nested comments from JSON are held as a Realm list of Comment objects, each keyed by its own
     * commentId.
     */
    @SerializedName("comments")
    private RealmList<Comment> comments;

    /**
     * Gson's use of this no-arg constructor and Realm's start with an empty, non-null mentions
     * list.
     */
    public Post() {
        setMentionedUsers(new RealmList<MyIntegerRealm>());
    }

    /**
     * Leaves mentionedUsers and comments null, so callers must set them before adding to either
     * list.
     */
    public Post(String picUrl, String caption, int voiceDuration) {

        this.picUrl = picUrl;
        this.caption = caption;
        this.voiceDuration = voiceDuration;
    }

    public String getCreatedFrom() {
        return Utility.getCreatedFromString(getCreationDate());
    }

    public int getPostId() {
        return postId;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getPostLoctionStr() {
        return postLoctionStr;
    }

    public void setPostLoctionStr(String postLoctionStr) {
        this.postLoctionStr = postLoctionStr;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }


    public int getVoiceDuration() {
        return voiceDuration;
    }

    public void setVoiceDuration(int voiceDuration) {
        this.voiceDuration = voiceDuration;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public String getVoiceUrl() {
        return voiceUrl;
    }

    public void setVoiceUrl(String voiceUrl) {
        this.voiceUrl = voiceUrl;
    }

    public int getUserId() {
        return userId;
    }

    public void setPostId(int postId) {
        this.postId = postId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public int getCommentCount() {
        return commentCount;
    }

    /**
     * Counts below 1000 are shown as plain digits. Larger counts are divided by 1000 and trimmed
     * by checkIfPointNum, so 1500 gives 1.5 and then "1.5K", and 2000 gives 2.0, then "2", then
     * "2K".
     */
    public String getCommentCountText() {
        if (getCommentCount() < 1000) return String.valueOf(getCommentCount());
        double countd = ((double) getCommentCount()) / 1000;
        return checkIfPointNum(countd) + "K";
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getLikesCount() {
        return likesCount;
    }

    /**
     * Same rule as getCommentCountText, applied to likesCount.
     */
    public String getLikesCountText() {
        if (getLikesCount() < 1000) return String.valueOf(getLikesCount());
        double countd = ((double) getLikesCount()) / 1000;
        return checkIfPointNum(countd) + "K";
    }

    public void setLikesCount(int likesCount) {
        this.likesCount = likesCount;
    }


    public void setFavoritesCount(int favoritesCount) {
        this.favoritesCount = favoritesCount;
    }


    public int getFavoritesCount() {
        return favoritesCount;
    }

    /**
     * Same rule as getCommentCountText, applied to favoritesCount.
     */
    public String getFavoritesCountText() {
        if (getFavoritesCount() < 1000) return String.valueOf(getFavoritesCount());
        double countd = ((double) getFavoritesCount()) / 1000;
        return checkIfPointNum(countd) + "K";
    }


    public int getShareCount() {
        return shareCount;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    /**
     * Same rule as getCommentCountText, applied to shareCount.
     */
    public String getShareCountText() {
        if (getShareCount() < 1000) return String.valueOf(getShareCount());
        double countd = ((double) getShareCount()) / 1000;
        return checkIfPointNum(countd) + "K";
    }


    public int getListenCount() {
        return listenCount;
    }

    /**
     * Same rule as getCommentCountText, applied to listenCount.
     */
    public String getListenCountText() {
        if (getListenCount() < 1000) return String.valueOf(getListenCount());
        double countd = ((double) getListenCount()) / 1000;
        return checkIfPointNum(countd) + "K";
    }

    public void setListenCount(int listenCount) {
        this.listenCount = listenCount;
    }

    // Keeps only the leading digit when the first decimal digit is zero (e.g. "2.0" -> "2")
    String checkIfPointNum(double countd) {

        // Works on the text of the double, such as "2.0" for 2000 divided by 1000.
        String countText = String.valueOf(countd);

        // Index 2 is the first digit after the point only when there is a single digit before it,
        // as in "1.5". Shorter strings skip the check.
        if (countText.length() >= 3) {

            // "2.0" has '0' at index 2, so only "2" is kept. "1.5" has '5', so the full "1.5" is
            // returned.
            if (countText.charAt(2) == '0') {
                return String.valueOf(countText.charAt(0));
            }
            return String.valueOf(countd);

        }
        return String.valueOf(countd);
    }

    public RealmList<Comment> getComments() {
        return comments;
    }

    public void setComments(RealmList<Comment> comments) {
        this.comments = comments;
    }

    /**
     * Requires comments to be set first, by setComments or from JSON. A null list throws
     * NullPointerException here.
     */
    public void addComment(Comment comment) {
        this.comments.add(comment);
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public UserDto getUserDto() {
        return userDto;
    }

    public void setUserDto(UserDto userDto) {
        this.userDto = userDto;
    }

    public RealmList<MyIntegerRealm> getMentionedUsers() {
        return mentionedUsers;
    }

    public void setMentionedUsers(RealmList<MyIntegerRealm> mentionedUsers) {
        this.mentionedUsers = mentionedUsers;
    }
}
