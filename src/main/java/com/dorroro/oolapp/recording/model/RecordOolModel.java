/*
 * Saves a recorded voice post: saveData swaps the post's local voice and picture paths for upload
 * identifiers and uploads both files in one batch through AmazonS3FileUtil. Only when that batch
 * completes does it call savePost, which hands the post to the post repository. The save outcome
 * reaches the registered RecordOolModelCallbacks. It also passes user suggestion lookups to the
 * people repository and copies background image streams into IMAGE_DIR. The storage folder paths
 * are built once, when the class loads, from the external storage root.
 */
package com.dorroro.oolapp.recording.model;

import android.os.Environment;

import com.dorroro.oolapp.base.model.RecordModel;
import com.dorroro.oolapp.base.presenter.RecordModelCallbacks;
import com.dorroro.oolapp.data.models.Post;
import com.dorroro.oolapp.data.models.User;
import com.dorroro.oolapp.data.repository.PeopleRepository;
import com.dorroro.oolapp.data.repository.PostRepository;
import com.dorroro.oolapp.recording.presenter.RecordOolModelCallbacks;
import com.dorroro.oolapp.util.AmazonS3FileUtil;
import com.dorroro.oolapp.util.AmazonS3FilesListCallbacks;
import com.dorroro.oolapp.util.Utility;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class RecordOolModel extends RecordModel implements TheOolRecordModel {

    private AmazonS3FileUtil amazonS3FileUtil;

    public RecordOolModel(AmazonS3FileUtil amazonS3FileUtil) {
        this.amazonS3FileUtil = amazonS3FileUtil;
    }

    public static final String BASE_FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final String AUDIO_DIR = BASE_FOLDER + "/ool_audio";
    public static final String IMAGE_DIR = BASE_FOLDER + "/ool_image";
    private PostRepository postRepository = PostRepository.getInstance();
    private PeopleRepository peopleRepository = PeopleRepository.getInstance();

    @Override
    public void savePost(final String authToken, final Post post) {

        postRepository.savePostRemotely(authToken, post, getRecordOolModelCallbacks());
    }

    @Override
    public void saveData(final User currentUser, final Post post, final File recordedFile) throws FileNotFoundException {
        // Maps each upload identifier to its local file, so the voice and the background travel in
        // one upload call and a single onComplete or onError covers the whole post.
        Map<String, File> uploadMap = new HashMap<>();

        String ool_identifier = Utility.getFileIdentifier(recordedFile);
        uploadMap.put(ool_identifier, recordedFile);
        // The post now carries the identifier in place of the local path that publishPost stored
        // there.
        post.setVoiceUrl(ool_identifier);


        // A null picture path means no background was chosen, and only the voice file is uploaded.
        if (post.getPicUrl() != null) {
            File bg = new File(post.getPicUrl());
            String ool_bg_identifier = checkifGIF(bg);
            uploadMap.put(ool_bg_identifier, bg);
            post.setPicUrl(ool_bg_identifier);
        }

        amazonS3FileUtil.uploadFileList(uploadMap,
                new AmazonS3FilesListCallbacks() {
                    @Override
                    public void onComplete(Map<String, File> fileMap) {
                        // The post is saved only after every file in the map has uploaded, so the
                        // identifiers it carries refer to uploaded files.
                        savePost(currentUser.getAuthToken(), post);
                    }

                    @Override
                    public void onError(Exception e) {
                        getRecordOolModelCallbacks().onPostSaveFailure();
                    }
                });
    }

    /**
     * Builds the upload key for a background from the file name alone, appending ".gif" when the
     * extension check matches, as when the absolute path has no '.' at all: "/pics/bg" gives
     * "bg.gif", while "/pics/bg.png" stays "bg.png". A dot in a parent folder also counts, because
     * lastIndexOf runs on the full path.
     */
    String checkifGIF(File bg) {

        String main_name = bg.getName();
        String ext = "";
        int i = bg.getAbsolutePath().lastIndexOf(".");
        if (i != -1) {
            ext = bg.getAbsolutePath().substring(i);
        }


        if (ext.equals("gif") || ext.equals("")) {
            main_name += ".gif";
        }


        return main_name;
    }

    @Override
    public void getSuggestions(String authToken, String searchQuery, int userId, int pageNum, RecordModelCallbacks recordModelCallbacks) {
        peopleRepository.getUsersSuggestions(authToken, searchQuery, userId, pageNum, recordModelCallbacks);
    }

    private RecordOolModelCallbacks getRecordOolModelCallbacks() {
        // The registered callbacks must implement RecordOolModelCallbacks, or this cast throws
        // ClassCastException.
        return (RecordOolModelCallbacks) getRecordModelCallbacks();
    }

    @Override
    public File copyFileToTemp(String dest_file, InputStream oolBgInputStream, String mimeType) throws IOException {
        // The copy is placed in IMAGE_DIR under the given name, and publishPost stores the
        // returned file's path as the picture.
        return Utility.copyFromInputStream(IMAGE_DIR + "/" + dest_file, oolBgInputStream, mimeType);
    }
}
