package com.dorroro.oolapp.base;

import com.dorroro.oolapp.data.models.UserDto;

import java.util.List;

/**
 * The methods get called when celebrities to follow are being loaded
 */
public interface FriendsToFollowCallbacks {

    /**
     * Receives the list of celebrities that can be followed.
     */
    void onCelebritiesLoaded(List<UserDto> users);

    void onCelebritiesLoadingFailed(Throwable error);

}
