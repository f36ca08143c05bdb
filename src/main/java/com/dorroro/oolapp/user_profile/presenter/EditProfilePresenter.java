/*
 * Submits an edited user profile to the edit-profile model, stamped with the stored auth token. It
 * relays success, failure and bio-voice readiness to callbacks supplied at construction. It builds
 * on RecordPresenter, giving it the user model and the "_bio_voice" filename segment, and
 * registers itself as the model's callback. The view is used only to show and hide a loading
 * state, and results go to the callbacks whether or not a view is attached.
 */
package com.dorroro.oolapp.user_profile.presenter;

import com.dorroro.oolapp.base.presenter.RecordPresenter;
import com.dorroro.oolapp.base.view.TheView;
import com.dorroro.oolapp.data.models.User;
import com.dorroro.oolapp.user_profile.EditProfileModelCallbacks;
import com.dorroro.oolapp.user_profile.EditProfilePresenterCallbacks;
import com.dorroro.oolapp.user_profile.model.TheEditProfileModel;
import com.dorroro.oolapp.user_profile.model.TheUserModel;
import com.dorroro.oolapp.user_profile.view.TheEditProfileView;

import java.io.FileNotFoundException;

/**
 * A presenter class, which receives data from the model, preprocesses them, and sends them to
 * the view depending on received calls and events
 */

public class EditProfilePresenter extends RecordPresenter
        implements TheEditProfilePresenter, EditProfileModelCallbacks {

    private TheEditProfileModel editProfileModel;
    private TheEditProfileView editProfileView;
    private EditProfilePresenterCallbacks editProfilePresenterCallbacks;

    /**
     * Public Constructor
     * @param userModel Instance of user model
     * @param editProfileModel Instance of edit profile model
     * @param editProfilePresenterCallbacks Instance of edit profile callback interface
     */
    public EditProfilePresenter(TheUserModel userModel, TheEditProfileModel editProfileModel,
                                EditProfilePresenterCallbacks editProfilePresenterCallbacks) {
        super(userModel, editProfileModel);
        setFilenameSegment("_bio_voice");
        this.editProfileModel = editProfileModel;
        // Registers this presenter so that the model's callbacks arrive at the on* methods below.
        this.editProfileModel.setCallbacks(this);
        this.editProfilePresenterCallbacks = editProfilePresenterCallbacks;
    }

    @Override
    public void attachView(TheView view) {
        editProfileView = (TheEditProfileView)view;
    }

    @Override
    public void detachView() {
        editProfileView = null;
    }

    @Override
    public void updateUser(User updateUser, String oldBioVoice, String oldPhoto){

        try{
            User user = userModel.loadUserDataLocally();
            // The stored user's token is copied onto the edited user before the model is asked to
            // send the update.
            updateUser.setAuthToken(user.getAuthToken());
            editProfileModel.updateData(updateUser, oldBioVoice, oldPhoto);
        }catch (FileNotFoundException e){
            // A missing file is reported through the same failure path the model uses, with the
            // edited user and the exception.
            onUserUpdateFailed(updateUser, e);
        }
        // Runs after the try block in both outcomes, including after a FileNotFoundException has
        // been reported.
        if(editProfileView != null) editProfileView.showLoading();
    }

    @Override
    public void onUserUpdateSuccess(User editedUser){
        // Both change flags are cleared before the user is handed on, so it leaves here marked as
        // having no pending photo or bio-voice change.
        editedUser.setPhotoChanged(false);
        editedUser.setBioVoiceChanged(false);
        editProfilePresenterCallbacks.onUserUpdatedSuccess(editedUser);
        if(editProfileView != null) editProfileView.hideLoading();
    }

    @Override
    public void onUserUpdateFailed(User editedUser, Throwable throwable) {
        editProfilePresenterCallbacks.onUserUpdateFailed(editedUser, throwable);
    }

    @Override
    public void onBioVoicePrepared() {
        editProfilePresenterCallbacks.onBioVoicePrepared();
    }
}
