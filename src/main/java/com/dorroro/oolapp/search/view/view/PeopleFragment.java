/*
 * Shows a paged, scrollable list of users in one of five modes chosen by user_followers_f: people
 * to follow, the profile user's followers, their followings, getFbOolers results, or matches from
 * the phone's contacts. onCreateView builds the views, adapter and presenter, but the presenter
 * gets this view only in onResume, which also starts the first load. Presenter callbacks append
 * each page to the shared users list and notify the adapter by range. Scrolling to the end asks
 * for the next page, while swipe-to-refresh clears the list and starts again from page 1.
 */
package com.dorroro.oolapp.search.view.view;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dorroro.oolapp.R;
import com.dorroro.oolapp.data.models.User;
import com.dorroro.oolapp.data.models.UserDto;
import com.dorroro.oolapp.home.view.HomeActivity;
import com.dorroro.oolapp.search.view.model.PeopleModel;
import com.dorroro.oolapp.search.view.model.ThePeopleModel;
import com.dorroro.oolapp.search.view.presenter.PeoplePresenter;
import com.dorroro.oolapp.search.view.presenter.ThePeoplePresenter;
import com.dorroro.oolapp.user_profile.model.UserModel;
import com.dorroro.oolapp.util.Utility;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the presenter's view and as the pull-to-refresh listener, so presenter callbacks and
 * refreshes both end up changing the same users list and adapter.
 */
public class PeopleFragment extends Fragment implements ThePeopleView, SwipeRefreshLayout.OnRefreshListener {
    ThePeoplePresenter peoplePresenter;
    ThePeopleModel peopleModel;
    private User currentUSer;
    public RecyclerView usersRecyclerView;
    private PeopleAdapter usersAdapter;
    LinearLayoutManager usersLinearLayoutManager;
    /**
     * This same list object is handed to the adapter in initData, so every clear or addAll here
     * must be followed by an adapter notify call.
     */
    private List<UserDto> users;
    private SwipeRefreshLayout swipeRefreshLayout;
    ProgressBar progressBar;
    RelativeLayout searchErrorImg;
    RelativeLayout connectionErrorImg;
    RelativeLayout contactsemptyimg;
    boolean isUsersResumed;
    /**
     * The last page asked for; the scroll listener increments it before each request and onRefresh
     * resets it to 1.
     */
    int pageNumber = 1;
    /**
     * Cleared the first time the user scrolls past the last page and set again by onRefresh, so
     * that case runs once per refresh.
     */
    boolean toastF = true;
    /**
     * Set from each page's size: a short page (fewer than 10 rows, or 30 for getFbOolers) means no
     * further page is requested.
     */
    boolean morepages = true;
    /**
     * Set when a scroll requests a page and cleared when its reply or failure arrives
     * (hideLoading), so one page is asked for at a time.
     */
    boolean loading = false;
    /**
     * Selects the list mode: 0 people to follow, 1 followers, 2 following, 3 getFbOolers, 4
     * contacts; the scroll listener, onRefresh and onResume all branch on it.
     */
    public int user_followers_f = 0;

    private static final int PERMISSION_REQUEST_CONTACT = 55;

    /**
     * Static, so it is shared by every PeopleFragment instance; onResume skips reloading while it
     * is true and the list is non-empty, and freeList resets it.
     */
    public static boolean loaded = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_people, container, false);
        setUpView(view);
        initData();
        initMvp();
        return view;
    }

    /**
     * Must run after setUpView, which finds usersRecyclerView and swipeRefreshLayout, and before
     * initMvp, which gives the adapter the current user.
     */
    private void initData() {
        users = new ArrayList<>();
        usersAdapter = new PeopleAdapter();
        usersAdapter.setThePeopleView(this);
        usersAdapter.setPeoples(users);
        usersLinearLayoutManager = new LinearLayoutManager(getActivity());
        usersRecyclerView.setAdapter(usersAdapter);
        usersRecyclerView.setLayoutManager(usersLinearLayoutManager);
        usersRecyclerView.addItemDecoration(
                new HorizontalDividerItemDecoration.Builder(getActivity())
                        .drawable(ContextCompat.getDrawable(getActivity(), R.drawable.horizontal_divider))
                        .margin(18, 18)
                        .build());
        // A zero change duration makes item change notifications redraw a row at once instead of
        // cross-fading it.
        usersRecyclerView.getItemAnimator().setChangeDuration(0);

        swipeRefreshLayout.setOnRefreshListener(this);
    }

    private void setUpView(View view) {
        progressBar = (ProgressBar) view.findViewById(R.id.people_progress_bar);
        searchErrorImg = (RelativeLayout) view.findViewById(R.id.searchErrorImg);
        contactsemptyimg = (RelativeLayout) view.findViewById(R.id.contactsemptyimg);
        connectionErrorImg = (RelativeLayout) view.findViewById(R.id.connectionErrorImg);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_to_refresh_peope);
        usersRecyclerView = (RecyclerView) view.findViewById(R.id.users_recycler_view);



        swipeRefreshLayout.setOnRefreshListener(this);
        // Infinite scroll: when the last row comes into view on a downward scroll, ask for the
        // next page in the current mode. For example, 8 visible rows starting at position 12 of 20
        // gives 8 + 12 >= 20, so page 2 is requested.
        usersRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Upward scrolls and layout passes (dy of 0) never trigger paging.
                if (dy > 0) //check for scroll down
                {
                    int visibleItemCount = usersRecyclerView.getLayoutManager().getChildCount();
                    int totalItemCount = usersRecyclerView.getLayoutManager().getItemCount();
                    LinearLayoutManager mLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                    if (visibleItemCount + pastVisiblesItems >= totalItemCount && !loading) {
                        if (morepages) {
                            loading = true;
                            pageNumber++;
                            if (user_followers_f == 0) {
                                peoplePresenter.getPeoplesToFolllow(pageNumber);
                            }
                            //Followers
                            else if (user_followers_f == 1) {
                                peoplePresenter.getUserFollowers(pageNumber);
                            }
                            //following
                            else if (user_followers_f == 2) {
                                peoplePresenter.getUserFollowing(pageNumber);
                            } else if (user_followers_f == 3) {
                                // This mode pages with the afterLink cursor saved by
                                // onFbUserAvailable instead of pageNumber.
                                peoplePresenter.getFbOolers(next);
                            } else if (user_followers_f == 4) {
                                peoplePresenter.getNextUserContacts(pageNumber);
                            }

                        } else if (toastF) {
                            toastF = false;
                        }

                    }
                }
            }
        });
        // Shows the offline panel straight away if the fragment is created with no connection.
        if (!Utility.isInternetConnected(getActivity())) {
            connectionErrorImg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads the stored user for the adapter and builds the presenter; if the fragment was created
     * with a "user_profile_information" parcelable, the presenter gets it as the profile whose
     * followers or followings are listed.
     */
    private void initMvp() {
        peopleModel = new PeopleModel();
        UserModel userModel = new UserModel();
        currentUSer = userModel.loadUserDataLocally();
        usersAdapter.setCurrentUser(currentUSer);
        peoplePresenter = new PeoplePresenter(peopleModel,userModel);
        if (getArguments() != null) {
            peoplePresenter.setProfileUser(getArguments().getParcelable("user_profile_information"));
        }
    }
    @Override
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        usersRecyclerView.setVisibility(View.GONE);
    }
    @Override
    public void hideLoading() {
        loading = false;
        progressBar.setVisibility(View.GONE);
        usersRecyclerView.setVisibility(View.VISIBLE);
    }
    @Override
    public void showNoInternetConnection() {
        Toast.makeText(getActivity(),getString(R.string.noInternetConnection),Toast.LENGTH_SHORT).show();
    }
    @Override
    public void onRefresh() {
        // With a connection, asks for the first page of the current mode and resets the list,
        // paging state and error panels. Offline, it only empties the list and shows the
        // connection panel.
        if (Utility.isInternetConnected(getActivity())) {
            if (user_followers_f == 0) {
                peoplePresenter.start();
            }
            else if (user_followers_f == 1)
            {
                peoplePresenter.getUserFollowers(1);
            }
            else if (user_followers_f == 2)
            {
                peoplePresenter.getUserFollowing(1);
            }
            else if (user_followers_f==3)
            {
                peoplePresenter.getFbOolers("");
            }

            else if (user_followers_f==4)
            {
                // Contacts mode goes through the permission check, which reaches
                // sendContactsAndGetBack directly or after the permission result.
                askForContactPermission();
            }

            users.clear();
            usersAdapter.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(false);
            searchErrorImg.setVisibility(View.GONE);
            connectionErrorImg.setVisibility(View.GONE);
            pageNumber = 1;
            morepages = true;
            toastF = true;
        } else {
            swipeRefreshLayout.setRefreshing(false);
            searchErrorImg.setVisibility(View.GONE);
            connectionErrorImg.setVisibility(View.VISIBLE);
            users.clear();
            usersAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Empties the list without notifying the adapter and clears the static loaded flag.
     */
    void freeList() {
        if (users!=null){
            users.clear();
            loaded=false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The presenter is null only if onCreateView never ran; attachView comes before any load
        // so callbacks reach this fragment.
        if (peoplePresenter!=null) {
            peoplePresenter.attachView(this);
            if (Utility.isInternetConnected(getActivity())) {
                if (user_followers_f == 0) {
                    // A load runs only the first time, after freeList, or when the list is empty,
                    // so coming back to the screen keeps what was already shown.
                    if(!loaded||users.size()==0) {
                        peoplePresenter.start();
                        loaded=true;
                    }
                }
                //Followers
                else if (user_followers_f == 1) {
                    if(!loaded||users.size()==0) {
                        freeList();
                        peoplePresenter.getUserFollowers(1);
                        loaded=true;
                    }


                } else if (user_followers_f == 2) {
                    if(!loaded||users.size()==0) {
                    peoplePresenter.getUserFollowing(1);
                    freeList();
                    loaded=true;}
                }
                else if (user_followers_f==3) {
                    if(!loaded||users.size()==0) {
                    peoplePresenter.getFbOolers("");
                    freeList();
                    loaded=true;
                }}
                else if (user_followers_f==4) {
                    if(!loaded||users.size()==0) {
                    askForContactPermission();
                    freeList();
                    loaded=true;
                }}
            }

        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is detached here rather than in onPause, so callbacks can still reach this
        // fragment while it is paused.
        if (peoplePresenter!=null)peoplePresenter.detachView();
    }

    @Override
    public void onUsersToFollowAvailable(List<UserDto> normalUsers) {
        Log.d("UsersToFollowAvailable", normalUsers.size() + "");
        searchErrorImg.setVisibility(View.GONE);
        connectionErrorImg.setVisibility(View.GONE);
        isUsersResumed = true;
        if (normalUsers.size() < 10) morepages = false;
        else morepages = true;
        int startpos = users.size();

        users.addAll(normalUsers);
        int endpos = users.size();
        usersAdapter.notifyItemRangeInserted(startpos, endpos - startpos);
    }

    @Override
    public void onUserFollowersAvailable(List<UserDto> peoples) {
        Log.d("UsersFollowersAvailable", peoples.size() + "");
        searchErrorImg.setVisibility(View.GONE);
        connectionErrorImg.setVisibility(View.GONE);
        isUsersResumed = true;
        if (peoples.size() < 10) morepages = false;
        else morepages = true;
        int startpos = users.size();

        users.addAll(peoples);
        int endpos = users.size();
        usersAdapter.notifyItemRangeInserted(startpos, endpos - startpos);

    }

    @Override
    public void onUserFollowingAvailable(List<UserDto> peoples) {
        // Unlike the other page callbacks, this one also shows the list again, which
        // onUserFollowersLoadingFailed may have left invisible.
        usersRecyclerView.setVisibility(View.VISIBLE);
        Log.d("UsersFollowingAvailable", peoples.size() + "");
        searchErrorImg.setVisibility(View.GONE);
        connectionErrorImg.setVisibility(View.GONE);
        isUsersResumed = true;
        if (peoples.size() < 10) morepages = false;
        else morepages = true;
        int startpos = users.size();

        users.addAll(peoples);
        int endpos = users.size();
        usersAdapter.notifyItemRangeInserted(startpos, endpos - startpos);
    }

    @Override
    public void onUserFollowersLoadingFailed() {
        searchErrorImg.setVisibility(View.GONE);
        connectionErrorImg.setVisibility(View.VISIBLE);
        usersRecyclerView.setVisibility(View.INVISIBLE);
    }


    @Override
    public void onUserFollowingLoadingFailed() {

        searchErrorImg.setVisibility(View.GONE);
        connectionErrorImg.setVisibility(View.VISIBLE);

    }


    @Override
    public void onSearchUsersAvailable(List<UserDto> peoples) {
        connectionErrorImg.setVisibility(View.GONE);
        if (peoples.size() == 0) {
            searchErrorImg.setVisibility(View.VISIBLE);
            usersRecyclerView.setVisibility(View.GONE);
        } else {
            searchErrorImg.setVisibility(View.GONE);
            connectionErrorImg.setVisibility(View.GONE);
            usersRecyclerView.setVisibility(View.VISIBLE);
            Log.d("SearchUsersAvailable", peoples.size() + "");
            isUsersResumed = true;
            users.clear();
            users.addAll(peoples);
            usersAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onUsersToFollowLoadingFailed() {
        searchErrorImg.setVisibility(View.GONE);
        if (users.size() <= 0) {
            connectionErrorImg.setVisibility(View.VISIBLE);
        } else {
            Toast.makeText(getActivity(), "Connection problem", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void followUser(User followed, int position) {
        peoplePresenter.followUser(followed);
    }

    @Override
    public void unfollowUser(User unfollowed, int position) {
        peoplePresenter.unfollowUser(unfollowed);

    }

    @Override
    public void searchUser(String name, int page) {
        peoplePresenter.searchPeoplesToFolllow(name, page);
    }

    @Override
    public void onFollowUserSuccess(int followedId) {

        // refreshUser is static: it reloads Home's profile page whichever screen hosts this list.
        HomeActivity.refreshUser();


    }

    @Override
    public void onFollowUserFailure(int followedId) {

    }

    @Override
    public void onUnFollowUserSuccess(int followedId) {

        HomeActivity.refreshUser();

    }

    @Override
    public void onUnFollowUserFailure(int followedId) {

    }

    private String next = "";

    @Override
    public void onFbUserAvailable(List<UserDto> users, String afterLink) {
        next = afterLink;
        Log.d("onFbUserAvailable", users.size() + "");

        searchErrorImg.setVisibility(View.GONE);
        connectionErrorImg.setVisibility(View.GONE);
        isUsersResumed = true;
        if (users.size() < 30) morepages = false;
        else morepages = true;
        int startpos = this.users.size();

        this.users.addAll(users);
        int endpos = this.users.size();
        usersAdapter.notifyItemRangeInserted(startpos, endpos - startpos);
    }

    @Override
    public void onFbUserFailed() {
        searchErrorImg.setVisibility(View.GONE);
        connectionErrorImg.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFirstCallContactsAvailable(List<UserDto> peoples) {
        searchErrorImg.setVisibility(View.GONE);
        connectionErrorImg.setVisibility(View.GONE);
        if (peoples.size() < 10) morepages = false;
        else morepages = true;
        int startpos = users.size();

        users.addAll(peoples);
        int endpos = users.size();
        usersAdapter.notifyItemRangeInserted(startpos, endpos - startpos);
        if (peoples.size() == 0) {
            contactsemptyimg.setVisibility(View.VISIBLE);
        } else {
            contactsemptyimg.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFirstCallContactsFailure() {
        Toast.makeText(getContext(), "Failed to load contacts", Toast.LENGTH_SHORT).show();
    }

    //hide
    void hideNotFound() {
        searchErrorImg.setVisibility(View.GONE);
    }

    /**
     * Below Android M, permissions are granted at install time, so contacts are sent right away.
     * On M and above, a missing permission is requested, after an explanation dialog if the system
     * says one should be shown, and loading goes on in onRequestPermissionsResult.
     */
    public void  askForContactPermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.READ_CONTACTS)
                    != PackageManager.PERMISSION_GRANTED) {

                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        Manifest.permission.READ_CONTACTS)) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Contacts access needed");
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.setMessage("please confirm Contacts access");
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @TargetApi(23)
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // The request is made only when the dialog closes, so the user reads
                            // the explanation before the system prompt appears.
                            requestPermissions(
                                    new String[]
                                            {Manifest.permission.READ_CONTACTS}
                                    , PERMISSION_REQUEST_CONTACT);
                        }
                    });
                    builder.show();

                } else {
                    requestPermissions(
                            new String[]{Manifest.permission.READ_CONTACTS},
                            PERMISSION_REQUEST_CONTACT);
                }
            }else {
                peoplePresenter.sendContactsAndGetBack();
            }
        } else {
            peoplePresenter.sendContactsAndGetBack();
        }

    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CONTACT: {
                // An empty grantResults array, which happens when the request is interrupted,
                // counts as a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    peoplePresenter.sendContactsAndGetBack();
                    return;
                } else {
                    Toast.makeText(getContext(), "No permission for contacts", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }
    }

}
