/*
 * Drives publishing a recorded voice post. It renames the recording so its path encodes the chosen
 * voice effect and background noise, and fills a Post from the view. It then copies any chosen
 * background image to a file and hands everything to the model. The save result returns through
 * onPostSaveSuccess or onPostSaveFailure, which update the view unless stopOperations is set. Both
 * the background stream and its MIME type must be set before publishPost for a picture to be
 * attached.
 */
package com.dorroro.oolapp.recording.presenter;

import com.dorroro.oolapp.base.presenter.RecordPresenter;
import com.dorroro.oolapp.data.models.Post;
import com.dorroro.oolapp.data.models.User;
import com.dorroro.oolapp.recording.model.TheOolRecordModel;
import com.dorroro.oolapp.recording.view.ChangerAdapter;
import com.dorroro.oolapp.recording.view.NoiseAdapter;
import com.dorroro.oolapp.user_profile.model.TheUserModel;
import com.dorroro.oolapp.util.Utility;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class RecordOolPresenter extends RecordPresenter implements TheOolRecordPresenter, RecordOolModelCallbacks {
    private User currentUser;
    private TheOolRecordModel recordModel;
    private InputStream oolBgInputStream;
    private String oolBgMimeType;

    public RecordOolPresenter(TheUserModel userModel, TheOolRecordModel recordModel) {
        super(userModel, recordModel);

        /**
         * setting the filename segment used for recorded files
         */
        setFilenameSegment("_ool_voice");

        this.recordModel = recordModel;

        // The user is loaded once here and reused for every publish, while getSuggestions reloads
        // it on each call.
        currentUser = userModel.loadUserDataLocally();

    }

    @Override
    public void publishPost() {
        // Without a recording nothing happens, and no loading indicator is shown.
        if (recordFile != null) {
            // Renaming comes first, so the path stored in the post already carries the effect and
            // noise choices.
            changeFileChangedName();
            recordView.showLoading();

            Post post = new Post();
            recordView.populatePostDetails(post);
            post.setUserId(currentUser.getUserId());
            post.setVoiceUrl(recordFile.getAbsolutePath());
            post.setVoiceDuration(recordModel.getRecordDuration() / 1000);

            try {
                File bg = copyPicToTemp();
                if (bg != null)
                    post.setPicUrl(bg.getAbsolutePath());

                recordModel.saveData(currentUser, post, recordFile);
            } catch (IOException e) {
                recordView.hideLoading();
                recordView.onPostSavedFailure();
            }


        }
    }

    @Override
    public void changeVoice(boolean voicechange) {

    }

    @Override
    public void getSuggestions(String searchQuery) {

        // An empty query sends no request. Otherwise the first character is dropped, so "@ann"
        // searches for "ann", and page 1 is always requested.
        if (!searchQuery.equals("")) {

            User user = userModel.loadUserDataLocally();

            recordModel.getSuggestions(user.getAuthToken(), searchQuery.substring(1), user.getUserId(), 1, this);
        }
    }

    @Override
    public void onPostSaveSuccess() {
        if (!stopOperations) {
            recordView.hideLoading();
            recordView.onPostSavedSuccess();
        }
    }

    @Override
    public void onPostSaveFailure() {
        if (!stopOperations) {
            recordView.hideLoading();
            recordView.onPostSavedFailure();
        }
    }

    /**
     * Replaces the "--0--0" marker in the recording path with the indexes held in the adapters'
     * static selection fields: frequency 2 with noise 0 turns "--0--0" into "--2--0". When both
     * indexes are 0, the file keeps its name.
     */
    void changeFileChangedName() {
        String name = recordFile.getAbsolutePath();

        if (((ChangerAdapter.selectedFreqID != 0) || (NoiseAdapter.selectedNoiseID != 0))) {
            String pathname = name.replace("--0--0",
                    "--" + ChangerAdapter.selectedFreqID
                            + "--" + NoiseAdapter.selectedNoiseID);
            File file = new File(pathname);
            // Clears any file left at the target path so the rename can take its place. A
            // recording already renamed (publishing again) is that path and stays.
            if (!pathname.equals(name))
                file.delete();
            if (recordFile.exists()) {

                recordFile.renameTo(file);

                recordFile = new File(pathname);
            }
        }
    }

    public String getOolBgMimeType() {
        return oolBgMimeType;
    }

    @Override
    public void setOolBgInputStream(InputStream inputStream) {
        oolBgInputStream = inputStream;
    }

    @Override
    public void setOolBgMimeType(String oolBgMimeType) {

        this.oolBgMimeType = oolBgMimeType;
    }

    private File copyPicToTemp() throws IOException {
        // Both values are required; if either is missing, the post is published without a
        // background.
        if (oolBgInputStream != null && oolBgMimeType != null) {
            // The file name is an identifier generated for the user, followed by "_ool_Bg".
            return recordModel.copyFileToTemp(Utility.generateIdentifier(currentUser.getUserId()) + "_ool_Bg",
                    oolBgInputStream, oolBgMimeType);

        }
        return null;
    }
}
