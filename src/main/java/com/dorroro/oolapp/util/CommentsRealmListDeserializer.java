/*
 * Gson deserializer that turns a JSON array into a RealmList of Comment, one element at a time.
 */
package com.dorroro.oolapp.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.dorroro.oolapp.data.models.Comment;

import io.realm.RealmList;

import java.lang.reflect.Type;

public class CommentsRealmListDeserializer implements JsonDeserializer<RealmList<Comment>> {

    @Override
    public RealmList<Comment> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        RealmList<Comment> comments = new RealmList<>();
        // Gson throws here when the value is not an array.
        JsonArray array = json.getAsJsonArray();
        for(JsonElement e  : array){
            // Delegating to the context applies any adapter registered for Comment to each
            // element.
            comments.add(context.deserialize(e, Comment.class));
        }
        return comments;
    }
}
