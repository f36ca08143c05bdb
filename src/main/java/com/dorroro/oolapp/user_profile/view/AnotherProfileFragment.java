/*
 * Shows a user profile: a header with handle, full name, photo and verified badge, a child
 * fragment with profile details, and a two-tab pager of Ools and Favorites. onCreateView attaches
 * to the presenter, builds the widgets, then asks for the profile, and the presenter answers
 * through onUserLoaded, which fills the header and wires the buttons. An otherUserId of -1 loads
 * the user's own profile. Any other id loads that user and swaps the settings and edit buttons for
 * a follow button. Edits made in EditProfileActivity come back through onActivityResult and are
 * drawn on the next onResume.
 */
package com.dorroro.oolapp.user_profile.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dorroro.oolapp.R;
import com.dorroro.oolapp.authentication.view.LoginActivity;
import com.dorroro.oolapp.data.models.User;
import com.dorroro.oolapp.home.view.HomeActivity;
import com.dorroro.oolapp.user_profile.model.TheUserModel;
import com.dorroro.oolapp.user_profile.model.UserModel;
import com.dorroro.oolapp.user_profile.presenter.TheUserPresenter;
import com.dorroro.oolapp.user_profile.presenter.UserPresenter;
import com.dorroro.oolapp.util.GlideApp;
import com.dorroro.oolapp.util.GlideUtil;

public class AnotherProfileFragment extends Fragment implements View.OnClickListener, TheProfileView {

    /**
     * Key for the User in both the EditProfileActivity intent and the child fragment's argument
     * bundle.
     */
    public static final String USER_INFORMATION = "user_profile_information";
    /**
     * Tag for the details fragment in the child fragment manager. Each replace in
     * initializeChildFragment swaps whatever is held under it.
     */
    public static final String USER_INFORMATION_FRAGMENT = "user_profile_information_fragment";

    /**
     * Request code for EditProfileActivity, compared in onActivityResult.
     */
    private static final int EDIT_PROFILE_CODE = 0;


    private ProgressBar progressBar;
    private TextView username, userFullname;
    private ImageView userPicture, verifiedicn;
    private ImageButton settings, backButton;
    private Button editProfileButton;
    private Button followProfileButton;
    private TabLayout tabLayout;

    private ViewPager oolPages;
    private AnotherAllOolsFragment allOols;
    private FavoriteOolFragment favoriteOols;
    private OolPagesAdapter oolPagesAdapter;

    private TheUserModel userModel;
    private TheUserPresenter userPresenter;
    /**
     * Static, so it holds the scroll view of whichever instance last ran setupView. onResume, the
     * pager listener and setViewPagerHeight all scroll through it.
     */
    public static NestedScrollView mainscrollview;

    private User userInfo;
    /**
     * -1 selects the user's own profile in onCreateView, and any other value is the id of the user
     * being viewed. It is set only through getInstance or setOtherUserId and is 0 if neither runs,
     * which takes the other-user branch.
     */
    private int otherUserId;
    /**
     * Set by onActivityResult when an edited profile returns. onResume consumes it and clears it,
     * so the edit is drawn once.
     */
    boolean refreshFragments = false;

    private CloseParent closeParent;
    /**
     * Static flag read in setupView: when true, the Ools tab is built for otherUserId, otherwise
     * for -1.
     */
    public static boolean isOtherUser = false;

    /**
     * Implemented by a host that must close once the user logs out through the dialog.
     */
    public interface CloseParent {
        public void finishHim();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // If either cast throws, for a host that is not a HomeActivity, closeParent stays null and
        // the logout dialog skips finishHim.
        try{
            HomeActivity activity = (HomeActivity) getActivity();
            closeParent = (CloseParent)context;

        }catch (Exception e){
            AnotherUserProfileActivity activity = (AnotherUserProfileActivity) getActivity();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // On a first creation, this replaces whatever model and presenter getInstance supplied
        // with fresh ones; an instance the system restores has none and gets them here too.
        if (savedInstanceState == null || userPresenter == null) {
            userModel = new UserModel();
            userPresenter = new UserPresenter(userModel);
            prepareViewPager();
        }
    }

    /**
     * Hands the fragment its model, presenter and target id through setters, not the arguments
     * bundle. Pass -1 to show the user's own profile.
     */
    public static AnotherProfileFragment getInstance(TheUserModel userModel, TheUserPresenter userPresenter, int otherUserId){
        AnotherProfileFragment fragment = new AnotherProfileFragment();
        fragment.setUserModel(userModel);
        fragment.setUserPresenter(userPresenter);
        fragment.setOtherUserId(otherUserId);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_user_profile, container, false);
        // Attaches before any request so the presenter's callbacks have a view to reach. setupView
        // then creates the widgets those callbacks write to.
        userPresenter.attachView(this);
        setupView(view);
        // Own profile: the no-argument overload returns a User held by the presenter, and its id
        // drives the fetch.
        if (otherUserId == -1)

        {
            userInfo = userPresenter.getUserProfileInfo();
            userPresenter.getUserProfileInfo(userInfo.getUserId());
        }
        else{
            // Another user's profile: settings and edit are hidden and follow is shown. initView
            // later labels the button from the loaded user's friend flag.
            userPresenter.getUserProfileInfo(otherUserId);
            settings.setVisibility(View.GONE);
            editProfileButton.setVisibility(View.GONE);
            editProfileButton.setVisibility(View.GONE);
            followProfileButton.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * Runs from onUserLoaded. It needs setupView to have run. Only an AnotherUserProfileActivity
     * host has the loading overlay hidden at the end.
     */
    private void initView(User user) {
        // Shows the Ools tab's loading layout before the header is refilled.
        allOols.loadinglayout.setVisibility(View.VISIBLE);
        userInfo = user;
        loadProfilePhoto();
        // A null username gives an empty label rather than "@null". For example, "abc" shows as
        // "@abc".
        username.setText(userInfo.getUsername() != null ? "@" + userInfo.getUsername() : "");

        // First and last name are joined by one space, so "A" and "B" give "A B".
        userFullname.setText(userInfo.getFName().concat(" " + userInfo.getLName()));
        if(userInfo.isCelebrity()){
            verifiedicn.setVisibility(View.VISIBLE);
        }else{
            verifiedicn.setVisibility(View.GONE);
        }
        // Replaces the details fragment with one built for this user.
        initializeChildFragment(userInfo);
        editProfileButton.setOnClickListener(this);
        followProfileButton.setOnClickListener(this);
        settings.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // Keeps up to four pages on each side of the current one alive. With two tabs, both stay
        // created.
        oolPages.setOffscreenPageLimit(4);
        tabLayout.setBackgroundResource(R.drawable.profile_page_tab_outer_boarders);
        // Tab titles "Ools" and "Favorites" come from the adapter filled in setupView.
        tabLayout.setupWithViewPager(oolPages);

        // isFirend is the follow state. onClick reads the same flag to choose between follow and
        // unfollow.
        if(user.isFirend())
        {
            followProfileButton.setText("Following");
        }else
        {
            followProfileButton.setText("Follow");
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        if (getActivity() instanceof AnotherUserProfileActivity)
            ((AnotherUserProfileActivity)getActivity()).avloading.setVisibility(View.INVISIBLE);


    }


    @Override
    public void onDetach() {
        super.onDetach();
        // The logout dialog checks closeParent for null, so after detaching it no longer calls the
        // old host.
        closeParent = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        userPresenter.detachView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled edit leaves the profile as it was. An OK result is stored here and drawn in
        // onResume, which runs after this callback when the fragment comes back.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode != EDIT_PROFILE_CODE || data != null) {
                // The edited User returns under "save.user.profile", not under USER_INFORMATION,
                // which carried it out.
                userInfo = data.getParcelableExtra("save.user.profile");
                refreshFragments = true;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (refreshFragments) {
            // Redraws the header, details fragment and photo from the edited user, then scrolls
            // the page to the top.
            showUserProfileData(userInfo);
            mainscrollview.fullScroll(View.FOCUS_UP);
            refreshFragments = false;
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {

            case R.id.backButton:
                getActivity().finish();
                break;

            case R.id.more_options:
                // more_options is the settings button, and its only action is the logout dialog.
                createLogoutDialog().show();
                break;

            case R.id.edit_profile_button:
                Intent intent = new Intent(getActivity(), EditProfileActivity.class);
                // userInfo is null until the first load, and then the editor opens with no user
                // extra.
                if (userInfo != null)
                    intent.putExtra(USER_INFORMATION, userInfo);
                startActivityForResult(intent, EDIT_PROFILE_CODE);
                break;

            case R.id.follow_profile_button:
                // Chooses by the stored friend flag. The flag and label change only in the success
                // callbacks, so a failed request leaves both as they were.
                if(!userInfo.isFirend())
                    followUser(userInfo);
                else
                    unFollowUser(userInfo);
                break;

            default:
                break;
        }
    }

    /**
     * Builds the dialog but does not show it. OK logs userInfo out, opens LoginActivity, then asks
     * the host to finish through closeParent.
     */
    private AlertDialog createLogoutDialog() {
        return new AlertDialog.Builder(getContext())
                .setTitle("Logout")
                .setMessage("Do you Want to Logout?")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        userModel.logUserOut(userInfo);

                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing
                        // LoginActivity in the task instead of stacking a new one.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);


                        dialog.dismiss();
                        // closeParent is null for a host other than HomeActivity or after
                        // onDetach, and then only the login screen opens.
                        if(closeParent!=null)
                        closeParent.finishHim();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).create();
    }

    /**
     * Passes the user in a bundle and replaces whatever sits in child_container, so repeated calls
     * leave one details fragment.
     */
    private void initializeChildFragment(User user) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(USER_INFORMATION, user);
        // The flag is static, so it stays set for any UserInformationFragment created later as
        // well.
        UserInformationFragment.otheruserF = true;
        UserInformationFragment userInformationFragment = UserInformationFragment.getInstance(bundle);
        // commit is asynchronous, so the new fragment attaches on a later pass of the main thread.
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.child_container, userInformationFragment, USER_INFORMATION_FRAGMENT)
                .commit();
    }

    private void prepareViewPager() {

    }

    /**
     * Finds every widget and builds both pager pages. It must run before any presenter callback,
     * since those write to these fields.
     */
    private void setupView(View view) {

        tabLayout = view.findViewById(R.id.profile_tab_layout);
        oolPages = view.findViewById(R.id.user_ools_pages);
        progressBar = view.findViewById(R.id.profile_progress_bar);
        userPicture = view.findViewById(R.id.user_picture);
        userFullname = view.findViewById(R.id.user_fullname);

        verifiedicn = view.findViewById(R.id.verifiedicn);
        username = view.findViewById(R.id.username);
        settings = view.findViewById(R.id.more_options);
        backButton = view.findViewById(R.id.backButton);
        editProfileButton = view.findViewById(R.id.edit_profile_button);
        followProfileButton = view.findViewById(R.id.follow_profile_button);
        mainscrollview = view.findViewById(R.id.mainscrollview);

        // Favorites always get otherUserId, which is -1 for the own profile.
        favoriteOols = FavoriteOolFragment.getInstance(otherUserId);

        // isOtherUser is static, so the choice follows whoever set it last, not this instance's
        // otherUserId.
        if(isOtherUser) {
            allOols = AnotherAllOolsFragment.getInstance(otherUserId);
        }
        else
        {
            allOols = AnotherAllOolsFragment.getInstance(-1);
        }
        oolPagesAdapter = new OolPagesAdapter(getChildFragmentManager());

        // The order of these calls fixes the tab order: Ools at position 0 and Favorites at 1.
        oolPagesAdapter.addFragment(allOols, "Ools");
        oolPagesAdapter.addFragment(favoriteOols, "Favorites");

        oolPages.setAdapter(oolPagesAdapter);
        oolPagesAdapter.notifyDataSetChanged();
        oolPages.setCurrentItem(0);
        // Sets the pager to the full screen height in pixels, for example 1920 on a 1080x1920
        // display. setViewPagerHeight only grows it from there.
        ViewGroup.LayoutParams params = oolPages.getLayoutParams();
        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        params.height = displaymetrics.heightPixels;
        oolPages.setLayoutParams(params);

        // Every pager event scrolls the outer view to the settings button's left and top offsets
        // within its parent.
        oolPages.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                final int x = settings.getLeft();
                final int y = settings.getTop();
                mainscrollview.scrollTo(x, y);
            }

            @Override
            public void onPageSelected(int position) {
                final int x = settings.getLeft();
                final int y = settings.getTop();
                mainscrollview.scrollTo(x, y);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

                final int x = settings.getLeft();
                final int y = settings.getTop();
                mainscrollview.scrollTo(x, y);
        }
        });
    }

    @Override
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showNoInternetConnection() {
        Toast.makeText(getActivity(), "There is no internet connection", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showUserProfileData(User profileData) {
        userInfo = profileData;
        username.setText(profileData.getUsername() != null ? "@" + profileData.getUsername() : "");
        userFullname.setText(userInfo.getFName().concat(" " + userInfo.getLName()));

        initializeChildFragment(userInfo);
        loadProfilePhoto();
    }

    @Override
    public void loadProfilePhoto() {
        // Reads userInfo, so it must be set first. blue_background shows until the image arrives.
        GlideUtil.getInstance(GlideApp.with(getActivity()))
                .load(userInfo.getPictureUrl())
                .placeholder(R.drawable.blue_background)
                .into(userPicture);
    }

    @Override
    public void onUserLoaded(User user) {
        // Every successful load, including refreshUser, rebuilds the screen through initView.
        initView(user);
    }

    @Override
    public void onUserLoadFailed(Throwable throwable) {
    }

    @Override
    public void followUser(User followed) {
        userPresenter.followUser(followed);
    }

    @Override
    public void unFollowUser(User unfollowed) {
        userPresenter.unFollowUser(unfollowed);
    }

    @Override
    public void onFollowUserSuccess(int followedId) {
        // Keeps the stored flag in step with the label, so the next tap picks the opposite action.
        followProfileButton.setText("Following");
        userInfo.setFirend(true);
    }

    @Override
    public void onFollowUserFailure(int followedId) {
        Toast.makeText(getContext(), "Unable to follow this user", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onUnFollowUserSuccess(int followedId) {
        followProfileButton.setText("Follow");
        userInfo.setFirend(false);
    }

    @Override
    public void onUnFollowUserFailure(int followedId) {
        Toast.makeText(getContext(), "Unable to unfollow this user", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showServerConnectionFailed() {
        Toast.makeText(getActivity(), "Error in Connecting with Server", Toast.LENGTH_SHORT).show();
    }

    public int getOtherUserId() {
        return otherUserId;
    }

    public void setOtherUserId(int otherUserId) {
        this.otherUserId = otherUserId;
    }

    public void setUserModel(TheUserModel userModel) {
        this.userModel = userModel;
    }

    public TheUserModel getUserModel() {
        return userModel;
    }

    public void setUserPresenter(TheUserPresenter userPresenter) {
        this.userPresenter = userPresenter;
    }

    public TheUserPresenter getUserPresenter() {
        return userPresenter;
    }

    /**
     * Switches to own-profile mode. It rebuilds from the current userInfo, which must be non-null,
     * and shows settings and edit in place of follow.
     */
    public void setCurrentUserProfile(){
        initView(userInfo);
        settings.setVisibility(View.VISIBLE);
        editProfileButton.setVisibility(View.VISIBLE);
        editProfileButton.setVisibility(View.VISIBLE);
        followProfileButton.setVisibility(View.GONE);
    }

    /**
     * Grows the pager to height pixels but never shrinks it. With a current height of 1920, 1500
     * leaves it at 1920 and 2400 sets 2400. With upFlag the outer view jumps to the top before and
     * after the change.
     */
    public void setViewPagerHeight(int height, boolean upFlag){
        if(upFlag)
            mainscrollview.fullScroll(View.FOCUS_UP);
        ViewGroup.LayoutParams params = oolPages.getLayoutParams();
        if(params.height < height) {
            params.height = height;
            oolPages.setLayoutParams(params);
        }
        if(upFlag)
            mainscrollview.fullScroll(View.FOCUS_UP);
    }

    /**
     * Re-requests the profile for userInfo's id, so userInfo must already be set. The answer
     * arrives through onUserLoaded.
     */
    public void refreshUser(){
        userPresenter.getUserProfileInfo(userInfo.getUserId());
    }

}
