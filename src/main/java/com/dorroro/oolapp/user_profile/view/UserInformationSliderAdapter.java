package com.dorroro.oolapp.user_profile.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorroro.oolapp.R;
import com.dorroro.oolapp.data.models.User;
import com.dorroro.oolapp.util.mywave.soundfile.SamplePlayer;
import com.dorroro.oolapp.util.mywave.soundfile.SoundFile;
import com.dorroro.oolapp.util.mywave.soundfile.WaveformView;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;

/**
 * The profile's info slider: one page per layout given (statistics, bio text, voice bio). The voice
 * bio page plays mainFile with a waveform; the play button goes to the listener, which downloads
 * the voice and hands it to waveloadFromFile.
 */
public class UserInformationSliderAdapter extends PagerAdapter implements WaveformView.WaveformListener {
    /** The voice bio file being played. */
    public File mainFile;
    /** Where playback starts, in waveform pixels. */
    public int mStartPos;

    private final Context context;
    private final int[] layouts;
    private final User user;
    private UserInformationListeners userInformationListeners;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ImageView playButton;
    private WaveformView waveform;
    private AVLoadingIndicatorView loading;
    private SamplePlayer player;
    /** Cleared by handlePause, so a voice still decoding does not start playing. */
    private volatile boolean loadingKeepGoing;
    private boolean isPlaying;
    private int endPos, offset, width;

    public UserInformationSliderAdapter(Context context, int[] layouts, User user) {
        this.context = context;
        this.layouts = layouts;
        this.user = user;
    }

    public void setUserInformationListeners(UserInformationListeners listeners) {
        this.userInformationListeners = listeners;
    }

    @Override
    public int getCount() {
        return layouts.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = LayoutInflater.from(context).inflate(layouts[position], container, false);
        if (layouts[position] == R.layout.user_statistics) {
            setupStatistics(page);
        } else if (layouts[position] == R.layout.fragment_user_bio) {
            ((TextView) page.findViewById(R.id.bio_text)).setText(user.getBioText());
        } else if (layouts[position] == R.layout.fragment_user_audio_bio) {
            setupAudioBio(page);
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    private void setupStatistics(View page) {
        // followingCount counts the users following this one, followeesCount those it follows.
        ((TextView) page.findViewById(R.id.followers_count)).setText(String.valueOf(user.getFollowingCount()));
        ((TextView) page.findViewById(R.id.following_count)).setText(String.valueOf(user.getFolloweesCount()));
        ((TextView) page.findViewById(R.id.posts_count)).setText(String.valueOf(user.getPostsCount()));
        ((TextView) page.findViewById(R.id.ools_count)).setText(String.valueOf(user.getOolCount()));
        page.findViewById(R.id.followers_layout).setOnClickListener(v -> openFollowers(1));
        page.findViewById(R.id.following_layout).setOnClickListener(v -> openFollowers(2));
    }

    /**
     * FollowersActivity lists the followers in mode 1 and the followed users in mode 2.
     */
    private void openFollowers(int mode) {
        FollowersActivity.mode = mode;
        Intent intent = new Intent(context, FollowersActivity.class);
        intent.putExtra(ProfileFragment.USER_INFORMATION, user);
        context.startActivity(intent);
    }

    private void setupAudioBio(View page) {
        playButton = page.findViewById(R.id.bio_play_button);
        waveform = page.findViewById(R.id.bio_waveform);
        loading = page.findViewById(R.id.bio_loading);
        waveform.setListener(this);
        if (user.getBioVoice() == null || user.getBioVoice().trim().isEmpty()) {
            playButton.setVisibility(View.GONE);
            waveform.setVisibility(View.GONE);
            page.findViewById(R.id.no_bio_voice).setVisibility(View.VISIBLE);
        }
        playButton.setOnClickListener(v -> {
            if (userInformationListeners != null) {
                userInformationListeners.onPlayBtnClick(v);
            }
        });
    }

    public void showLoading() {
        loadingKeepGoing = true;
        if (loading != null) {
            loading.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoading() {
        if (loading != null) {
            loading.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Decodes the file on a thread of its own (callers may be on the main thread or on a download
     * thread), then shows its waveform and plays it on the main thread.
     */
    public void waveloadFromFile(final File file) {
        new Thread() {
            public void run() {
                final SoundFile soundFile = SoundFile.create(file.getAbsolutePath(), fraction -> loadingKeepGoing);
                final SamplePlayer samplePlayer = soundFile == null ? null
                        : new SamplePlayer(soundFile, SamplePlayer.NORMAL_FREQ, file.length(), false);
                mainHandler.post(() -> {
                    if (samplePlayer == null || !loadingKeepGoing) {
                        // not decodable, or paused meanwhile
                        if (samplePlayer != null) {
                            samplePlayer.release();
                        }
                        hideLoading();
                        return;
                    }
                    releasePlayer();
                    player = samplePlayer;
                    finishOpeningSoundFile(soundFile);
                    onPlay(mStartPos);
                });
            }
        }.start();
    }

    private void finishOpeningSoundFile(SoundFile soundFile) {
        waveform.setSoundFile(soundFile);
        waveform.recomputeHeights(context.getResources().getDisplayMetrics().density);
        mStartPos = 0;
        endPos = waveform.maxPos();
        offset = 0;
        updateDisplay();
    }

    /**
     * Plays from startPosition (waveform pixels) at the voice's own rate; a second call pauses.
     */
    public void onPlay(int startPosition) {
        if (isPlaying) {
            handlePause();
            return;
        }
        if (player == null) {
            return;
        }
        // At the end the page pauses and shows the play icon again.
        player.setOnCompletionListener(() -> {
            handlePause();
            setPlaybackIcon(ContextCompat.getDrawable(context, R.drawable.play_home));
        });
        isPlaying = true;
        hideLoading();
        player.seekTo(waveform.pixelsToMillisecs(startPosition));
        player.start();
        updateDisplay();
    }

    /**
     * Stops playback (and any voice still loading) and releases the player; a later play loads the
     * voice again.
     */
    public void handlePause() {
        loadingKeepGoing = false;
        isPlaying = false;
        releasePlayer();
        hideLoading();
        if (waveform != null) {
            waveform.setPlayback(-1);
            waveform.invalidate();
        }
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public void setPlaybackIcon(Drawable drawable) {
        if (playButton != null) {
            playButton.setImageDrawable(drawable);
        }
    }

    /**
     * Moves the playback line, keeping it in the middle of the view while the waveform is longer.
     */
    private void updateDisplay() {
        if (isPlaying && player != null) {
            int frames = waveform.millisecsToPixels(player.getCurrentPosition());
            waveform.setPlayback(frames);
            offset = Math.max(0, Math.min(frames - width / 2, waveform.maxPos() - width / 2));
        }
        waveform.setParameters(mStartPos, endPos, offset);
        waveform.invalidate();
    }

    /**
     * Each draw of the waveform asks for the next frame while playing.
     */
    @Override
    public void waveformDraw() {
        width = waveform.getMeasuredWidth();
        if (isPlaying) {
            updateDisplay();
        }
    }

    public interface UserInformationListeners {
        void onPlayBtnClick(View view);
    }
}
