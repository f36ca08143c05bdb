package com.dorroro.oolapp.data.repository;

import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Log;

import com.dorroro.oolapp.base.presenter.RecordModelCallbacks;
import com.dorroro.oolapp.data.models.UserContactsDto;
import com.dorroro.oolapp.data.remote.OolWebClient;
import com.dorroro.oolapp.follow_friends.view.model.FriendToFollowModelCallbacks;
import com.dorroro.oolapp.home.model.HomeModelCallbacks;
import com.dorroro.oolapp.search.view.model.PeopleModelCallbacks;
import com.facebook.FacebookSdk;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

/**
 * Singleton over OolWebClient for the lists of people: suggestions, search, followers, following,
 * Facebook friends with an account, contacts and celebrities. Results go only to the callbacks
 * passed in, on the main thread.
 */
public class PeopleRepository {

    private static PeopleRepository peopleRepository;

    private OolWebClient webClient;

    private PeopleRepository() {
    }

    public static PeopleRepository getInstance() {
        if (peopleRepository == null) {
            peopleRepository = new PeopleRepository();
            peopleRepository.setWebClient(OolWebClient.getWebClient());
        }
        return peopleRepository;
    }

    public void getUsersToFollow(String authToken, int userId, int page, PeopleModelCallbacks peopleModelCallbacks) {
        webClient.getUsersToFollow(authToken, userId, page)
                .subscribe(response -> peopleModelCallbacks.onUsersToFollowLoaded(response.getUsers()),
                        peopleModelCallbacks::onUsersToFollowLoadingFailed);
    }

    /**
     * A failed search is reported as a failed suggestions load; the callbacks have no search failure.
     */
    public void searchUsersToFollow(String authToken, String name, int userId, int page, PeopleModelCallbacks peopleModelCallbacks) {
        webClient.searchUsersToFollow(authToken, name, userId, page)
                .subscribe(response -> peopleModelCallbacks.onUsersSearchLoaded(response.getUsers()),
                        peopleModelCallbacks::onUsersToFollowLoadingFailed);
    }

    public void getUserFollowers(String authToken, int id, int page, PeopleModelCallbacks peopleModelCallbacks) {
        webClient.getFollowers(authToken, id, page)
                .subscribe(response -> peopleModelCallbacks.onUserFollowersLoaded(response.getUsers()),
                        peopleModelCallbacks::onUserFollowersLoadingFailed);
    }

    public void getUserFollowing(String authToken, int id, int page, PeopleModelCallbacks peopleModelCallbacks) {
        webClient.getFollowing(authToken, id, page)
                .subscribe(response -> peopleModelCallbacks.onUserFollowingLoaded(response.getUsers()),
                        peopleModelCallbacks::onUserFollowingLoadingFailed);
    }

    /**
     * next is the paging cursor of the previous reply ("" for the first page).
     */
    public void getFbOolers(String authToken, int userId, String next, PeopleModelCallbacks peopleModelCallbacks) {
        webClient.getAllFbFriendsHaveOoLAccount(next, userId, authToken)
                .subscribe(peopleModelCallbacks::onFbUserssLoaded, peopleModelCallbacks::onFbUsersLoadingFailed);
    }

    /**
     * Reads the phone numbers of the device's contacts (needs READ_CONTACTS) off the main thread,
     * sends them and gets back the first page of users who have those numbers.
     */
    public void sendContactsAndGetBack(String authToken, int userId, PeopleModelCallbacks peopleModelCallbacks) {
        Observable.fromCallable(this::readContactsPhoneNumbers)
                .subscribeOn(Schedulers.io())
                .flatMap(numbers -> webClient.sendContactsAndGetBack(new UserContactsDto(numbers, userId), authToken))
                .subscribe(peopleModelCallbacks::onFirstCallContactsLoaded, peopleModelCallbacks::onFirstCallContactsFailed);
    }

    /**
     * A failed later page is only logged; the callbacks have no failure for it.
     */
    public void getNextUserContacts(String authToken, int userId, int pageNumber, PeopleModelCallbacks peopleModelCallbacks) {
        webClient.getNextUserContacts(userId, pageNumber, authToken)
                .subscribe(peopleModelCallbacks::onNextUserContactsContactsLoaded,
                        throwable -> Log.d("PeopleRepository", "next contacts failed: " + throwable.getMessage()));
    }

    /**
     * @mention suggestions of the recording screen, from the people search.
     */
    public void getUsersSuggestions(String authToken, String name, int userId, int page, RecordModelCallbacks recordModelCallbacks) {
        webClient.searchUsersToFollow(authToken, name, userId, page)
                .subscribe(response -> recordModelCallbacks.onSuggestionsSuccess(response.getUsers()),
                        recordModelCallbacks::onSuggestionsFailed);
    }

    /**
     * @mention suggestions of the feed and comment screens, from the people search.
     */
    public void getUsersSuggestions(String authToken, String name, int userId, int page, HomeModelCallbacks homeModelCallbacks) {
        webClient.searchUsersToFollow(authToken, name, userId, page)
                .subscribe(response -> homeModelCallbacks.onSuggestionsSuccess(response.getUsers()),
                        homeModelCallbacks::onSuggestionsFailed);
    }

    public void getCelebrities(String authToken, int page, FriendToFollowModelCallbacks friendToFollowModelCallbacks) {
        webClient.getCelebrities(authToken, page)
                .subscribe(response -> friendToFollowModelCallbacks.onCelibritiesLoaded(response.getUsers()),
                        friendToFollowModelCallbacks::onCelibritiesLoadingFailed);
    }

    public void getFirstFbOolers(String authToken, int userId, String next, FriendToFollowModelCallbacks friendToFollowModelCallbacks) {
        webClient.getAllFbFriendsHaveOoLAccount(next, userId, authToken)
                .subscribe(friendToFollowModelCallbacks::onFbUserssLoaded,
                        friendToFollowModelCallbacks::onFbUsersLoadingFailed);
    }

    /**
     * The numbers as the contacts hold them, without spaces, dashes, dots and brackets.
     */
    private ArrayList<String> readContactsPhoneNumbers() {
        ArrayList<String> numbers = new ArrayList<>();
        Cursor cursor = FacebookSdk.getApplicationContext().getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String number = cursor.getString(0);
                if (number != null) {
                    numbers.add(number.replaceAll("[\\s().-]", ""));
                }
            }
            cursor.close();
        }
        return numbers;
    }

    public void setWebClient(OolWebClient webClient) {
        this.webClient = webClient;
    }

    public OolWebClient getWebClient() {
        return webClient;
    }
}
