package com.dorroro.oolapp.base;

import com.dorroro.oolapp.data.models.UserDto;

import java.util.List;

/**
 * The methods get called when users to follow are being loaded
 */
public interface UsersToFollowCallbacks {

    /**
     * Receives the list of suggested users that can be followed.
     */
    void onUsersToFollowFound(List<UserDto> users);

    void onUsersToFollowError(Throwable error);

}
