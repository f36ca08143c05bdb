/*
 * Gson holder for a reply's "comments" array; getComments returns the list as parsed, null when
 * the key is absent.
 */
package com.dorroro.oolapp.data.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CommentsResponse {
    @SerializedName("comments")
    private List<Comment> comments;


    public CommentsResponse(List<Comment> comments) {
        this.comments = comments;
    }

    public List<Comment> getComments() {
        return comments;
    }
}
