/*
 * Shows a user's statistics, bio and audio bio as three pages of a ViewPager, with a TabLayout dot
 * indicator, all built from the User in the arguments. As the adapter's listener it handles the
 * play button, toggling between pausing through the adapter and loading the bio audio. The audio
 * comes from the local path when it exists and is otherwise downloaded on a background thread. The
 * OolPlayer from getInstance is initialised on each view creation and reports completion here so
 * the play icon resets. The static otheruserF flag decides whether the local file is tried at all.
 */
package com.dorroro.oolapp.user_profile.view;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorroro.oolapp.R;
import com.dorroro.oolapp.data.models.User;
import com.dorroro.oolapp.util.Utility;
import com.dorroro.oolapp.utilclasses.OolPlayer;

import java.io.File;
import java.net.URL;

import org.apache.commons.io.FileUtils;

public class UserInformationFragment extends Fragment implements TabLayout.OnTabSelectedListener, MediaPlayer.OnCompletionListener, UserInformationSliderAdapter.UserInformationListeners {
    private static final String TAG = "UserInformationFragment";
    private ViewPager userInfoPager;
    private TabLayout sliderIndicator;
    private UserInformationSliderAdapter sliderPagerAdapter;
    private User userInformation;
    private OolPlayer oolPlayer;
    /**
     * When true, onPlayBtnClick skips the local file and always downloads.
     */
    public static boolean otheruserF = false ;

    public static UserInformationFragment getInstance(Bundle args) {
        UserInformationFragment userInformationFragment = new UserInformationFragment();
        userInformationFragment.setArguments(args);
        return userInformationFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.profile_slider, container, false);
        sliderIndicator = (TabLayout) view.findViewById(R.id.pager_indicator);
        userInfoPager = (ViewPager) view.findViewById(R.id.user_info_slider_pager);
        Bundle bundle = getArguments();
        // Without arguments no adapter is attached, so the indicator gets no tabs and
        // sliderPagerAdapter stays null; onPause catches the NullPointerException that results.
        if (bundle != null) {
            userInformation = bundle.getParcelable(SettingsFragment.USER_INFORMATION);
            int[] layouts = {
                    R.layout.user_statistics,
                    R.layout.fragment_user_bio,
                    R.layout.fragment_user_audio_bio
            };
            sliderPagerAdapter = new UserInformationSliderAdapter(getContext(), layouts, userInformation);
            sliderPagerAdapter.setUserInformationListeners(this);
            userInfoPager.setAdapter(sliderPagerAdapter);
            // A limit of 3 keeps all three pages alive, so none is destroyed while swiping.
            userInfoPager.setOffscreenPageLimit(3);
            sliderIndicator.setBackgroundResource(R.drawable.slider_background);
            sliderIndicator.setupWithViewPager(userInfoPager);
        }

        sliderIndicator.addOnTabSelectedListener(this);
        // Sets the starting icons, active for the first tab and inactive for the rest; after that
        // the tab listener keeps them in step.
        for (int i = 0; i < sliderIndicator.getTabCount(); i++) {
            if (i == 0) {
                sliderIndicator.getTabAt(i).setIcon(R.drawable.slider_active);
            } else {
                sliderIndicator.getTabAt(i).setIcon(R.drawable.slider_inactive);
            }
        }

        oolPlayer = OolPlayer.getInstance();
        oolPlayer.init();
        oolPlayer.setOnCompletionListener(this);


        return view;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        tab.setIcon(R.drawable.slider_active);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        tab.setIcon(R.drawable.slider_inactive);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }



    public UserInformationSliderAdapter getSliderPagerAdapter() {
        return sliderPagerAdapter;
    }

    public OolPlayer getOolPlayer() {
        return oolPlayer;
    }

    public void setOolPlayer(OolPlayer oolPlayer) {
        this.oolPlayer = oolPlayer;
    }


    /**
     * Two-state toggle for the play button, starting inactive so the first click loads and plays.
     */
    final int ACTIVE_PLAYING = 0;
    final int INACTIVE_PLAYING = 1;
    int playingState = INACTIVE_PLAYING;
    @Override
    public void onPlayBtnClick(View btn) {

        // Example: the first click moves INACTIVE to ACTIVE, shows loading and fetches the audio;
        // the second moves ACTIVE to INACTIVE, pauses and shows the play icon.
        if(playingState == ACTIVE_PLAYING){
            playingState = INACTIVE_PLAYING;
            sliderPagerAdapter.handlePause();
            ((ImageView)btn).setImageDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.play_home));
        }
        else if(playingState == INACTIVE_PLAYING){
            playingState = ACTIVE_PLAYING;
            sliderPagerAdapter.showLoading();
            if(!otheruserF)
            {
                // getBioVoice is first treated as a local path; if that file is missing, the same
                // value builds the download URL in loadFromUrl.
                sliderPagerAdapter.mainFile = new File(userInformation.getBioVoice());
                if(sliderPagerAdapter.mainFile.exists()){
                    sliderPagerAdapter.waveloadFromFile(sliderPagerAdapter.mainFile);
                    ((ImageView)btn).setImageDrawable(ContextCompat.getDrawable(getActivity(),android.R.drawable.ic_media_pause));
                }
                else {
                    loadFromUrl(btn);
                }
            }
            else {
                loadFromUrl(btn);
            }
        }

    }

    /**
     * On a background thread, downloads the bio audio into a fixed file, loads the waveform from
     * it, logs the URL, size and elapsed time, records a timestamp, and then shows the pause icon
     * on the UI thread.
     */
    void loadFromUrl(final View btn){
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        final long startMillis = System.currentTimeMillis();

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    // Every download overwrites this same file.
                    sliderPagerAdapter.mainFile =new File("/sdcard/ool_audio/holder3.mp3");
                    FileUtils.copyURLToFile(
                            new URL(Utility.getS3FileUrl(userInformation.getBioVoice())),
                            sliderPagerAdapter.mainFile);

                    sliderPagerAdapter.waveloadFromFile(sliderPagerAdapter.mainFile);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // File.length gives 0 when the file does not exist; the elapsed time counts from
                // startMillis, taken before the thread was created.
                Utility.writeLogFile(Utility.getS3FileUrl(userInformation.getBioVoice())+ ", " + sliderPagerAdapter.mainFile.length() + "bytes , " );
                long elapsedMillis = System.currentTimeMillis()-startMillis;
                Utility.writeLogFile(elapsedMillis + " ms");
                Utility.setOldPlayRequestTimeStamp(System.currentTimeMillis());

                // A null context means the fragment was detached during the download, so no UI
                // update is posted.
                if(getContext() != null){
                    ((Activity)getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((ImageView)btn).setImageDrawable(ContextCompat.getDrawable(getActivity(),android.R.drawable.ic_media_pause));
                       }
                    });
                }
            }
        });
        thread.setPriority(Thread.MAX_PRIORITY);

        // Starts only for a non-blank bio value; otherwise nothing loads, but playingState is
        // already ACTIVE, so the next click takes the pause branch.
        if (userInformation.getBioVoice() != null && !userInformation.getBioVoice().trim().equals("")) {
            thread.start();
        }
    }




    /**
     * Plays from the adapter's mStartPos and shows the pause icon.
     */
    void handleMyPlay(View btn){
        sliderPagerAdapter.onPlay(sliderPagerAdapter.mStartPos);
        ((ImageView)btn).setImageDrawable(ContextCompat.getDrawable(getActivity(),android.R.drawable.ic_media_pause));
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Completion can arrive after detach, and the null check skips the icon reset then.
        if(getActivity() != null){
            sliderPagerAdapter.setPlaybackIcon(ContextCompat.getDrawable(getActivity(), R.drawable.play_home));
        }

    }


    @Override
    public void onPause() {
        super.onPause();

        try{
            // Stops the audio when the fragment leaves the foreground.
            sliderPagerAdapter.handlePause();
        }catch (NullPointerException nullPointerException){
            Log.d(TAG, "onPause: not initialized yet");
        }
    }
}
