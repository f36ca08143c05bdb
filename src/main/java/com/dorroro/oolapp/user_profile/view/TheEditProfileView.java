package com.dorroro.oolapp.user_profile.view;

import com.dorroro.oolapp.base.view.TheRecordView;

/**
 * The interface that edit profile view will implement.
 */
public interface TheEditProfileView extends TheRecordView {
}
