/*
 * Saves profile edits: a changed bio voice or photo is uploaded to S3 first, then the profile is
 * sent to the server, the local copy is updated and the caller is told the result. The model also
 * extends the recording model and forwards its media player's prepared event as bio voice
 * readiness. setCallbacks must be called before any update or playback, since every result goes
 * straight to that callback field.
 */
package com.dorroro.oolapp.user_profile.model;

import android.media.MediaPlayer;

import com.dorroro.oolapp.base.model.RecordModel;
import com.dorroro.oolapp.data.models.User;
import com.dorroro.oolapp.data.remote.OolWebClient;
import com.dorroro.oolapp.data.repository.UserRepository;
import com.dorroro.oolapp.user_profile.EditProfileModelCallbacks;
import com.dorroro.oolapp.util.AmazonS3FileUtil;
import com.dorroro.oolapp.util.AmazonS3FilesListCallbacks;
import com.dorroro.oolapp.util.Utility;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

public class EditProfileModel extends RecordModel implements TheEditProfileModel,
        MediaPlayer.OnPreparedListener {

    private EditProfileModelCallbacks editProfileModelCallbacks;
    private OolWebClient webClient = OolWebClient.getWebClient();
    private UserRepository userRepository = UserRepository.getInstance();
    private AmazonS3FileUtil amazonS3FileUtil;
    public EditProfileModel(AmazonS3FileUtil amazonS3FileUtil) {
        this.amazonS3FileUtil = amazonS3FileUtil;
        // Registers this model as the prepared listener, so onPrepared below fires when the
        // inherited player is ready.
        setOnPreparedListener(this);
    }

    @Override
    public void updateUser(final User user) {
        // Plain update with no file uploads; the local repository is written only after the server
        // accepts the change.
        webClient.editUserProfile(user.getUserId(), user.getAuthToken(), user).subscribe(
                s -> {
                    userRepository.updateUser(user);
                    editProfileModelCallbacks.onUserUpdateSuccess(user);
                }, t -> editProfileModelCallbacks.onUserUpdateFailed(user,t)
        );
    }

    @Override
    public void updateData(final User user, final String oldBioVoice, final String oldPhoto) throws FileNotFoundException{
        // Maps each file's identifier to its local file; only changed, non-null media end up here.
        Map<String,File> updateMap= new HashMap();
        if(user.isBioVoiceChanged() && user.getBioVoice()!=null) {
            File bioVoice = new File(user.getBioVoice());
            String bioVoiceIdentifier = Utility.getFileIdentifier(bioVoice);
            updateMap.put(bioVoiceIdentifier,bioVoice);
            // From here on the user carries the identifier instead of the local path, so the
            // server receives the uploaded name.
            user.setBioVoice(bioVoiceIdentifier);
        }
        // Example: a new bio voice together with a changed Facebook photo puts one entry in the
        // map, so only the voice is uploaded.
        if(user.isPhotoChanged() && user.getPictureLocation()!=null
                && !Utility.isFbImage(user.getPictureLocation())) {
            File picFile = new File(user.getPictureLocation());
            String pictureIdentifier = Utility.getFileIdentifier(picFile);
            updateMap.put(pictureIdentifier,picFile);
            user.setPictureLocation(pictureIdentifier);
        }
        if(updateMap.size() > 0){
            amazonS3FileUtil.uploadFileList(updateMap, new AmazonS3FilesListCallbacks() {
                @Override
                public void onComplete(Map<String, File> fileMap) {
                    // Old files are deleted only once the server has confirmed the new ones.
                    webClient.editUserProfile(user.getUserId(), user.getAuthToken(), user).subscribe(
                            s -> {
                                amazonS3FileUtil.deleteFile(oldBioVoice);
                                amazonS3FileUtil.deleteFile(oldPhoto);
                                userRepository.updateUser(user);
                                editProfileModelCallbacks.onUserUpdateSuccess(user);
                            }, t -> editProfileModelCallbacks.onUserUpdateFailed(user,t)
                    );
                }

                @Override
                public void onError(Exception e) {
                    // An upload failure stops here: no server update is attempted and the old
                    // files are not deleted.
                    editProfileModelCallbacks.onUserUpdateFailed(user,e);
                }
            });
        } else {
            // Nothing to upload, so the profile goes straight to the server.
            updateUser(user);
        }
    }

    @Override
    public void setCallbacks(EditProfileModelCallbacks editProfileModelCallbacks) {
        setEditProfileModelCallbacks(editProfileModelCallbacks);
    }

    public EditProfileModelCallbacks getEditProfileModelCallbacks() {
        return editProfileModelCallbacks;
    }

    public void setEditProfileModelCallbacks(EditProfileModelCallbacks editProfileModelCallbacks) {
        this.editProfileModelCallbacks = editProfileModelCallbacks;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        editProfileModelCallbacks.onBioVoicePrepared();
    }
}
