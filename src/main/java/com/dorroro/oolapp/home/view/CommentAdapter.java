/*
 * Lists a post's comments in a RecyclerView, drawing text comments with tappable @mentions and
 * #tags and voice comments as a play button over a waveform. onBindViewHolder hands each Comment
 * to its holder's populate, which picks the text or the voice layout. A play tap starts a chain of
 * threads: a download thread copies the audio into one shared file under a class-wide lock,
 * waveloadFromFile decodes it on a second thread into a SoundFile and SamplePlayer, and a Handler
 * posts finishOpeningSoundFile and onPlay back to the main thread. The static viewHolder and the
 * adapter's single mPlayer are shared state: starting a load pauses the previously registered row
 * here and in PostAdapter, and handlePause is the common stop path that releases the player
 * through waveonDestroy.
 */
package com.dorroro.oolapp.home.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dorroro.oolapp.R;
import com.dorroro.oolapp.data.models.Comment;
import com.dorroro.oolapp.data.models.User;
import com.dorroro.oolapp.databinding.CommentItemBinding;
import com.dorroro.oolapp.recording.view.ChangerAdapter;
import com.dorroro.oolapp.user_profile.model.UserModel;
import com.dorroro.oolapp.user_profile.view.AnotherUserProfileActivity;
import com.dorroro.oolapp.user_profile.view.SinglePostActivity;
import com.dorroro.oolapp.util.Utility;
import com.dorroro.oolapp.util.mywave.soundfile.SamplePlayer;
import com.dorroro.oolapp.util.mywave.soundfile.SongMetadataReader;
import com.dorroro.oolapp.util.mywave.soundfile.SoundFile;
import com.dorroro.oolapp.util.mywave.soundfile.WaveformView;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.ViewHolder> {
    private List<Comment> comments;
    /**
     * Holds whichever binding was inflated last; each ViewHolder keeps its own binding field,
     * which shadows this one inside the holder.
     */
    private CommentItemBinding binding;
    /**
     * One player slot on the adapter, shared by all its holders: each new holder's waveonCreate
     * nulls it, each successful load replaces it, and any holder's handlePause releases it.
     */
    private SamplePlayer mPlayer;

    Context context;
    File voiceFile;

    MediaPlayer mediaPlayer;
    /**
     * The row that last showed loading or called onPlay; being static, it is shared by every
     * CommentAdapter, and showLoading pauses it when a different row starts.
     */
    public static ViewHolder viewHolder;
    static String currentVoiceURL = "";
    public static int currentVoiceCommentID = 0;

    /**
     * Starts at the size given to setComments and grows by one per addComment, so it keeps
     * counting after addComment trims the list to two.
     */
    int topCount = 0;

    public CommentAdapter( Context context) {
        this.context = context;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                R.layout.comment_item, parent, false);
        return new ViewHolder(binding);



    }

    public List<Comment> getComments() {
        return comments;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each position reports its own view type, and RecyclerView pools holders by type, so a holder
     * with its playback and waveform state is only reused for the same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Keeps the caller's list object itself, so addComment later clears and refills that same
     * list; a null list throws here on size().
     */
    public void setComments(List<Comment> comments) {

        this.comments = comments;
        topCount = comments.size();

    }
    /**
     * Trims the list to the newest pair: with two or more comments it keeps only the one at index
     * 1, rebuilt from its text, date, user, voice flag, URL and id, then appends the new one.
     * Example: [A, B, C] plus D becomes [B, D], while [A] plus D becomes [A, D]. setComments must
     * have run first, and the adapter is not notified here.
     */
    public void addComment(Comment comment){

        topCount ++;
        if(comments.size()>= 2) {
            Comment second = this.comments.get(1);
            Comment secondCopy = new Comment(second.getCommentText());
            secondCopy.setCreationDate(second.getCreationDate());
            secondCopy.setUserDto(second.getUserDto());
            secondCopy.setVoiceCommentFlag(second.getVoiceCommentFlag());
            secondCopy.setVoiceUrl(second.getVoiceUrl());
            secondCopy.setCommentId(second.getCommentId());
            this.comments.clear();
            this.comments.add(secondCopy);
        }
        this.comments.add(comment);

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        holder.populate(comments.get(position));
    }

    @Override
    public int getItemCount() {
        return comments != null ? comments.size() : 0;
    }

    /**
     * Holds one comment row and, for voice comments, its playback state: the waveform scroll and
     * marker positions, the loading thread, and the Handler that brings decoded results back to
     * the main thread.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, WaveformView.WaveformListener {
        Comment comment;
        final int PLAY_INACTIVE = 0,PLAY_ACTIVE = 1;
        /**
         * Public so another holder's showLoading can reset it; PLAY_ACTIVE means a tap started a
         * download or playback that has not been paused since.
         */
        public int playbackState = PLAY_INACTIVE;
        private boolean stopped = false;
        private static final int REQUEST_CODE_CHOOSE_CONTACT = 1;
        private String mCaption = "";


         
 
        // Members for wave form
        private String mFilename;
        private SoundFile mSoundFile;
        private File mFile;
        private String mInfoContent;
        private boolean mIsPlaying;
        private boolean mKeyDown;
        private String mArtist;
        private String mTitle;
        private int mWidth;
        private int mMaxPos;
        private int mStartPos;
        private int mEndPos;
        private boolean mStartVisible;
        private boolean mEndVisible;
        private int mLastDisplayedStartPos;
        private int mLastDisplayedEndPos;
        private int mOffset;
        private int mOffsetGoal;
        private int mFlingVelocity;
        private int mPlayStartMsec;
        private int mPlayEndMsec;
        private Handler mHandler;
        private boolean mTouchDragging;
        private int mMarkerLeftInset;
        private int mMarkerRightInset;
        private int mMarkerTopOffset;
        private int mMarkerBottomOffset;
        private boolean mFinishActivity;
        private AlertDialog mAlertDialog;
        private ProgressDialog mProgressDialog;
        private Thread mLoadSoundFileThread;
        private Thread mRecordAudioThread;
        private Thread mSaveSoundFileThread;
        private boolean mLoadingKeepGoing;
        private boolean mRecordingKeepGoing;
        private long mLoadingLastUpdateTime;
        private boolean mWasGetContentIntent;
        private float mDensity;



        CommentItemBinding binding;

        /**
         * Registers itself for clicks on the play button, name and waveform and as the waveform's
         * listener, then resets wave state through waveonCreate; that path casts context to
         * Activity, so the adapter must be built with an Activity.
         */
        public ViewHolder(CommentItemBinding binding) {

            super(binding.getRoot());
            this.binding = binding;





            binding.playbtn.setOnClickListener(this);
            binding.commenterName.setOnClickListener(this);
            binding.commentwaveform.setOnClickListener(this);
            binding.commentwaveform.setListener(this);



            waveonCreate();
        }

        /**
         * Both branches set the body, play button and waveform, so a holder bound again for the
         * other kind of comment shows no leftover views.
         */
        public void populate(Comment comment) {
            binding.setComment(comment);
            this.comment = comment;
            if (comment.getVoiceCommentFlag()){
                
                binding.commentBody.setText("");
                binding.playbtn.setVisibility(View.VISIBLE);
                binding.commentwaveform.setVisibility(View.VISIBLE);
            }else {// Just a text comment

                setMentions(comment.getCommentText());
                binding.playbtn.setVisibility(View.GONE);
                binding.commentwaveform.setVisibility(View.GONE);
            }

        }
        void setMentions(String cap){
            SpannableString ss = new SpannableString(cap);

            String[] words = ss.toString().split(" ");

            for( int i = 0; i < words.length; i++ ) {

                if (words[i].startsWith("@")) {
                    final int finalI = i;
                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View textView) {
                            Spanned sp = (Spanned) ((TextView) textView).getText();
                            int start = sp.getSpanStart(this);
                            int end = sp.getSpanEnd(this);
                            String selection = sp.subSequence(start, end).toString();
                            Log.d("TAG ", "mention [" + sp.subSequence(start, end) + "]");
                            try {
                                // The profile id comes from the following word with its first
                                // character dropped. Example: 'hi @sam :42' splits to [hi, @sam,
                                // :42], and tapping @sam parses 42. A mention that is the last
                                // word, or is followed by a non-number, lands in the catch and
                                // nothing opens.
                                int id = Integer.parseInt(words[finalI + 1].substring(1));
                                goToProfile(id, context);
                            } catch (Exception e) {
                                Log.d("PostAdapter", "(old mention) No mention id");
                            }

                        }

                        @Override
                        public void updateDrawState(TextPaint textPaint) {
                            textPaint.setColor(context.getResources().getColor(R.color.babyBlue));
                            textPaint.setUnderlineText(false);
                        }
                    };

                    ss.setSpan(clickableSpan, ss.toString().indexOf(words[i]),
                            ss.toString().indexOf(words[i]) + words[i].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss.setSpan(new StyleSpan(Typeface.ITALIC), ss.toString().indexOf(words[i]),
                            ss.toString().indexOf(words[i]) + words[i].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss.setSpan(new AbsoluteSizeSpan(context.getResources().getDimensionPixelSize(R.dimen.text_size_1)), ss.toString().indexOf(words[i]),
                            ss.toString().indexOf(words[i]) + words[i].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                }
                // A word cannot begin with both '@' and ':', so at most one branch runs per word;
                // the transparent colour and text_size_0 keep the id after a mention out of sight
                // while it stays in the text for parsing.
                if(words[i].startsWith(":") && Utility.isNumeric(words[i].substring(1))){
                    


                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View textView) {

                        }

                        @Override
                        public void updateDrawState(TextPaint textPaint) {
                            textPaint.setColor(context.getResources().getColor(android.R.color.transparent));
                            textPaint.setUnderlineText(false);
                        }
                    };
                    ss.setSpan(clickableSpan, ss.toString().indexOf(words[i]),
                            ss.toString().indexOf(words[i]) + words[i].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss.setSpan(new AbsoluteSizeSpan(context.getResources().getDimensionPixelSize(R.dimen.text_size_0)), ss.toString().indexOf(words[i]),
                            ss.toString().indexOf(words[i]) + words[i].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


                }
                else if (words[i].startsWith("#")) {

                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View textView) {
                            Spanned sp = (Spanned) ((TextView) textView).getText();
                            int start = sp.getSpanStart(this);
                            int end = sp.getSpanEnd(this);
                            String selection = sp.subSequence(start, end).toString();
                            Log.d("TAG ", "tag [" + sp.subSequence(start, end) + "]");
                            Activity activity = (Activity) context;
                            // The tag travels to the next screen through a static field set before
                            // the activity starts, and the selection includes its leading '#'.
                            TagPostsActivity.selectedTag = selection;
                            activity.startActivity(new Intent(context, TagPostsActivity.class));


                        }

                        @Override
                        public void updateDrawState(TextPaint textPaint) {
                            textPaint.setColor(context.getResources().getColor(R.color.babyBlue));
                            textPaint.setUnderlineText(false);
                        }
                    };
                    ss.setSpan(clickableSpan, ss.toString().indexOf(words[i]),
                            ss.toString().indexOf(words[i]) + words[i].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss.setSpan(new StyleSpan(Typeface.ITALIC), ss.toString().indexOf(words[i]),
                            ss.toString().indexOf(words[i]) + words[i].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss.setSpan(new AbsoluteSizeSpan(context.getResources().getDimensionPixelSize(R.dimen.text_size_1)), ss.toString().indexOf(words[i]),
                            ss.toString().indexOf(words[i]) + words[i].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                }
            }

            
            binding.commentBody.setText(ss);
            // ClickableSpan taps only reach onClick when the TextView uses LinkMovementMethod.
            binding.commentBody.setMovementMethod(LinkMovementMethod.getInstance());

        }
        /**
         * Before this row loads, it pauses the holder registered in PostAdapter.viewHolder and the
         * one in this class's static viewHolder, unless that is this row, then registers itself as
         * the current row.
         */
        void showLoading(){
            binding.loadingind.setVisibility(View.VISIBLE);
            binding.playbtn.setVisibility(View.INVISIBLE);
            if(PostAdapter.viewHolder!= null) {
                PostAdapter.viewHolder.handlePause();
                PostAdapter.viewHolder.playbackState = PLAY_INACTIVE;
            }
            if (viewHolder != null && viewHolder != this) {
                viewHolder.handlePause();
                viewHolder.playbackState = PLAY_INACTIVE;
            }
            viewHolder = this;
        }
        /**
         * The last visibility assignment wins, so the play button ends INVISIBLE while the
         * waveform shows; handlePause makes the button visible again.
         */
        void hideLoading(){
            binding.loadingind.setVisibility(View.INVISIBLE);
            binding.playbtn.setVisibility(View.VISIBLE);
            binding.commentwaveform.setVisibility(View.VISIBLE);
            binding.playbtn.setVisibility(View.INVISIBLE);
        }
        /**
         * Another user's id opens their profile through a static id field; the signed-in user's
         * own id switches HomeActivity's pager to index 3 and closes the single-post screen or the
         * open comment dialog.
         */
        void goToProfile(int id,Context context){
            Activity activity = (Activity) context;
            if (getcurrentID()!= id){
                AnotherUserProfileActivity.userID = id;
                activity.startActivity(new Intent(context, AnotherUserProfileActivity.class));
            }
            else {
                HomeActivity.mainViewPager.setCurrentItem(3);
                if (activity instanceof SinglePostActivity)
                    activity.finish();
                else if (CommentDialog.currentDialogOpened!=null)
                    CommentDialog.currentDialogOpened.dismiss();
            }
        }
        /**
         * Loads the locally stored user on every call instead of caching it.
         */
        int getcurrentID(){
            UserModel userModel = new UserModel();
            User user = userModel.loadUserDataLocally();
            return user.getUserId();
        }
    @Override
    public void onClick(View v) {
      switch (v.getId()){
          case R.id.commenter_name: {
              if (!Utility.isInternetConnected(context)) {
                  Toast.makeText(context, "No internet connection", Toast.LENGTH_SHORT).show();
                  return;
              }

              goToProfile(comment.getUserDto().getUserId(),context);

          }
          break;


          // A tap on the waveform stops playback; handlePause then hides the waveform and shows
          // the play button.
          case R.id.commentwaveform:{

              handlePause();
          }
          break;


          case R.id.playbtn: {
              if (!Utility.isInternetConnected(context)) {
                  Toast.makeText(context, "No internet connection", Toast.LENGTH_SHORT).show();
                  return;
              }

              // The play button toggles: when inactive it starts a download, when active it
              // pauses. playbackState is set before the thread starts, so a second tap during the
              // download takes the pause branch.
              if (playbackState == PLAY_INACTIVE) {

                  playbackState = PLAY_ACTIVE;
                  stopped = false;
                  showLoading();

                  currentVoiceURL = Utility.getS3FileUrl(comment.getVoiceUrl());
                  final String voiceURL = currentVoiceURL;
                  Log.d("thread time 1 ",  (System.currentTimeMillis()) + "");

                  long startMillis = System.currentTimeMillis();


                  // The thread only fetches the file; waveloadFromFile starts a further thread for
                  // decoding and returns, so the class lock covers the copy and the start of that
                  // load.
                  Thread thread = new Thread() {
                      @Override
                      public void run() {
                          try {
                              // Every download goes to the same file, created once per adapter.
                              // The URL is the one this tap read, and one download and load at a
                              // time writes the file.
                              if(voiceFile == null)
                                  voiceFile = new File("/sdcard/ool_audio/holder2.mp3");
                              synchronized (CommentAdapter.class) {
                                  FileUtils.copyURLToFile(new URL(voiceURL), voiceFile);

                                  Log.d("CommentAdapter", "comment downloaded ");
                                  // stopped belongs to this holder. A pause that happens while the
                                  // download runs prevents the waveform load and playback from
                                  // starting.
                                  if(!stopped)
                                      waveloadFromFile(voiceFile);
                              }
                          } catch (Exception e) {
                              // On any failure, such as a bad URL or a dropped connection, the UI
                              // thread hides the spinner, shows a toast and resets the row through
                              // handlePause.
                              e.printStackTrace();
                              ((Activity) context).runOnUiThread(new Runnable() {
                                  @Override
                                  public void run() {
                                      hideLoading();
                                      Toast.makeText(context, "Internet interruption", Toast.LENGTH_SHORT).show();
                                      handlePause();
                                  }
                              });




                          }

                          // These timing and size lines run after success and failure alike; if
                          // the file does not exist, File.length reports 0 bytes.
                          Log.d("thread time 2 ",  (System.currentTimeMillis()) + "");
                          Utility.writeLogFile(voiceURL+", "+(voiceFile.length()+"bytes , "));
                          long elapsedMillis = System.currentTimeMillis() - startMillis;
                          Utility.writeLogFile(elapsedMillis + " ms");
                          // Record the timestamp of the moment that the request ends
                          Utility.setOldPlayRequestTimeStamp(System.currentTimeMillis());

                      }
                  };
                  thread.setPriority(Thread.MAX_PRIORITY);
                  thread.start();



              } else {
                  playbackState = PLAY_INACTIVE;
                  handlePause();
                  binding.commentwaveform.setVisibility(View.INVISIBLE);
              }
          }
      }
    }

        /**
         * Puts the wave state in its idle form. It nulls mPlayer, the slot shared by every holder
         * of this adapter, and creates the Handler on the thread building the holder, the main
         * thread, so later posts from the load thread run there.
         */
        void waveonCreate() {
            mPlayer = null;
            mIsPlaying = false;
            mAlertDialog = null;
            mProgressDialog = null;
            mLoadSoundFileThread = null;
            mRecordAudioThread = null;
            mSaveSoundFileThread = null;
            mSoundFile = null;
            mKeyDown = false;
            mHandler = new Handler();
            waveloadGui();

        }
        /**
         * Blocks the caller until a live thread ends; an interrupt while waiting is swallowed and
         * the method returns without waiting further.
         */
        private void closeThread(Thread thread) {
            if (thread != null && thread.isAlive()) {
                try {
                    thread.join();
                } catch (InterruptedException e) {
                }
            }
        }
        void waveonDestroy() {
            // Clearing mLoadingKeepGoing before the joins makes the progress listener return false
            // and keeps a load thread that has not yet reached its check from posting playback.
            // Reached through handlePause, often on the main thread, so the join blocks that
            // thread until the loader ends.
            mLoadingKeepGoing = false;
            mRecordingKeepGoing = false;

            closeThread(mLoadSoundFileThread);
            closeThread(mRecordAudioThread);
            closeThread(mSaveSoundFileThread);

            mLoadSoundFileThread = null;
            mRecordAudioThread = null;
            mSaveSoundFileThread = null;
            if (mProgressDialog != null) {
                mProgressDialog = null;
            }
            if (mAlertDialog != null) {
                mAlertDialog.dismiss();
                mAlertDialog = null;
            }
            // The player is stopped only when playing or paused, but it is released and dropped in
            // every case.
            if (mPlayer != null) {
                if (mPlayer.isPlaying() || mPlayer.isPaused()) {
                    mPlayer.stop();
                }
                mPlayer.release();
                mPlayer = null;
            }

        }

        /**
         * Records the measured width used for centring, then refreshes only while there is motion
         * to show: the offset still easing toward its goal with no key down, audio playing, or a
         * fling decaying. updateDisplay ends by invalidating the view, so the refresh repeats for
         * as long as one of these holds and the view keeps calling back.
         */
        @Override
        public void waveformDraw() {
            mWidth = binding.commentwaveform.getMeasuredWidth();
            if (mOffsetGoal != mOffset && !mKeyDown)
                updateDisplay();
            else if (mIsPlaying) {
                updateDisplay();
            } else if (mFlingVelocity != 0) {
                updateDisplay();
            }
        }
        /**
         * Marker insets turn density-independent sizes into pixels; at density 2.0 the left inset
         * is 92 px, the right 96, and top and bottom 20. The -1 last-displayed positions match no
         * real position. When called from waveonCreate, mSoundFile has just been nulled, so the
         * attach branch is skipped.
         */
        private void waveloadGui() {
            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            mDensity = metrics.density;

            mMarkerLeftInset = (int) (46 * mDensity);
            mMarkerRightInset = (int) (48 * mDensity);
            mMarkerTopOffset = (int) (10 * mDensity);
            mMarkerBottomOffset = (int) (10 * mDensity);

            mMaxPos = 0;
            mLastDisplayedStartPos = -1;
            mLastDisplayedEndPos = -1;
            if (mSoundFile != null && !binding.commentwaveform.hasSoundFile()) {
                binding.commentwaveform.setSoundFile(mSoundFile);
                binding.commentwaveform.recomputeHeights(mDensity);
                mMaxPos = binding.commentwaveform.maxPos();
            }
            mStartVisible = true;
            mEndVisible = true;
            updateDisplay();

        }
        /**
         * Runs on the download thread inside the class lock. It records the file and its metadata,
         * arms mLoadingKeepGoing, then hands decoding to mLoadSoundFileThread and returns without
         * waiting.
         */
        private void waveloadFromFile(File f) {
            mFile = f;
            SongMetadataReader metadataReader = new SongMetadataReader((Activity) context, mFile.getAbsolutePath());
            mTitle = metadataReader.mTitle;
            mArtist = metadataReader.mArtist;
            mLoadingLastUpdateTime = getCurrentTime();
            mLoadingKeepGoing = true;
            mFinishActivity = false;

            
            final SoundFile.ProgressListener listener =
                    new SoundFile.ProgressListener() {
                        // The timestamp only moves once more than 100 ms have passed; the return
                        // value is mLoadingKeepGoing, which waveonDestroy clears to false.
                        public boolean reportProgress(double fractionComplete) {
                            long now = getCurrentTime();
                            if (now - mLoadingLastUpdateTime > 100) {
                                mLoadingLastUpdateTime = now;
                            }
                            return mLoadingKeepGoing;
                        }
                    };

            // Load the sound file in a background thread
            mLoadSoundFileThread = new Thread() {
                public void run() {
                    try {
                        mSoundFile = SoundFile.create(mFile.getAbsolutePath(), listener);
                        // On a null result the thread returns before any player is created or
                        // anything is posted; the extension message is built but never shown.
                        if (mSoundFile == null) {
                            String name = mFile.getName().toLowerCase();
                            String[] components = name.split("\\.");
                            String err;
                            if (components.length < 2) {
                                return;
                            } else {
                                err = "bad_extension_error " + components[components.length - 1];
                            }
                            return;
                        }
                        // Uses the first entry of ChangerAdapter.changersFreq; an empty list
                        // throws into the catch below and shows the failure toast. This replaces
                        // the adapter-wide mPlayer.
                        mPlayer = new SamplePlayer(mSoundFile, ChangerAdapter.changersFreq.get(0), mFile.length(),true);
                    } catch (final Exception e) {
                        e.printStackTrace();
                        mInfoContent = e.toString();



                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {

                                hideLoading();
                                Toast.makeText(context, "Failed to find the comment", Toast
                                        .LENGTH_SHORT).show();
                                handlePause();
                            }
                        });
                        return;
                    }
                    // Only when nothing paused during decoding: the handler runs
                    // finishOpeningSoundFile and then onPlay on the main thread, in that order,
                    // because onPlay needs the markers and mMaxPos that finishOpeningSoundFile
                    // sets.
                    if (mLoadingKeepGoing) {
                        Runnable runnable = new Runnable() {
                            public void run() {
                                finishOpeningSoundFile();
                                onPlay(mStartPos);



                            }
                        };
                        mHandler.post(runnable);
                    } else if (mFinishActivity) {
                        ((Activity) context).finish();
                    }
                }


            };
            mLoadSoundFileThread.start();

        }
        /**
         * Attaches the decoded sound and resets scroll and markers. Example: the end marker starts
         * at 15 s, so an 8 s clip has mEndPos clamped to mMaxPos and plays to its end, while a 40
         * s clip stops at 15 s.
         */
        private void finishOpeningSoundFile() {
            binding.commentwaveform.setSoundFile(mSoundFile);
            binding.commentwaveform.recomputeHeights(mDensity);
            mMaxPos = binding.commentwaveform.maxPos();
            mLastDisplayedStartPos = -1;
            mLastDisplayedEndPos = -1;

            mTouchDragging = false;

            mOffset = 0;
            mOffsetGoal = 0;
            mFlingVelocity = 0;
            resetPositions();
            if (mEndPos > mMaxPos)
                mEndPos = mMaxPos;

            updateDisplay();
        }
        /**
         * Synchronized on the holder, like handlePause and onPlay. While playing, it turns the
         * player position into pixels, moves the playhead there and aims the scroll so the
         * playhead sits mid-view, pausing once mPlayEndMsec is reached. It then advances mOffset
         * one step, by fling or by easing, and pushes markers and offset to the view.
         */
        private synchronized void updateDisplay() {
            if (mIsPlaying && mPlayer!= null) {
                int now = mPlayer.getCurrentPosition();
                int frames = binding.commentwaveform.millisecsToPixels(now);

                binding.commentwaveform.setPlayback(frames);
                setOffsetGoalNoUpdate(frames - mWidth / 2);
                if (now >= mPlayEndMsec) {
                    handlePause();
                }
            }

            if (!mTouchDragging) {
                int offsetDelta;

                if (mFlingVelocity != 0) {
                    // A fling moves velocity/30 pixels per step and loses 80 per step. Example:
                    // 200 moves 6 and leaves 120, which moves 4 and leaves 40, which moves 1 and
                    // stops. The offset is then clamped to be at least 0, with the view centre no
                    // further than mMaxPos.
                    offsetDelta = mFlingVelocity / 30;
                    if (mFlingVelocity > 80) {
                        mFlingVelocity -= 80;
                    } else if (mFlingVelocity < -80) {
                        mFlingVelocity += 80;
                    } else {
                        mFlingVelocity = 0;
                    }

                    mOffset += offsetDelta;

                    if (mOffset + mWidth / 2 > mMaxPos) {
                        mOffset = mMaxPos - mWidth / 2;
                        mFlingVelocity = 0;
                    }
                    if (mOffset < 0) {
                        mOffset = 0;
                        mFlingVelocity = 0;
                    }
                    mOffsetGoal = mOffset;
                } else {
                    // Easing closes a tenth of the gap per step using integer division, and moves
                    // by single pixels once the gap is 10 or less. Example: a gap of 55 moves 5,
                    // 5, 4, 4, 3 and so on, finishing with 1-pixel steps onto the goal.
                    offsetDelta = mOffsetGoal - mOffset;

                    if (offsetDelta > 10)
                        offsetDelta = offsetDelta / 10;
                    else if (offsetDelta > 0)
                        offsetDelta = 1;
                    else if (offsetDelta < -10)
                        offsetDelta = offsetDelta / 10;
                    else if (offsetDelta < 0)
                        offsetDelta = -1;
                    else
                        offsetDelta = 0;

                    mOffset += offsetDelta;
                }
            }

            binding.commentwaveform.setParameters(mStartPos, mEndPos, mOffset);
            binding.commentwaveform.invalidate();


        }
        /**
         * The markers start at 0 s and 15 s converted to pixels; finishOpeningSoundFile clamps the
         * end to the clip length.
         */
        private void resetPositions() {
            mStartPos = binding.commentwaveform.secondsToPixels(0);
            mEndPos = binding.commentwaveform.secondsToPixels(15);
        }
        /**
         * Ignored while dragging. The goal is clamped so the view centre stays within mMaxPos and
         * the offset is not negative; if the clip is narrower than half the view, the first clamp
         * goes negative and the second pins it to 0. Example: width 400, mMaxPos 150, playhead 120
         * gives 120 - 200 = -80, which becomes 0.
         */
        private void setOffsetGoalNoUpdate(int offset) {
            if (mTouchDragging) {
                return;
            }

            mOffsetGoal = offset;
            if (mOffsetGoal + mWidth / 2 > mMaxPos)
                mOffsetGoal = mMaxPos - mWidth / 2;
            if (mOffsetGoal < 0)
                mOffsetGoal = 0;
        }
        /**
         * Empty until the waveform is initialized; after that, the seconds at this pixel position
         * with two decimals.
         */
        private String formatTime(int pixels) {
            if (binding.commentwaveform != null && binding.commentwaveform.isInitialized()) {
                return formatDecimal(binding.commentwaveform.pixelsToSeconds(pixels));
            } else
                return "";
        }
        /**
         * Rounds to two decimals by hand. Example: 2.999 gives whole 2 and fraction 100, which
         * carries to 3 and 0 and prints 3.00; 1.05 prints 1.05, with the ".0" prefix padding
         * fractions under 10.
         */
        private String formatDecimal(double x) {
            int xWhole = (int) x;
            int xFrac = (int) (100 * (x - xWhole) + 0.5);

            if (xFrac >= 100) {
                xWhole++;
                xFrac -= 100;
                if (xFrac < 10)
                    xFrac *= 10;
            }

            if (xFrac < 10)
                return xWhole + ".0" + xFrac;
            else
                return xWhole + "." + xFrac;
        }
        /**
         * The common stop path, reached from taps, completion, the end check in updateDisplay and
         * load failures. It restores the play button with the waves drawable and hides the
         * waveform and spinner, then waveonDestroy joins the loader and releases the player, so
         * onPlay has no player until the next download.
         */
        public synchronized void handlePause() {

            stopped = true;
            playbackState = PLAY_INACTIVE;

           if (mPlayer != null && mPlayer.isPlaying())
               mPlayer.pause();

            binding.commentwaveform.setPlayback(-1);
            mIsPlaying = false;

            binding.loadingind.setVisibility(View.INVISIBLE);
            
            binding.playbtn.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.waves));
            binding.playbtn.setVisibility(View.VISIBLE);
            binding.commentwaveform.setVisibility(View.INVISIBLE);

            waveonDestroy();



        }
        /**
         * Runs on the main thread through the handler. It registers this row as current, treats a
         * call while already playing as a pause, and returns if the load left no player.
         */
        private synchronized void onPlay(int startPosition) {
            viewHolder = this;

            if (mIsPlaying) {
                handlePause();
                return;
            }

            if (mPlayer == null) {
                // Not initialized yet
                return;
            }

            try {
                // The stop time depends on where playback starts: before the start marker it plays
                // up to that marker, past the end marker it plays to the clip end, and otherwise
                // it plays to the end marker. Called with mStartPos, the last case applies.
                mPlayStartMsec = binding.commentwaveform.pixelsToMillisecs(startPosition);
                if (startPosition < mStartPos) {
                    mPlayEndMsec = binding.commentwaveform.pixelsToMillisecs(mStartPos);
                } else if (startPosition > mEndPos) {
                    mPlayEndMsec = binding.commentwaveform.pixelsToMillisecs(mMaxPos);
                } else {
                    mPlayEndMsec = binding.commentwaveform.pixelsToMillisecs(mEndPos);
                }
                // When the clip ends, the listener sends it through the same handlePause reset as
                // a tap.
                mPlayer.setOnCompletionListener(new SamplePlayer.OnCompletionListener() {
                    public void onCompletion() {

                        handlePause();
                    }
                });
                mIsPlaying = true;
                
                hideLoading();

                mPlayer.seekTo(mPlayStartMsec);


                    mPlayer.start();


                // The first refresh after starting; from here updateDisplay keeps moving the
                // playhead while mIsPlaying holds.
                updateDisplay();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        /**
         * Milliseconds from System.nanoTime, which is monotonic, so the 100 ms throttle is not
         * affected by wall-clock changes.
         */
        private long getCurrentTime() {
            return System.nanoTime() / 1000000;
        }
        /**
         * Renders the exception's full stack trace into a String.
         */
        private String getStackTrace(Exception e) {
                StringWriter writer = new StringWriter();
                e.printStackTrace(new PrintWriter(writer));
                return writer.toString();
            }



    }
}
