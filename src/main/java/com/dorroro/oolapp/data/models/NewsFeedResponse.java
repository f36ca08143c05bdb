/*
 * Gson holder for the feed reply's "posts" array; getPosts returns it as parsed, null when the key
 * is missing.
 */
package com.dorroro.oolapp.data.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NewsFeedResponse {
    @SerializedName("posts")
    private List<Post> posts;


    public NewsFeedResponse(List<Post> posts) {
        this.posts = posts;
    }

    public List<Post> getPosts() {
        return posts;
    }
}
