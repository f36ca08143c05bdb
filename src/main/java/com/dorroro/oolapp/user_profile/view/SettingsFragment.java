/*
 * Settings screen fragment: each tapped row starts another activity, and the logout row asks for
 * confirmation before logging out. setMvp builds the login and user models and a presenter, and
 * caches the stored profile in userInfo; edit-profile passes that profile on and logout hands it
 * to the model. As a Graph request callback it passes the response to LoginModel, and as
 * FacebookLogCallbacks it opens the friends-to-follow screen when a friends list arrives. The host
 * activity must implement CloseParent, because onAttach casts to it and logout asks it to finish.
 */
package com.dorroro.oolapp.user_profile.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.dorroro.oolapp.R;
import com.dorroro.oolapp.authentication.FacebookLogCallbacks;
import com.dorroro.oolapp.authentication.model.LoginModel;
import com.dorroro.oolapp.authentication.view.LoginActivity;
import com.dorroro.oolapp.data.models.User;
import com.dorroro.oolapp.data.models.facebook.FacebookFriend;
import com.dorroro.oolapp.follow_friends.view.FriendsToFollowActivity;
import com.dorroro.oolapp.search.view.view.PeopleFragment;
import com.dorroro.oolapp.search.view.view.TagsFragment;
import com.dorroro.oolapp.user_profile.model.UserModel;
import com.dorroro.oolapp.user_profile.presenter.UserPresenter;
import com.dorroro.oolapp.util.Utility;

import java.util.ArrayList;

public class SettingsFragment extends Fragment implements View.OnClickListener, GraphRequest.Callback, FacebookLogCallbacks {
    /**
     * Request code sent with the edit-profile launch in onClick.
     */
    private static final int EDIT_PROFILE_CODE = 0;
    /**
     * Extra key under which the User goes to EditProfileActivity; UserInformationFragment also
     * reads its argument Bundle under this key.
     */
    public static final String USER_INFORMATION = "user_profile_information";
    RelativeLayout follow_layout, contacts_layout, edit_layout, change_pass_layout, terms_layout, privacy_layout, about_layout ;
    TextView logouttxt, aboutidtxt ;
    User userInfo ;
    /**
     * Set in onAttach and cleared in onDetach, so a detached fragment keeps no reference to the
     * old activity; logout checks it for null.
     */
    private CloseParent closeParent;

    /**
     * Implemented by the host activity so that logout can ask it to finish.
     */
    public interface CloseParent {
        void finishHim();
    }

    LoginModel loginModel;
    UserModel userModel;
    UserPresenter userPresenter;

    /**
     * Create the fragment here, not with the constructor. setMvp builds the models and reads the
     * stored profile. The system recreates fragments with the no-arg constructor, which skips
     * setMvp, so onCreateView runs it for such an instance.
     */
    public static SettingsFragment getInstance(Bundle args) {
        SettingsFragment settingsFragment = new SettingsFragment();
        settingsFragment.setArguments(args);
        settingsFragment.setMvp();
        return settingsFragment;

    }

    /**
     * Builds new models on each call and reads the stored profile only here, so userInfo holds the
     * profile as it was stored at that moment.
     */
    void setMvp() {
        loginModel = new LoginModel();
        userModel= new UserModel();
        userPresenter = new UserPresenter(userModel);
        userInfo = userPresenter.getUserProfileInfo();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement CloseParent.
        closeParent = (CloseParent) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        closeParent = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        // userModel serves as the marker because setMvp always assigns it.
        if (userModel == null)
            setMvp();
        setUpView(view);
        return view;
    }

    /**
     * Binds the rows and the logout text and routes all their clicks to this fragment's onClick;
     * the about text is built from a fixed version string.
     */
    void setUpView(View view){
        logouttxt = (TextView) view.findViewById(R.id.logouttxt);
        aboutidtxt = (TextView) view.findViewById(R.id.aboutidtxt);
        follow_layout = (RelativeLayout)view.findViewById(R.id.follow_layout);
        contacts_layout = (RelativeLayout) view.findViewById(R.id.contacts_layout);
        edit_layout = (RelativeLayout) view.findViewById(R.id.edit_layout);
        change_pass_layout = (RelativeLayout) view.findViewById(R.id.change_pass_layout);
        terms_layout = (RelativeLayout) view.findViewById(R.id.terms_layout);
        privacy_layout = (RelativeLayout) view.findViewById(R.id.privacy_layout);
        about_layout = (RelativeLayout) view.findViewById(R.id.about_layout);
        logouttxt.setOnClickListener(this);
        follow_layout.setOnClickListener(this);
        contacts_layout.setOnClickListener(this);
        edit_layout.setOnClickListener(this);
        change_pass_layout.setOnClickListener(this);
        terms_layout.setOnClickListener(this);
        about_layout.setOnClickListener(this);
        privacy_layout.setOnClickListener(this);

        String versionName = "1.11";

        aboutidtxt.setText("About Ool " + versionName + " Beta");

    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id; an id not listed here does nothing.
        switch (view.getId()){
            case R.id.follow_layout :
                try {
                    // Static flag on FriendsToFollowActivity, cleared before each launch from this
                    // screen.
                    FriendsToFollowActivity.newUser = false ;
                    getActivity().startActivity(new Intent(getActivity(), FriendsToFollowActivity.class));
                }
                catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(getContext(), "You should login with facebook to follow friends", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.contacts_layout:
                getActivity().startActivity(new Intent(getActivity(), ContactsActivity.class));

                break;
            case R.id.edit_layout:
                // The warning does not stop the launch; the edit screen opens with or without a
                // connection.
                if(!Utility.isInternetConnected(getContext())){
                    Toast.makeText(getContext(), "No internet connection", Toast.LENGTH_SHORT).show();
                }
                Intent intent = new Intent(getActivity(), EditProfileActivity.class);
                // With no stored profile the screen starts without the USER_INFORMATION extra.
                if (userInfo != null) {
                    intent.putExtra(USER_INFORMATION, userInfo);
                }
                startActivityForResult(intent, EDIT_PROFILE_CODE);

                break;
            case R.id.change_pass_layout :
                startActivity(new Intent(getActivity(),ChangePasswordActivity.class));
                break;
            case R.id.privacy_layout :
                startActivity(new Intent(getActivity(), PrivacyPolicyActivity.class));
                break;
            case R.id.terms_layout :
                startActivity(new Intent(getActivity(), TermsActivity.class));
                break;
            case R.id.about_layout :
                startActivity(new Intent(getActivity(),AboutActivity.class));
                break;
            case R.id.logouttxt :
                createLogoutDialog().show();
                break;
        }
    }

    @Override
    public void onCompleted(GraphResponse response) {
        // Hands the Graph response to LoginModel with this fragment as its FacebookLogCallbacks
        // listener.
        loginModel.getUserFriendsWhoInstallTheApp(response,this);
    }

    @Override
    public void onFacebookLoginSuccess() {

    }

    @Override
    public void onNewUserRegistered(User userInformation) {

    }

    @Override
    public void onLoginWithFacebookFail() {

    }

    /**
     * Sends the friends as a parcelable list extra; CLEAR_TOP closes any activities above an
     * existing FriendsToFollowActivity in the task and delivers the intent to it.
     */
    @Override
    public void onFindFriendDetails(ArrayList<FacebookFriend> facebookFriendsList) {
        Intent intent = new Intent(getActivity(),FriendsToFollowActivity.class);
        intent.putParcelableArrayListExtra("facebook_friends_list", facebookFriendsList);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onConnectionFailed() {

    }

    /**
     * OK logs out; the negative button only cancels the dialog and changes nothing.
     */
    private AlertDialog createLogoutDialog(){
        return new AlertDialog.Builder(getContext())
                .setTitle("Logout")
                .setMessage("Do you Want to Logout?")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The order is: the model logs out, the login screen starts with
                        // CLEAR_TOP, the dialog closes, the host finishes, and then the search
                        // fragments' static loaded flags are reset, since statics outlive the
                        // logout.
                        userModel.logUserOut(userInfo);
                        Intent intent = new Intent(getActivity(),LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        dialog.dismiss();
                        // closeParent is null after onDetach, so finishing the host is skipped
                        // then.
                        if(closeParent != null){
                            closeParent.finishHim();
                        }
                        PeopleFragment.loaded =  false ;
                        TagsFragment.loaded =  false ;
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .create();
    }
}
