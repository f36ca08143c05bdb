/*
 * Contract for saving profile edits: a direct update, or updateData, which uploads changed media
 * first; results go to callbacks set beforehand.
 */
package com.dorroro.oolapp.user_profile.model;

import com.dorroro.oolapp.base.model.TheRecordModel;
import com.dorroro.oolapp.data.models.User;
import com.dorroro.oolapp.user_profile.EditProfileModelCallbacks;

import java.io.FileNotFoundException;

public interface TheEditProfileModel extends TheRecordModel {

    void updateUser(User user);
    void setCallbacks(EditProfileModelCallbacks editProfileModelCallbacks);
    void updateData(User user, String oldBioVoice, String oldPhoto) throws FileNotFoundException;
}
