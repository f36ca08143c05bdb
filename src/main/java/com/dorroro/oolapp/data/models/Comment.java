/*
 * Models one comment on a post. Gson reads it from JSON and Realm stores it, keyed by commentId.
 * Both constructors create an empty mentioned-users list. creationDate is parsed by a custom
 * deserializer and is turned into display text by Utility through getCreatedFrom. The author
 * arrives as a nested UserDto. Voice and text comments share this class and differ by
 * voiceCommentFlag and voiceUrl.
 */
package com.dorroro.oolapp.data.models;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.dorroro.oolapp.util.MyIntegerRealm;
import com.dorroro.oolapp.util.TimestampDeserializer;
import com.dorroro.oolapp.util.Utility;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

public class Comment extends RealmObject {
    /**
     * As the Realm primary key, commentId must be unique among stored comments. It is also the
     * JSON key, so the server's id is the one stored.
     */
    @PrimaryKey
    @SerializedName("commentId")
    private int commentId;
    @SerializedName("userId")
    private int userId;
    @SerializedName("commentText")
    private String commentText;
    @SerializedName("voiceUrl")
    private String voiceUrl;
    @SerializedName("voiceCommentFlag")
    private boolean voiceCommentFlag;
    /**
     * Gson parses the creation date with TimestampDeserializer, not its default date handling.
     */
    @JsonAdapter(TimestampDeserializer.class)
    @SerializedName("creationDate")
    private Date creationDate;
    @SerializedName("likesCount")
    private int likesCount;
    @SerializedName("userDto")
    private UserDto userDto;
    /**
     * Mentioned users are held as a Realm list of MyIntegerRealm elements.
     */
    @SerializedName("mentionedUsers")
    private RealmList<MyIntegerRealm> mentionedUsers;

    /**
     * Gson's use of this no-arg constructor and Realm's both start with an empty, non-null
     * mentions list, so callers can add without a null check.
     */
    public Comment() {
        setMentionedUsers(new RealmList<MyIntegerRealm>());
    }

    /**
     * Builds a local text-only comment. The id, user and date stay at default values until their
     * setters are called.
     */
    public Comment(String text) {
        setCommentText(text);
        setMentionedUsers(new RealmList<MyIntegerRealm>());
    }

    /**
     * Second accessor for the same flag, delegating to getVoiceCommentFlag, so both names always
     * agree.
     */
    public boolean isVoiceCommentFlag() {
        return getVoiceCommentFlag();
    }

    public RealmList<MyIntegerRealm> getMentionedUsers() {
        return mentionedUsers;
    }

    public void setMentionedUsers(RealmList<MyIntegerRealm> mentionedUsers) {
        this.mentionedUsers = mentionedUsers;
    }

    /**
     * Passes creationDate, which may still be null on a locally built comment, to Utility for
     * relative-time text.
     */
    public String getCreatedFrom() {
        return Utility.getCreatedFromString(getCreationDate());
    }

    public int getUserId() {
        return userId;
    }

    public String getCommentText() {
        return commentText;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setCommentText(String commentText) {
        this.commentText = commentText;
    }

    public int getLikesCount() {
        return likesCount;
    }

    public void setLikesCount(int likesCount) {
        this.likesCount = likesCount;
    }

    public UserDto getUserDto() {
        return userDto;
    }

    public void setUserDto(UserDto userDto) {
        this.userDto = userDto;
    }

    public String getVoiceUrl() {
        return voiceUrl;
    }

    public void setVoiceUrl(String voiceUrl) {
        this.voiceUrl = voiceUrl;
    }

    public boolean getVoiceCommentFlag() {
        return voiceCommentFlag;
    }

    public void setVoiceCommentFlag(boolean voice) {
        this.voiceCommentFlag = voice;
    }

    public int getCommentId() {
        return commentId;
    }

    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }
}
