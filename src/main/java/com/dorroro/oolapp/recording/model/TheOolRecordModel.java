/*
 * Declares the recording model operations the ool presenter relies on: suggestion lookup,
 * uploading a post's files before saving it, saving the post record, and writing a background
 * stream to a local file.
 */
package com.dorroro.oolapp.recording.model;

import com.dorroro.oolapp.base.model.TheRecordModel;
import com.dorroro.oolapp.base.presenter.RecordModelCallbacks;
import com.dorroro.oolapp.data.models.Post;
import com.dorroro.oolapp.data.models.User;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public interface TheOolRecordModel extends TheRecordModel {
    void getSuggestions(String authToken, String searchQuery, int userId, int pageNum, RecordModelCallbacks recordModelCallbacks);

    void saveData(User currentUser, Post post, File recordedFile) throws FileNotFoundException;

    void savePost(String authToken, Post post);

    /**
     * Returns the local file written from the stream.
     */
    File copyFileToTemp(String dst, InputStream oolBgInputStream, String mimetype) throws IOException;
}
