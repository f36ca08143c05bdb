/*
 * Drives the record, preview and publish steps of a new post: onClick sends each button to the
 * presenter or to the local preview, and the presenter's recording callbacks leave the take in the
 * static mainFile. Preview decodes mainFile on a worker thread into a SoundFile and SamplePlayer
 * and hands them to the main thread through mHandler; the thread field works as a token, so a
 * superseded load frees its own player. The changer and noise choice live in static fields of
 * ChangerAdapter and NoiseAdapter, reset when the view is created. Suggestions gathered into names
 * and namesIDs let populatePostDetails turn typed @names into ids.
 */
package com.dorroro.oolapp.recording.view;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dorroro.oolapp.R;
import com.dorroro.oolapp.base.view.RecordPresenterCallbacks;
import com.dorroro.oolapp.data.models.Post;
import com.dorroro.oolapp.recording.model.RecordOolModel;
import com.dorroro.oolapp.recording.presenter.RecordOolPresenter;
import com.dorroro.oolapp.recording.presenter.TheOolRecordPresenter;
import com.dorroro.oolapp.user_profile.model.UserModel;
import com.dorroro.oolapp.util.AmazonS3FileUtil;
import com.dorroro.oolapp.util.GlideApp;
import com.dorroro.oolapp.util.GlideUtil;
import com.dorroro.oolapp.util.MyIntegerRealm;
import com.dorroro.oolapp.util.SpaceTokenizer;
import com.dorroro.oolapp.util.Utility;
import com.dorroro.oolapp.util.mywave.soundfile.SamplePlayer;
import com.dorroro.oolapp.util.mywave.soundfile.SoundFile;
import com.dorroro.oolapp.util.mywave.soundfile.WaveformView;

import io.realm.RealmList;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Records a post of up to 16 s, previews it at the chosen changer's rate with the chosen noise,
 * and publishes it with a caption (#tags, @mentions) and an optional background picture.
 */
public class RecordOolFragment extends Fragment implements TheOolRecordView, RecordPresenterCallbacks,
        View.OnClickListener, WaveformView.WaveformListener {
    /**
     * The last recording. The changer row reloads the preview from it.
     */
    public static File mainFile;
    /**
     * Request codes that tell the permission answer and the picked image apart in their result
     * callbacks.
     */
    private static final int PERMISSIONS_REQUEST = 11;
    private static final int PICK_IMAGE_REQUEST = 12;

    /**
     * Kept as the interface, but onPostSavedFailure casts it to RecordOolPresenter, so it must
     * stay that class.
     */
    private TheOolRecordPresenter recordPresenter;
    private Button recordButton;
    private Button playButton;
    private Button publishButton;
    private ImageView bgImage;
    private TextView timerText;
    private ProgressBar progressBar;
    private WaveformView waveformView;
    private MultiAutoCompleteTextView captionText;
    /**
     * True from onStartRecording until onStopRecording or showPrepareFileFailed; it decides
     * whether the record button stops or starts a take.
     */
    private boolean recording;

    // preview
    private SamplePlayer mPlayer;
    /**
     * The current decode thread. Its posted runnable compares this field to itself, so clearing or
     * replacing it makes that load discard its result.
     */
    private Thread mLoadSoundFileThread;
    /**
     * Returned to SoundFile through the progress listener; releasePreview sets it false before it
     * joins the thread.
     */
    private boolean mLoadingKeepGoing;
    private boolean mIsPlaying;
    private Handler mHandler;
    private float mDensity;
    /**
     * Waveform width in pixels from maxPos, the upper bound of the scroll offset in updateDisplay.
     */
    private int mMaxPos;

    // mentions
    private ArrayAdapter<String> adapter;
    /**
     * Parallel to names: the id of names.get(i) is namesIDs.get(i). Both only grow while the
     * screen lives.
     */
    ArrayList<Integer> namesIDs = new ArrayList<>();
    /**
     * Suggestions not already typed as whole words, the entries handed to the dropdown.
     */
    ArrayList<String> toShowNames = new ArrayList<>();
    ArrayList<String> names = new ArrayList<>();
    /**
     * Rebuilt on each publish by populatePostDetails through addMentionID.
     */
    ArrayList<MyIntegerRealm> mentionedUsers = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_record_ool, container, false);
        recordButton = (Button) view.findViewById(R.id.record_button);
        playButton = (Button) view.findViewById(R.id.play_button);
        publishButton = (Button) view.findViewById(R.id.publish_button);
        bgImage = (ImageView) view.findViewById(R.id.ool_bg_image);
        timerText = (TextView) view.findViewById(R.id.record_timer);
        progressBar = (ProgressBar) view.findViewById(R.id.record_progress_bar);
        waveformView = (WaveformView) view.findViewById(R.id.record_waveform);
        captionText = (MultiAutoCompleteTextView) view.findViewById(R.id.caption_text);

        // A new post starts with "Normal", "None" and no recording.
        Utility.initChangerAndNoise(getActivity());
        // waveloadFromFile reads changersFreq at selectedFreqID and the noise at selectedNoiseID,
        // so index 0 is what a preview uses until a row is tapped.
        ChangerAdapter.selectedFreqID = 0;
        NoiseAdapter.selectedNoiseID = 0;
        // mainFile is static and outlives an earlier screen; clearing it makes the play button do
        // nothing until a take exists.
        mainFile = null;

        RecyclerView changersList = (RecyclerView) view.findViewById(R.id.changers_list);
        changersList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        changersList.setAdapter(new ChangerAdapter());
        RecyclerView noisesList = (RecyclerView) view.findViewById(R.id.noises_list);
        noisesList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        noisesList.setAdapter(new NoiseAdapter());

        // attachView here is paired with detachView in onDestroy.
        recordPresenter = new RecordOolPresenter(new UserModel(),
                new RecordOolModel(AmazonS3FileUtil.getInstance(getActivity().getApplicationContext())));
        recordPresenter.attachView(this);

        // Created on the main thread, so runnables the load thread posts to it run on the main
        // thread.
        mHandler = new Handler();
        mDensity = getResources().getDisplayMetrics().density;
        // waveformDraw, reached through this listener, keeps the playback line moving while the
        // preview plays.
        waveformView.setListener(this);

        recordButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        publishButton.setOnClickListener(this);
        view.findViewById(R.id.pick_bg_button).setOnClickListener(this);
        view.findViewById(R.id.back_button).setOnClickListener(this);
        setCaptionMentionConfig();
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.record_button:
                if (recording)
                    recordPresenter.stopRecording();
                else
                    onRecordBtnClicked();
                break;
            case R.id.play_button:
                // Three cases: playing pauses; a loaded player resumes from where it paused; only
                // a file decodes it first, and the load then starts playing by itself.
                if (mIsPlaying)
                    handlePause();
                else if (mPlayer != null)
                    onPlay();
                else if (mainFile != null)
                    waveloadFromFile(mainFile);
                break;
            case R.id.pick_bg_button:
                // The chosen image comes back in onActivityResult under PICK_IMAGE_REQUEST.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_IMAGE_REQUEST);
                break;
            case R.id.publish_button:
                // Stops the preview and its noise before the post is sent.
                handlePause();
                recordPresenter.publishPost();
                break;
            case R.id.back_button:
                getActivity().finish();
                break;
        }
    }

    void onRecordBtnClicked() {
        // Both permissions are needed; if either is missing both are asked for, and the answer
        // arrives in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    PERMISSIONS_REQUEST);
        } else {
            startRecording();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSIONS_REQUEST) {
            // Granted only when every asked permission has an answer and each is granted: an empty
            // grantResults for two permissions gives false.
            boolean granted = grantResults.length == permissions.length;
            for (int result : grantResults)
                granted &= result == PackageManager.PERMISSION_GRANTED;
            if (granted)
                startRecording();
            else
                Toast.makeText(getActivity(), R.string.record_permission_denied, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A new take replaces the earlier one, which is deleted.
     */
    void startRecording() {
        // The preview stops and its player is freed before the old take is dropped.
        handlePause();
        releasePreview();
        recordPresenter.cancelRecord();
        recordPresenter.nullifyFile();
        mainFile = null;
        // Registered before startRecording so the recording callbacks reach this fragment.
        recordPresenter.setRecordPresenterCallbacks(this);
        recordPresenter.startRecording();
    }

    // Recording

    @Override
    public void onStartRecording() {
        recording = true;
        showPreRecordViews();
    }

    /**
     * The presenter's countdown reports the time left; 16 s is the longest take, so the timer
     * shows seconds only.
     */
    @Override
    public void onCountDownTick(long tick) {
        // whole seconds left, rounded up: 15999 ms shows 16
        setCurrentTick((int) ((tick + 999) / 1000));
    }

    @Override
    public void setCurrentTick(int tick) {
        // 16 shows "0:16" and 5 shows "0:05".
        timerText.setText(String.format("0:%02d", tick));
    }

    @Override
    public void onStopRecording(File recordedFile) {
        recording = false;
        // The preview is not loaded here; the next play tap decodes this file.
        mainFile = recordedFile;
        showPostRecordViews();
    }

    @Override
    public void showPreRecordViews() {
        recordButton.setText(R.string.record_stop);
        recordButton.setBackgroundResource(R.drawable.record_button_recording);
        playButton.setEnabled(false);
        playButton.setAlpha(0.4f);
        // Hidden while recording because it still shows the previous take; finishOpeningSoundFile
        // shows it again.
        waveformView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showPostRecordViews() {
        recordButton.setText(R.string.record_record);
        recordButton.setBackgroundResource(R.drawable.record_button_idle);
        playButton.setEnabled(true);
        playButton.setAlpha(1f);
    }

    @Override
    public void onPrepareFileFailed() {
        showPrepareFileFailed();
    }

    @Override
    public void showPrepareFileFailed() {
        // Resets the state so the next tap on record starts a new take.
        recording = false;
        showPostRecordViews();
        Toast.makeText(getActivity(), R.string.record_prepare_failed, Toast.LENGTH_SHORT).show();
    }

    // Preview, as PostAdapter plays posts: the file is decoded on a thread, then a SamplePlayer
    // plays it at the chosen changer's rate while the chosen noise plays beside it.

    public void waveloadFromFile(File file) {
        // Ends any earlier load and frees its player before a new one starts.
        releasePreview();
        mLoadingKeepGoing = true;
        // The activity is read on the main thread and used by changeNoise on the worker thread.
        final Context context = getActivity();
        final SoundFile.ProgressListener listener = new SoundFile.ProgressListener() {
            public boolean reportProgress(double fractionComplete) {
                // Stays true until releasePreview clears it.
                return mLoadingKeepGoing;
            }
        };
        mLoadSoundFileThread = new Thread() {
            public void run() {
                // Kept so the posted runnable can tell whether this load is still the current one.
                final Thread self = this;
                final SoundFile soundFile = SoundFile.create(file.getAbsolutePath(), listener);
                // The rate is the changer selected when decoding runs; picking another changer
                // later needs a new load. A null SoundFile leaves player null and ends in
                // showPlaybackFailed.
                final SamplePlayer player = soundFile == null ? null
                        : new SamplePlayer(soundFile, ChangerAdapter.changersFreq.get(ChangerAdapter.selectedFreqID), file.length(), true);
                // The noise is prepared only when the sound decoded.
                if (player != null)
                    NoiseAdapter.changeNoise(context, NoiseAdapter.selectedNoiseID);
                // Views and mPlayer are touched only on the main thread.
                mHandler.post(new Runnable() {
                    public void run() {
                        // a later load or the end of the screen replaced this one
                        if (mLoadSoundFileThread != self) {
                            if (player != null)
                                player.release();
                            return;
                        }
                        // Cleared so a later releasePreview has no finished thread to join.
                        mLoadSoundFileThread = null;
                        if (player == null) {
                            showPlaybackFailed();
                            return;
                        }
                        mPlayer = player;
                        finishOpeningSoundFile(soundFile);
                        // A successful load starts playing at once.
                        onPlay();
                    }
                });
            }
        };
        mLoadSoundFileThread.start();
    }

    /**
     * Gives the waveform the decoded sound, scales its heights by screen density, records its
     * width in mMaxPos and shows it from offset 0 with no playback line (-1).
     */
    private void finishOpeningSoundFile(SoundFile soundFile) {
        waveformView.setSoundFile(soundFile);
        waveformView.recomputeHeights(mDensity);
        mMaxPos = waveformView.maxPos();
        waveformView.setParameters(0, mMaxPos, 0);
        waveformView.setPlayback(-1);
        waveformView.setVisibility(View.VISIBLE);
        waveformView.invalidate();
    }

    private void onPlay() {
        // Reaching the end runs handlePause, which also stops the noise and resets the button
        // text.
        mPlayer.setOnCompletionListener(new SamplePlayer.OnCompletionListener() {
            @Override
            public void onCompletion() {
                handlePause();
            }
        });
        // Set before start so waveformDraw and updateDisplay treat the preview as playing.
        mIsPlaying = true;
        mPlayer.start();
        // the noise starts with the voice; handlePause stops it again
        NoiseAdapter.playNoise(NoiseAdapter.selectedNoiseID);
        playButton.setText(R.string.record_pause);
        updateDisplay();
    }

    /**
     * Pauses the preview and its noise. The player is kept, so play resumes.
     */
    public void handlePause() {
        // Checking isPlaying lets this run with no player or an already paused one; it is called
        // on completion, publish, a new take and onPause.
        if (mPlayer != null && mPlayer.isPlaying())
            mPlayer.pause();
        mIsPlaying = false;
        NoiseAdapter.stopNoise();
        // playButton is null until onCreateView has run.
        if (playButton != null)
            playButton.setText(R.string.record_play);
    }

    /**
     * Stops a load in progress and releases the player.
     */
    private void releasePreview() {
        // Cleared first so a thread still decoding can stop early before the join below.
        mLoadingKeepGoing = false;
        Thread thread = mLoadSoundFileThread;
        // Cleared before the join, so the finished thread's runnable sees a mismatch and releases
        // its own player.
        mLoadSoundFileThread = null;
        if (thread != null && thread.isAlive()) {
            try {
                // Blocks the main thread until decoding returns; an interrupted wait is ignored.
                thread.join();
            } catch (InterruptedException e) {
            }
        }
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mIsPlaying = false;
    }

    /**
     * Moves the playback line, keeping it in the middle of the view while the waveform scrolls.
     */
    private void updateDisplay() {
        if (mIsPlaying && mPlayer != null) {
            // Position in ms becomes pixels, and the offset keeps the line centred but within 0
            // and mMaxPos minus the view width. With width 400 and mMaxPos 1000: at 100 px the
            // offset is 0, at 500 it is 300, at 900 it is capped at 600.
            int frames = waveformView.millisecsToPixels(mPlayer.getCurrentPosition());
            int half = waveformView.getMeasuredWidth() / 2;
            int offset = Math.max(0, Math.min(frames - half, mMaxPos - 2 * half));
            waveformView.setPlayback(frames);
            waveformView.setParameters(0, mMaxPos, offset);
        }
        waveformView.invalidate();
    }

    @Override
    public void waveformDraw() {
        // Only while playing does a redraw move the playback line.
        if (mIsPlaying)
            updateDisplay();
    }

    @Override
    public void showPlaybackFailed() {
        Toast.makeText(getActivity(), R.string.record_playback_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPlaybackFailed() {
        showPlaybackFailed();
    }

    @Override
    public void onStartPlayback() {
    }

    @Override
    public void onPlaybackCompleted() {
    }

    @Override
    public void onStopPlayback() {
    }

    // Background picture

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick that carries a uri is handled.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            ContentResolver resolver = getActivity().getContentResolver();
            String mimeType = resolver.getType(uri);
            // Without a type from the resolver, the extension of the uri decides; the type can
            // still be null.
            if (mimeType == null)
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()));
            try {
                // The open stream goes to the presenter; this fragment does not close it.
                recordPresenter.setOolBgInputStream(resolver.openInputStream(uri));
                recordPresenter.setOolBgMimeType(mimeType);
                // The preview image is shown only after the stream opened; a FileNotFoundException
                // sets nothing and only prints its trace.
                GlideUtil.getInstance(GlideApp.with(this)).load(uri).into(bgImage);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    // Publishing

    @Override
    public void populatePostDetails(Post post) {
        // Cleared first because addMentionID appends to mentionedUsers; each publish attempt would
        // otherwise add the mentions again.
        mentionedUsers.clear();
        // The trimmed caption is sent with each known @name followed by its id.
        post.setCaption(addMentionID(captionText.getText().toString().trim()));
        RealmList<MyIntegerRealm> mentions = new RealmList<>();
        mentions.addAll(mentionedUsers);
        post.setMentionedUsers(mentions);
    }

    @Override
    public void onPostSavedSuccess() {
        // A saved post closes the screen.
        getActivity().finish();
    }

    /**
     * Points mainFile at the presenter's file so play and a later publish use it.
     */
    @Override
    public void onPostSavedFailure() {
        // publishing renamed the file after the changer and noise
        mainFile = ((RecordOolPresenter) recordPresenter).getRecordFile();
        Toast.makeText(getActivity(), R.string.record_post_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showLoading() {
        // Publish stays disabled while the request runs, so it cannot be sent twice.
        progressBar.setVisibility(View.VISIBLE);
        publishButton.setEnabled(false);
    }

    @Override
    public void hideLoading() {
        progressBar.setVisibility(View.GONE);
        publishButton.setEnabled(true);
    }

    @Override
    public void showNoInternetConnection() {
        Toast.makeText(getActivity(), R.string.noInternetConnection, Toast.LENGTH_SHORT).show();
    }

    // Mentions, as CommentDialog does them: a word starting with "@" asks for suggestions, and a
    // chosen "@name" is sent as "@name :<id>".

    void setCaptionMentionConfig() {
        captionText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Newlines count as spaces, and only the last word asks for suggestions: "hi @jo"
                // sends "@jo". Java's split drops trailing empty strings, so "hi @jo " still sends
                // "@jo".
                if (s.toString().length() > 0) {
                    String[] words = s.toString().replaceAll("\n", " ").split(" ");
                    // Text made only of spaces splits into no words.
                    if (words.length != 0) {
                        String subword = words[words.length - 1];
                        // A bare "@" asks for nothing.
                        if (subword.startsWith("@") && !subword.equals("@"))
                            recordPresenter.getSuggestions(subword);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Starts empty; onSuggestionsSuccess fills it.
        adapter = new ArrayAdapter<String>(getActivity(), R.layout.mycustomdropdownlayout, new ArrayList<String>());
        // Tokens end at spaces, and the dropdown needs two typed characters of a token, such as
        // "@j".
        captionText.setTokenizer(new SpaceTokenizer());
        captionText.setThreshold(2);
        captionText.setAdapter(adapter);
    }

    @Override
    public void onSuggestionsSuccess(List<String> sugestionsNames, List<Integer> suggestionsNamesIDs) {
        // a name already known keeps its first id
        for (int i = 0; i < sugestionsNames.size(); i++) {
            // Duplicates are dropped by name, so each name maps to one id.
            if (!names.contains(sugestionsNames.get(i))) {
                names.add(sugestionsNames.get(i));
                namesIDs.add(suggestionsNamesIDs.get(i));
            }
        }
        // Split on spaces only, so a newline inside the last word stays part of it.
        String[] words = captionText.getText().toString().split(" ");
        String lastWord = words.length > 0 ? words[words.length - 1] : "";
        // skipped while the last word is a bare "@"
        if (sugestionsNames.size() != 0 && !lastWord.equals("@")) {
            // A name already typed as a whole word is not offered again.
            List<String> typed = Arrays.asList(words);
            toShowNames.clear();
            for (String name : sugestionsNames) {
                if (!typed.contains(name))
                    toShowNames.add(name);
            }
            // The dropdown gets only this answer's names, not every name ever seen.
            adapter.clear();
            adapter.addAll(toShowNames);
            // filters the new names by the word being typed and shows them
            adapter.getFilter().filter(lastWord, captionText);
        }
    }

    @Override
    public void onSuggestionsFailed() {
    }

    String addMentionID(String caption) {
        if (!caption.contains(" "))
            caption = caption + " ";
        String[] words = caption.split(" ");
        String out = "";
        for (int i = 0; i < words.length; i++) {
            // Each word is added with a leading space, which the final trim removes.
            out = out + " " + words[i];
            if (words[i].startsWith("@")) {
                for (int j = 0; j < names.size(); j++) {
                    if (names.get(j).equals(words[i])) {
                        out = out + " :" + namesIDs.get(j);
                        mentionedUsers.add(new MyIntegerRealm(namesIDs.get(j), names.get(j)));
                    }
                }
            }
        }
        return out.trim();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen pauses the preview and its noise, but keeps the player.
        handlePause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Joins any load thread and frees the player before the presenter is detached.
        releasePreview();
        NoiseAdapter.stopNoise();
        recordPresenter.detachView();
    }
}
