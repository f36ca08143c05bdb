/*
 * Shows a user's profile: a header with picture, names, verified badge and follow, edit or
 * settings controls, a child information fragment, and a two-page pager of ools and favorites. The
 * fragment is the view half of a presenter pair. onCreateView attaches it to the presenter and
 * asks for the profile, and the presenter answers through onUserLoaded, showUserProfileData and
 * the follow or unfollow callbacks. otherUserId selects the mode: -1 means the signed-in user, and
 * any other value, including the default 0 when getInstance was not used, loads that user with
 * follow shown instead of edit and settings. The static oolPagesAdapter, mainscrollview and
 * isOtherUser are shared with other classes, and the static values hold only the most recently
 * built instance's views.
 */
package com.dorroro.oolapp.user_profile.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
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

public class ProfileFragment extends Fragment implements View.OnClickListener, TheProfileView {

    /**
     * Extra key for the User passed to EditProfileActivity, and bundle key for the same User
     * handed to UserInformationFragment.
     */
    public static final String USER_INFORMATION = "user_profile_information";
    /**
     * Tag for the child information fragment; replace under this tag keeps one instance in the
     * container.
     */
    public static final String USER_INFORMATION_FRAGMENT = "user_profile_information_fragment";
    private Activity mActivity;

    /**
     * Static flag read in setupView to decide whether AllOolsFragment loads otherUserId or -1, so
     * it must be set before the view is created, and it applies to every instance.
     */
    public static boolean isOtherUser = false;

    /**
     * Rebuilt on every setupView; refreshFragments and refreshFavorites depend on its order, with
     * index 0 for AllOolsFragment and index 1 for FavoriteOolFragment.
     */
    public static OolPagesAdapter oolPagesAdapter;
    private AllOolsFragment allOols;
    private FavoriteOolFragment favoriteOols;
    private int otherUserId;
    private Button editProfileButton;
    private Button followProfileButton;

    private ImageButton settings;
    private ImageView userPicture, verifiedicn;
    private TextView userFullname, username;
    private final static int  EDIT_PROFILE_CODE = 0;
    private TabLayout tabLayout;
    private ProgressBar progressBar;
    private ViewPager oolPages;
    /**
     * Scrolled by the pager listener and by setViewPagerHeight.
     */
    public static NestedScrollView mainscrollview;
    /**
     * Non-null only while the host implements CloseParent; it is cleared in onDetach and used by
     * the logout dialog to close the host.
     */
    private CloseParent closeParent;
    /**
     * The profile currently shown, replaced by load callbacks and by results from the edit screen.
     */
    private User userInfo;
    private ImageView backButton;
    private TheUserModel userModel;
    private TheUserPresenter userPresenter;
    /**
     * Set in onActivityResult and consumed in onResume, so the edited profile is drawn only once
     * the fragment has resumed.
     */
    boolean refreshFragments = false;

    /**
     * Keeps the first attached activity for Glide loads. If the host is not a HomeActivity or does
     * not implement CloseParent, the cast throws, closeParent stays null and the catch block casts
     * to AnotherUserProfileActivity without using the result.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (mActivity == null){
            mActivity = (Activity) context;
        }

        try {
            HomeActivity activity = (HomeActivity) getActivity();
            closeParent = (CloseParent) context;
        }catch (Exception ex){
            AnotherUserProfileActivity anotherUserProfileActivity = (AnotherUserProfileActivity) getActivity();
        }
    }

    /**
     * Implemented by the host so that logout can finish it.
     */
    public interface CloseParent {
        void finishHim();
    }

    /**
     * Builds a new UserModel and UserPresenter each time, replacing any model or presenter set
     * through getInstance.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userModel = new UserModel();
        userPresenter = new UserPresenter(userModel);
        prepareViewPager();
    }

    /**
     * Stores the arguments through setters, not a Bundle, so the values are not kept if the system
     * recreates the fragment. The model and presenter are replaced in onCreate.
     */
    public static ProfileFragment getInstance(TheUserModel userModel, TheUserPresenter userPresenter, int userId) {
        ProfileFragment profileFragment = new ProfileFragment();
        profileFragment.setUserModel(userModel);
        profileFragment.setUserPresenter(userPresenter);
        profileFragment.setOtherUserId(userId);
        return profileFragment;
    }

    /**
     * The view is attached before the load request so the presenter's callbacks reach it. For the
     * signed-in user, the no-arg getUserProfileInfo supplies the stored User whose id is then
     * fetched again; userInfo must be non-null here or getUserId throws.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_user_profile, container, false);
        userPresenter.attachView(this);
        setupView(v);
        if(otherUserId == -1)               {
            userInfo = userPresenter.getUserProfileInfo();
            userPresenter.getUserProfileInfo(userInfo.getUserId());
        }else{
            userPresenter.getUserProfileInfo(otherUserId);
            settings.setVisibility(View.GONE);
            editProfileButton.setVisibility(View.GONE);
            editProfileButton.setVisibility(View.GONE);
            followProfileButton.setVisibility(View.VISIBLE);
        }
        return v;
    }

    /**
     * Fills the header, adds the information fragment, wires the click listeners and tabs, and
     * sets the follow label. It runs after a load and from setCurrentUserProfile. For example,
     * FName "Ann" and LName "Lee" give "Ann Lee", and a null username shows an empty string.
     */
    private void initView(User user) {
        userInfo = user;
        loadProfilePhoto();
        username.setText(userInfo.getUsername() != null ? "@" + userInfo.getUsername() : "");
        userFullname.setText(userInfo.getFName().concat(" " + userInfo.getLName()));
        if (userInfo.isCelebrity()) {
            verifiedicn.setVisibility(View.VISIBLE);
        } else {
            verifiedicn.setVisibility(View.GONE);

        }

        initializeChildFragment(userInfo);
        editProfileButton.setOnClickListener(this);
        followProfileButton.setOnClickListener(this);
        settings.setOnClickListener(this);
        tabLayout.setBackgroundResource(R.drawable.profile_page_tab_outer_boarders);
        // Tab titles come from the adapter's page titles, "Ools" and "Favorites".
        tabLayout.setupWithViewPager(oolPages);
        // The label follows the loaded isFirend flag. The follow callbacks later keep the label
        // and the flag in step.
        if(user.isFirend()) {
            followProfileButton.setText("Following");
        }else{
            followProfileButton.setText("Follow");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        closeParent = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops presenter callbacks from reaching this fragment after it is destroyed.
        userPresenter.detachView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reads the saved User from the "save.user.profile" extra and defers the redraw to
        // onResume through refreshFragments.
        if (resultCode == Activity.RESULT_OK && (requestCode != EDIT_PROFILE_CODE || data != null)) {
            userInfo = data.getParcelableExtra("save.user.profile");
            refreshFragments = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws only when a result arrived, then clears the flag so later resumes do not redraw
        // again.
        if (refreshFragments) {
            showUserProfileData(userInfo);
            refreshFragments = false;
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. The edit result returns through onActivityResult with
        // EDIT_PROFILE_CODE. Follow toggles on the cached isFirend flag, and userInfo must already
        // be loaded.
        switch (v.getId()) {
            case R.id.more_options:
                // SettingsActivity reads this static reference, so it is set before the activity
                // starts.
                SettingsActivity.lastActivity = getActivity();
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                break;
            case R.id.edit_profile_button:
                Intent intent = new Intent(getActivity(), EditProfileActivity.class);
                if (userInfo != null)
                    intent.putExtra(USER_INFORMATION, userInfo);
                startActivityForResult(intent, EDIT_PROFILE_CODE);
                break;
            case R.id.follow_profile_button:
                if(!userInfo.isFirend()) {
                    followUser(userInfo);
                }else{
                    unFollowUser(userInfo);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Builds the dialog but does not show it. OK logs the user out through the model, opens
     * LoginActivity with CLEAR_TOP, and asks the host to finish when a CloseParent is attached;
     * cancel only closes the dialog.
     */
    private AlertDialog createLogoutDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setTitle("Logout")
                .setMessage("Do you Want to Logout?")
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                userModel.logUserOut(userInfo);
                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                ProfileFragment.this.startActivity(intent);
                                dialog.dismiss();
                                if (closeParent != null) {
                                    closeParent.finishHim();
                                }
                            }
                        })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        return alertDialogBuilder.create();
    }

    /**
     * Resets the static otheruserF to false before getInstance, then replaces the child_container
     * content, so repeated calls swap the fragment rather than stack copies.
     */
    private void initializeChildFragment(User user) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(USER_INFORMATION, user);
        UserInformationFragment.otheruserF = false;
        UserInformationFragment userInformationFragment = UserInformationFragment.getInstance(bundle);
        getChildFragmentManager().beginTransaction()
                .replace(R.id.child_container, userInformationFragment, USER_INFORMATION_FRAGMENT)
                .commit();
    }

    private void prepareViewPager() {
    }

    /**
     * Binds views and builds the pager. Favorites always uses -1, while AllOolsFragment uses
     * otherUserId only when isOtherUser is set.
     */
    private void setupView(View v) {
        tabLayout = (TabLayout) v.findViewById(R.id.profile_tab_layout);
        oolPages = (ViewPager) v.findViewById(R.id.user_ools_pages);
        progressBar = (ProgressBar) v.findViewById(R.id.profile_progress_bar);
        userPicture = (ImageView) v.findViewById(R.id.user_picture);
        userFullname = (TextView) v.findViewById(R.id.user_fullname);
        verifiedicn = (ImageView) v.findViewById(R.id.verifiedicn);
        username = (TextView) v.findViewById(R.id.username);
        settings = (ImageButton) v.findViewById(R.id.more_options);
        editProfileButton = (Button) v.findViewById(R.id.edit_profile_button);
        followProfileButton = (Button) v.findViewById(R.id.follow_profile_button);
        mainscrollview  = (NestedScrollView) v.findViewById(R.id.mainscrollview);
        // The view is cast to ImageButton but stored as an ImageView. It stays invisible on this
        // screen.
        backButton = (ImageButton) v.findViewById(R.id.backButton);
        backButton.setVisibility(View.INVISIBLE);
        username.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC), Typeface.ITALIC);
        favoriteOols = FavoriteOolFragment.getInstance(-1);

        if(isOtherUser) {
            allOols = AllOolsFragment.getInstance(otherUserId);
        }else{
            allOols = AllOolsFragment.getInstance(-1);
        }

        oolPagesAdapter = new OolPagesAdapter(getChildFragmentManager());
        oolPagesAdapter.addFragment(allOols, "Ools");
        oolPagesAdapter.addFragment(favoriteOols, "Favorites");


        oolPages.setAdapter(oolPagesAdapter);
        oolPagesAdapter.notifyDataSetChanged();
        oolPages.setCurrentItem(0);
        // The pager starts as tall as the screen, for example 1920 px on a 1080x1920 display, so
        // its pages have room inside the NestedScrollView; setViewPagerHeight can only raise it.
        ViewGroup.LayoutParams  params1 = oolPages.getLayoutParams();
        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        params1.height = displaymetrics.heightPixels;
        oolPages.setLayoutParams(params1);

        // Each page event, whether scrolling, selection or a state change, scrolls the main scroll
        // view to the settings button's left and top coordinates.
        oolPages.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float v, int i1) {
                int x = settings.getLeft();
                int y = settings.getTop();
                mainscrollview.scrollTo(x,y);
            }

            @Override
            public void onPageSelected(int position) {
                int x = settings.getLeft();
                int y = settings.getTop();
                mainscrollview.scrollTo(x,y);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                int x = settings.getLeft();
                int y = settings.getTop();
                mainscrollview.scrollTo(x,y);
            }
        });
    }

    /**
     * The casts rely on the order used in addFragment; reordering the pages breaks them with a
     * ClassCastException.
     */
    public void refreshFragments(){
        ((AllOolsFragment)oolPagesAdapter.fragmentList.get(0)).reset();
        ((FavoriteOolFragment)oolPagesAdapter.fragmentList.get(1)).reset();
    }

    public void refreshFavorites(){
        ((FavoriteOolFragment)oolPagesAdapter.fragmentList.get(1)).reset();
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

    /**
     * Updates the names, information fragment and photo, but unlike initView leaves the verified
     * icon, listeners, tabs and follow label as they were.
     */
    @Override
    public void showUserProfileData(User profileData) {
        userInfo = profileData;
        username.setText(profileData.getUsername() != null ?  "@" + profileData.getUsername() : "");
        userFullname.setText(userInfo.getFName().concat(" " + userInfo.getLName()));
        initializeChildFragment(userInfo);
        loadProfilePhoto();
    }

    @Override
    public void loadProfilePhoto() {
        // Uses mActivity from onAttach and shows unusericon if the load fails.
        GlideUtil.getInstance(GlideApp.with(mActivity)).load(userInfo.getPictureUrl())
                .error(R.drawable.unusericon)
                .into(userPicture);
    }

    @Override
    public void onUserLoaded(User user) {
        initView(user);
    }

    @Override
    public void onUserLoadFailed(Throwable t) {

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
        // The label and the cached flag change only after the server reports success, so the next
        // click toggles the other way.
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
     * Switches the screen to the signed-in user's own profile, falling back to the presenter's
     * stored User when none is loaded. It needs the views from onCreateView.
     */
    public void setCurrentUserProfile(){
        if(userInfo == null)
            userInfo = userPresenter.getUserProfileInfo();
        initView(userInfo);
        settings.setVisibility(View.VISIBLE);
        editProfileButton.setVisibility(View.VISIBLE);
        editProfileButton.setVisibility(View.VISIBLE);
        followProfileButton.setVisibility(View.GONE);
    }

    /**
     * Only grows the pager: with a current height of 1920, a request for 2500 sets 2500 and a
     * request for 1000 changes nothing. With upFlag set, the scroll view jumps to the top both
     * before and after the resize.
     */
    public void setViewPagerHeight(int height, boolean upFlag){
        if(upFlag) mainscrollview.fullScroll(View.FOCUS_UP);
        ViewGroup.LayoutParams  params1 = oolPages.getLayoutParams();
        if(params1.height < height) {
            params1.height = height;
            oolPages.setLayoutParams(params1);
        }
        if(upFlag) mainscrollview.fullScroll(View.FOCUS_UP);
    }

    /**
     * Fetches the shown profile again by id. It does nothing if no profile is loaded yet or no
     * presenter is set.
     */
    public void refreshUser() {
        if(userInfo != null && userPresenter != null)
            userPresenter.getUserProfileInfo(userInfo.getUserId());
    }
}
