/*
 * Backs a RecyclerView of post cards, where each inner ViewHolder binds one Post and handles
 * likes, favorites, sharing, text and voice comments, mention and tag links, and playback of the
 * post's voice clip. A play click downloads the clip into the adapter-wide voiceFile on a worker
 * thread, decodes it on a second thread, then posts to the main thread to draw the waveform and
 * start the adapter's single mPlayer. The static viewHolder marks the card that last started
 * loading, so a new play or recording pauses it first. Server actions go through TheHomeView,
 * which setTheHomeView must supply before any interaction.
 */
package com.dorroro.oolapp.home.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.dorroro.oolapp.R;
import com.dorroro.oolapp.data.models.Comment;
import com.dorroro.oolapp.data.models.Post;
import com.dorroro.oolapp.data.models.User;
import com.dorroro.oolapp.data.models.UserDto;
import com.dorroro.oolapp.databinding.PostCardviewBinding;
import com.dorroro.oolapp.recording.view.ChangerAdapter;
import com.dorroro.oolapp.recording.view.NoiseAdapter;
import com.dorroro.oolapp.user_profile.model.UserModel;
import com.dorroro.oolapp.user_profile.view.AnotherUserProfileActivity;
import com.dorroro.oolapp.util.GlideApp;
import com.dorroro.oolapp.util.GlideUtil;
import com.dorroro.oolapp.util.SpaceTokenizer;
import com.dorroro.oolapp.util.Utility;
import com.dorroro.oolapp.util.mywave.soundfile.SamplePlayer;
import com.dorroro.oolapp.util.mywave.soundfile.SongMetadataReader;
import com.dorroro.oolapp.util.mywave.soundfile.SoundFile;
import com.dorroro.oolapp.util.mywave.soundfile.WaveformView;
import com.dorroro.oolapp.utilclasses.OolRecorder;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import io.realm.Realm;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;

public class PostAdapter extends RecyclerView.Adapter<PostAdapter.ViewHolder> {

    Pattern hashtagsPattern;

    /**
     * Hosting activity, used for Glide, resources, runOnUiThread, starting activities and the
     * window metrics read in waveloadGui, so it has to be an Activity and not just any Context.
     */
    Activity context;
    /**
     * Static, so it is one card across all adapter instances. It is set by showLoading and by
     * typing a mention, and cleared to null when a download fails. Other cards call handlePause on
     * it before they play or record.
     */
    public static ViewHolder viewHolder ;
    /**
     * Position i in the RecyclerView shows posts.get(i).
     */
    public List<Post> posts = new ArrayList<>();
    /**
     * Comment list of the post populated most recently; every populate overwrites it, so it
     * belongs to no single card.
     */
    public List<Comment> comments = new ArrayList<>();
    /**
     * Holds the comment adapter of the most recently bound card, or of the card whose voice
     * comment was just recorded.
     */
    CommentAdapter commentAdapter ;
    /**
     * Signed-in user, loaded from local storage once in the constructor. It is compared with post
     * authors for the share menu and profile navigation, and it is the author of comments added
     * locally.
     */
    User currentuser ;

    /**
     * Receives every server action and dialog request; clicks, typing, recording and playback all
     * dereference it, so setTheHomeView must run before the user can touch a card.
     */
    private TheHomeView theHomeView;

    // Recording the Voice
    boolean rec = false ;
    /**
     * Null until setCallbackManager is called; the Facebook share dialog registers shareCallback
     * with whatever value it holds at share time.
     */
    private CallbackManager callbackManager;

    /**
     * Posts start empty until setPosts or addPost fills them.
     */
    public PostAdapter(Activity context) {
        this.context = context;
        UserModel userModel = new UserModel();
        currentuser = userModel.loadUserDataLocally();
    }

    /**
     * Each new ViewHolder registers its listeners and sets up its waveform state and mention
     * autocomplete in its own constructor, so binding a post later only has to refresh data.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PostCardviewBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.post_cardview, parent, false);

        // Sets a policy that permits every operation on the calling thread, which is the thread
        // creating the cards; it is set again for every new card.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        hashtagsPattern = Pattern.compile("#(.*)\\s");

        return new ViewHolder(binding);
    }


    /**
     * Populate first pauses a recycled card that is still active on the post it showed before.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.populate(posts.get(position));
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    public List<Post> getPosts() {
        return posts;
    }

    /**
     * With append set, the given posts go after the current ones. Otherwise the adapter adopts the
     * given list as its backing list. Either way the whole list is redrawn.
     */
    public void setPosts(List<Post> posts, boolean append) {
        if (append)
            this.posts.addAll(posts);
        else {
            notifyDataSetChanged();
            // No copy is made, so later changes the caller makes to that list show up in the
            // adapter.
            this.posts = posts;
        }
        notifyDataSetChanged();
        notifyItemRangeInserted(0, posts.size() - 1);
    }

    /**
     * The RecyclerView is not notified here; the caller has to notify it before the new row
     * appears reliably.
     */
    public void addPost(Post post) {
        posts.add(post);
    }

    /**
     * No notification is sent, so the caller must notify the RecyclerView after clearing.
     */
    public void clearPosts() {
        posts.clear();
    }

    /**
     * Ids follow positions, not posts, so after an insert or removal the same post gets a
     * different id.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setTheHomeView(TheHomeView theHomeView) {
        this.theHomeView = theHomeView;
    }

    /**
     * One post card. It listens to its own clicks, to touch events on the record button and to the
     * waveform's draw callbacks. It also holds that card's waveform scroll state and loader
     * threads, while the player and the downloaded file are adapter fields shared by every card.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnTouchListener, WaveformView.WaveformListener {

        PostCardviewBinding binding ;

        public final int PLAY_INACTIVE = 0 ;
        public final int PLAY_ACTIVE = 1 ;

        /**
         * PLAY_ACTIVE from the play click until handlePause runs on the UI thread. A click in the
         * active state pauses instead of starting, and populate pauses a recycled card that is
         * still active.
         */
        public int playbackState = PLAY_INACTIVE ;
        /**
         * Set by handlePause and cleared by a play click. The download thread checks it after
         * copying, so a card paused mid-download keeps the file but does not decode or play it.
         */
        boolean stopped = false ;

        // the divider drawn between comments
        HorizontalDividerItemDecoration horizontalDividerItemDecoration;
        /**
         * Post bound by the last populate; every click handler acts on this one.
         */
        Post post;
        /**
         * Ticks counted by the recording timer and written straight to the seek bar, so the bar
         * holds a tick count, not a percentage. It is reset to 0 when recording stops.
         */
        int counter;

        /**
         * Created by setTimer when recording starts; stopAndSendVoiceComment cancels it.
         */
        CountDownTimer countDownTimer;

        /**
         * Mention dropdown data, built over the adapter-wide toShowNames list, which every card
         * shares.
         */
        ArrayAdapter adapter;

        /**
         * Waveform scroll position in pixels. updateDisplay moves it toward mOffsetGoal or along a
         * fling, kept within 0 to mMaxPos - mWidth / 2.
         */
        private int mOffset;
        /**
         * Target for mOffset. During playback it is aimed so that the playhead sits in the middle
         * of the view.
         */
        private int mOffsetGoal;
        private int mFlingVelocity;
        /**
         * Playback window in milliseconds, computed by onPlay from waveform pixels; updateDisplay
         * pauses once the player position reaches mPlayEndMsec.
         */
        private int mPlayStartMsec;
        private int mPlayEndMsec;
        /**
         * True from the start in onPlay until handlePause. A call to onPlay while it is set pauses
         * instead of starting again.
         */
        boolean mIsPlaying;

        /**
         * While true, updateDisplay leaves the offset alone and setOffsetGoalNoUpdate ignores new
         * goals; finishOpeningSoundFile resets it to false.
         */
        private boolean mTouchDragging;

        /**
         * mStartPos is the selection start in waveform pixels (0 s after resetPositions). mWidth
         * is the waveform's measured width, refreshed on every waveformDraw callback.
         */
        private int mStartPos, mWidth;


        private String mCaption = "";
        /**
         * Display density from waveloadGui; it scales the marker insets and the waveform heights.
         */
        private float mDensity;
        private boolean mKeyDown;
        /**
         * Selection end in pixels: resetPositions puts it at 15 s and finishOpeningSoundFile caps
         * it at mMaxPos, so a clip shorter than 15 s plays to its end.
         */
        private int mEndPos;

        private boolean mStartVisible;
        private boolean mEndVisible;
        private int mLastDisplayedStartPos;
        private int mLastDisplayedEndPos;
        /**
         * Waveform length in pixels for the loaded sound. It is 0 until a sound is set, which
         * makes the scroll clamps pin the offset at 0.
         */
        private int mMaxPos;


        /**
         * Shows the "not found" state when the voice file could not be downloaded.
         */
        public void representError() {
            // The download worker thread calls this, and views may only be changed on the main
            // thread, so the change is posted there.
            context.runOnUiThread(new NotFoundRunnable(this));
        }

        /**
         * Waits with no timeout for a still-running thread to finish; an interrupt abandons the
         * wait without any report.
         */
        private void closeThread(Thread thread) {
            if (thread != null && thread.isAlive()) {
                try {
                    thread.join();
                } catch (InterruptedException e) {
                }
            }
        }

        /**
         * Stops the worker threads, dismisses dialogs and releases the player.
         */
        void waveonDestroy() {
            // Cleared before the joins so the load thread's progress listener returns false to
            // SoundFile.create. The load thread also checks it after decoding and then skips the
            // play step.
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

            // mPlayer is the adapter's field, so this stops and releases whatever clip the adapter
            // is playing, even one that another card started.
            if (mPlayer != null) {
                if (mPlayer.isPlaying() || mPlayer.isPaused()) {
                    mPlayer.stop();
                }
                mPlayer.release();
                mPlayer = null;
            }
        }

        /**
         * Written by the load thread and read on the main thread in finishOpeningSoundFile, which
         * mHandler runs only after the write.
         */
        private SoundFile mSoundFile;
        private File mFile;
        private String mFilename;
        private long mLoadingLastUpdateTime;
        private boolean mLoadingKeepGoing;
        private boolean mRecordingKeepGoing;
        private ProgressDialog mProgressDialog;
        private Thread mLoadSoundFileThread;
        /**
         * Bound to the looper of the thread that builds the holder. The load thread posts its
         * finish-and-play step through it.
         */
        private Handler mHandler;
        private boolean mFinishActivity;

        private AlertDialog mAlertDialog;
        private String mTitle;
        private String mArtist;
        private Thread mRecordAudioThread;
        private Thread mSaveSoundFileThread;

        private int mMarkerLeftInset;
        private int mMarkerRightInset;
        private int mMarkerTopOffset;
        private int mMarkerBottomOffset;

        private static final int REQUEST_CODE_CHOOSE_CONTACT = 1;


        /**
         * Resets the player and loader state and sets up the waveform.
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

            // A fresh Handler for each card, so a card's load thread posts back to that card.
            mHandler = new Handler();


            // With no sound file yet, waveloadGui only sets the insets, resets positions and draws
            // an empty waveform.
            waveloadGui();
        }

        /**
         * Wires @-mention autocomplete for the comment box: typing asks theHomeView for
         * suggestions for the last word, and the dropdown offers toShowNames.
         */
        void setCommentionMentionConfig() {
            // initialize the autocompletetextview
            binding.newCommentBox.newCommentText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Only the last space-separated word counts, with newlines treated as spaces.
                    // For example, "hi @an" asks for "@an", and so does "hi @an " because split
                    // drops trailing empty strings. A lone "@" or "hi @an there" asks for nothing.
                    if (s.toString().length() > 0) {

                        String[] words = s.toString().replaceAll("\n", " ").split(" ");
                        if (words.length != 0) {
                            String subword = words[words.length - 1];
                            if (subword.startsWith("@") && !subword.equals("@")) {
                                // loadsuggestions
                                setViewHolderToThis();
                                // This card becomes the static viewHolder just before the request.
                                theHomeView.getSuggestions(subword);
                            }
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // set the initial Adapter
            adapter = new ArrayAdapter<String>(context, R.layout.mycustomdropdownlayout, toShowNames);
            adapter.addAll(toShowNames);
            adapter.notifyDataSetChanged();
            // With a threshold of 2, the dropdown appears only once the token marked by
            // SpaceTokenizer has at least two characters.
            binding.newCommentBox.newCommentText.setTokenizer(new SpaceTokenizer());
            binding.newCommentBox.newCommentText.setThreshold(2);
            binding.newCommentBox.newCommentText.setAdapter(adapter);
        }

        /**
         * Listeners are registered once per card, and the card is then reused across posts through
         * populate.
         */
        ViewHolder(PostCardviewBinding binding) {
            super(binding.getRoot());

            this.binding = binding;
            // set the event listeners
            binding.playButton.setOnClickListener(this);
            binding.userFullname.setOnClickListener(this);

            binding.favoriteBtn.setOnClickListener(this);
            binding.sharebtn.setOnClickListener(this);

            binding.newCommentBox.sendComment.setOnClickListener(this);
            binding.likeBtn.setOnClickListener(this);
            binding.newCommentBox.recordComment.setOnTouchListener(this);
            binding.waveform.setListener(this);
            binding.userIcon.setOnClickListener(this);

            waveonCreate();

            setCommentionMentionConfig();
        }

        void setViewHolderToThis(){
            viewHolder = this;
        }


        /**
         * A holder may be recycled, so every view that depends on the post is set on both
         * branches, for example clearing Glide and setting a default image. This keeps values from
         * the previous post from staying on screen.
         */
        void populate(Post post) {
            binding.setPost(post);

            binding.notifyChange();
            this.post = post;

            binding.postCardview.setCardElevation(0);
            binding.postCardview.setPreventCornerOverlap(false);
            // On API 21 and below the card's left, right and top margins are set to -3 px.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) binding.postCardview.getLayoutParams();
                params.leftMargin = -3;
                params.rightMargin = -3;
                params.topMargin = -3;
                binding.postCardview.setLayoutParams(params);
            }

            if (!post.getUserDto().getPictureLocation().equals("")) {
                // Glide rejects requests for a destroyed activity, so the image work is skipped
                // once the host is gone.
                if (!context.isDestroyed()) {
                    GlideUtil.getInstance(GlideApp.with(context))
                            .load(post.getUserDto().getPictureUrl())
                            .transform(new CircleCrop())
                            .into(binding.userIcon);
                }
            } else {
                if (!context.isDestroyed()) {
                    GlideUtil.getInstance(GlideApp.with(context)).clear(binding.userIcon);
                    binding.userIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.unusericon));

                }
            }

            if (post.getPicUrl() != null) {
                if (!context.isDestroyed()) {
                    // The stored picture path is turned into a full URL before loading, and a
                    // placeholder shows while it loads.
                    String picUrl = Utility.getS3FileUrl(post.getPicUrl());
                    GlideUtil.getInstance(GlideApp.with(context))
                            .load(picUrl)
                            .placeholder(R.drawable.blue_background)
                            .into(binding.audioImage);
                }
            } else {
                if (!context.isDestroyed()) {
                    GlideUtil.getInstance(GlideApp.with(context)).clear(binding.audioImage);
                    binding.audioImage.setImageResource(R.drawable.blue_background);
                }
            }

            // A card that was playing or loading the previously bound post stops it and releases
            // the shared player; other cards leave the playing one alone.
            if (playbackState == PLAY_ACTIVE)
                handlePause();

            setMentions(post.getCaption());


            setHashColor();

            setLocation();


            // Both tints are set on both branches, so a recycled card does not keep the previous
            // post's colour.
            if (post.isLiked()) {
                binding.likeBtn.setColorFilter(ContextCompat.getColor(context, R.color.like_color), PorterDuff.Mode.MULTIPLY);
            } else {
                binding.likeBtn.setColorFilter(ContextCompat.getColor(context, R.color.black_color), PorterDuff.Mode.MULTIPLY);
            }

            if (post.isFavorite()) {
                binding.favoriteBtn.setColorFilter(ContextCompat.getColor(context, R.color.favorite_color), PorterDuff.Mode.MULTIPLY);
            } else {
                binding.favoriteBtn.setColorFilter(ContextCompat.getColor(context, R.color.black_color), PorterDuff.Mode.MULTIPLY);
            }
            binding.notfoundtxt.setVisibility(View.GONE);

            // This overwrites the adapter-wide list left by the previously populated card, and
            // setTopComments reads it right away.
            comments = post.getComments();

            if (comments != null) {
                // More than two comments in total shows the button: a count of 3 shows it and 2
                // hides it. With a null list, neither the button nor the comment list is touched.
                if (post.getCommentCount() > 2)
                    binding.moreCommentsButton.setVisibility(View.VISIBLE);
                else
                    binding.moreCommentsButton.setVisibility(View.GONE);

                setTopComments();
            }
        }

        void setVoiceCommentProgress(){
        }

        /**
         * Wraps text in an HTML font tag, for example ("hi", "red") gives <font
         * color=red>hi</font>.
         */
        private String getColoredSpanned(String text, String color) {
            return "<font color=" + color + ">" + text + "</font>";
        }

        void setHashColor() {

            String[] data = post.getCaption().split("\\s");
            String out = "";

            for (int i = 0; i < data.length; i++) {
                String s1;

                if (data[i].length() > 0 && data[i].charAt(0) == '#') {
                    s1 = getColoredSpanned(data[i], "#00a8e1");

                } else {
                    s1 = getColoredSpanned(data[i], "#404040");

                }
                out += " " + s1;
            }
        }

        void setLocation() {
            binding.userLocation.setText(post.getPostLoctionStr());
        }

        void setMentions(String cap) {
            SpannableString ss = new SpannableString(cap);

            // Words are split on single spaces only, so a mention followed by a newline stays
            // joined to the next text.
            final String[] words = ss.toString().split(" ");

            for (int i = 0; i < words.length; i++) {
                final int finalI = i;
                if (words[i].startsWith("@")) {
                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View textView) {
                            TextView tv = (TextView) textView;
                            Spanned s = (Spanned) tv.getText();
                            int start = s.getSpanStart(this);
                            int end = s.getSpanEnd(this);
                            String theWord = s.subSequence(start, end).toString();
                            Log.d("TAG ", "mention [" + s.subSequence(start, end) + "]");
                            // For example, "hi @ann :42" gives words "@ann" and ":42", so the id
                            // is 42. A mention that is the last word, or that is followed by a
                            // non-numeric word, throws and is only logged.
                            try {
                                // the word after a mention carries the user id as ":<id>"
                                int id = Integer.parseInt(words[finalI + 1].substring(1));
                                goToProfile(id, context);
                            } catch (Exception e) {
                                Log.d("PostAdapter", "(old mention) No mention id");
                            }

                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {// override updateDrawState
                            ds.setColor(context.getResources().getColor(R.color.babyBlue));
                            ds.setUnderlineText(false); // set to false to remove underline
                        }
                    };
                    // Span bounds come from indexOf over the whole caption, so a word that appears
                    // more than once gets its spans on its first occurrence each time.
                    ss.setSpan(clickableSpan, ss.toString().indexOf(words[i]), ss.toString().indexOf(words[i])
                            + words[i].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    ss.setSpan(new StyleSpan(Typeface.ITALIC), ss.toString().indexOf(words[i]),
                            ss.toString().indexOf(words[i]) + words[i].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss.setSpan(new AbsoluteSizeSpan(context.getResources().getDimensionPixelSize(R.dimen.text_size_1)), ss.toString().indexOf(words[i]),//start

                            ss.toString().indexOf(words[i]) + words[i].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//end
                }



                // hide the ":<id>" word that follows a mention
                if (words[i].startsWith(":") && Utility.isNumeric(words[i].substring(1))) {
                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View textView) {

                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {// override updateDrawState
                            ds.setColor(context.getResources().getColor(android.R.color.transparent));
                            ds.setUnderlineText(false); // set to false to remove underline
                        }
                    };
                    // A transparent colour plus the smaller text_size_0 keeps the id in the text
                    // but out of sight, and tapping it does nothing.
                    ss.setSpan(clickableSpan, ss.toString().indexOf(words[i]), ss.toString().indexOf(words[i])
                            + words[i].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    ss.setSpan(new AbsoluteSizeSpan(context.getResources().getDimensionPixelSize(R.dimen.text_size_0)), ss.toString().indexOf(words[i]),//start

                            ss.toString().indexOf(words[i]) + words[i].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//end
                }

                else if (words[i].startsWith("#")) {
                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View textView) {
                            TextView tv = (TextView) textView;
                            Spanned s = (Spanned) tv.getText();
                            int start = s.getSpanStart(this);
                            int end = s.getSpanEnd(this);
                            String theWord = s.subSequence(start, end).toString();
                            Log.d("TAG ", "tag [" + s.subSequence(start, end) + "]");
                            // The tag, including its leading #, reaches TagPostsActivity through a
                            // static field that is set before the activity starts.
                            TagPostsActivity.selectedTag = theWord;
                            context.startActivity(new Intent(context, TagPostsActivity.class));
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {// override updateDrawState
                            ds.setColor(context.getResources().getColor(R.color.babyBlue));
                            ds.setUnderlineText(false); // set to false to remove underline
                        }
                    };
                    ss.setSpan(clickableSpan, ss.toString().indexOf(words[i]), ss.toString().indexOf(words[i])
                            + words[i].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    ss.setSpan(new StyleSpan(Typeface.ITALIC), ss.toString().indexOf(words[i]),
                            ss.toString().indexOf(words[i]) + words[i].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss.setSpan(new AbsoluteSizeSpan(context.getResources().getDimensionPixelSize(R.dimen.text_size_1)), ss.toString().indexOf(words[i]),//start

                            ss.toString().indexOf(words[i]) + words[i].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//end
                }


            }

            // LinkMovementMethod is what lets the TextView deliver taps to the ClickableSpans.
            binding.mediaTitle.setText(ss);
            binding.mediaTitle.setMovementMethod(LinkMovementMethod.getInstance());
        }

        /**
         * Another user's id opens AnotherUserProfileActivity, passing the id through its static
         * userID field; the signed-in user's own id switches the home pager instead. The context
         * argument is cast, so it has to be an Activity.
         */
        void goToProfile(int id, Context context) {
            if (getcurrentID() != id) {
                Activity activity = (Activity) context;
                AnotherUserProfileActivity.userID = id;
                activity.startActivity(new Intent(context, AnotherUserProfileActivity.class));
            } else {
                // own profile: switch to the profile page of the home pager
                HomeActivity.mainViewPager.setCurrentItem(3);
            }
        }

        int getcurrentID() {
            return currentuser.getUserId();
        }

        /**
         * Gives the card a new CommentAdapter for the current comments and points the adapter-wide
         * commentAdapter at it. The old divider is removed before a new one is added, since item
         * decorations pile up on a RecyclerView that is rebound.
         */
        void setTopComments() {
            commentAdapter = new CommentAdapter(context);
            commentAdapter.setComments(comments);

            binding.commentsList.setAdapter(commentAdapter);

            binding.commentsList.setLayoutManager(new LinearLayoutManager(context));
            if (horizontalDividerItemDecoration != null)
                binding.commentsList.removeItemDecoration(horizontalDividerItemDecoration);
            horizontalDividerItemDecoration = new HorizontalDividerItemDecoration.Builder(context)
                    .drawable(ContextCompat.getDrawable(context, R.drawable.horizontal_divider))
                    .build();
            binding.commentsList.addItemDecoration(horizontalDividerItemDecoration);
            // The lambda reads post when it is clicked, so it always opens the comments of the
            // post bound at that moment.
            binding.moreCommentsButton.setOnClickListener((v) -> {
                theHomeView.showCommentsDialog(post.getPostId());
            });

        }

        /**
         * Makes this card the active one. Any other card held in viewHolder, and the comment
         * list's active holder, are paused first; because handlePause releases the adapter's
         * single player, this also stops any clip still playing. Then the listen is reported and
         * viewHolder points here.
         */
        void showLoading() {
            binding.loadingind.setVisibility(View.VISIBLE);
            binding.playButton.setVisibility(View.INVISIBLE);

            if(viewHolder != null){
                if(viewHolder != this){
                    viewHolder.hideLoading();
                    viewHolder.handlePause();
                    viewHolder.playbackState = PLAY_INACTIVE;
                }
            }
            if(CommentAdapter.viewHolder != null){
                CommentAdapter.viewHolder.hideLoading();
                CommentAdapter.viewHolder.handlePause();
                CommentAdapter.viewHolder.playbackState = PLAY_INACTIVE ;
            }

            theHomeView.postListen(post.getPostId());
            viewHolder = this;

        }

        /**
         * The pause icon shows because the card is about to play.
         */
        void hideLoading() {
            binding.loadingind.setVisibility(View.INVISIBLE);
            binding.playButton.setVisibility(View.VISIBLE);
            binding.waveform.setVisibility(View.VISIBLE);
            binding.playButton.setImageDrawable(ContextCompat.getDrawable(context, android.R.drawable.ic_media_pause));

        }

        /**
         * Dispatches by view id. Every case except share checks the connection and, when offline,
         * only shows a toast.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.send_comment:
                    if (!Utility.isInternetConnected(context)) {
                        Toast.makeText(context, "No internet connection", Toast.LENGTH_SHORT).show();
                    } else {

                        String commentBody = binding.newCommentBox.newCommentText.getText().toString().trim();
                        hideKeyboardFrom(context, v);
                        commentsDecorationAdded = false;
                        // A blank or whitespace-only comment is dropped silently, but the keyboard
                        // is still hidden.
                        if (commentBody.length() > 0) {
                            theHomeView.postComment(post.getPostId(), commentBody);
                            binding.newCommentBox.newCommentText.setText("");
                            // The count goes up locally right after posting, without waiting for
                            // the server.
                            updateCommentscount();
                        }
                    }
                    break;
                case R.id.user_fullname:


                    if (!Utility.isInternetConnected(context)) {
                        Toast.makeText(context, "No internet connection", Toast.LENGTH_SHORT).show();
                    } else {
                        goToProfile(post.getUserDto().getUserId(), context);
                    }
                    break;

                case R.id.user_icon:
                    if (!Utility.isInternetConnected(context)) {
                        Toast.makeText(context, "No internet connection", Toast.LENGTH_SHORT).show();
                    } else {
                        goToProfile(post.getUserDto().getUserId(), context);
                    }
                    break;

                case R.id.play_button:

                    if (!Utility.isInternetConnected(context)) {
                        Toast.makeText(context, "No internet connection", Toast.LENGTH_SHORT).show();
                        break;
                    }


                    if (playbackState == PLAY_INACTIVE)
                    {
                        // The state flips before the download starts, so a second click during
                        // loading takes the pause branch. stopped is cleared so the new download
                        // may go on to decode.
                        playbackState = PLAY_ACTIVE ;
                        stopped = false ;

                        showLoading();   // view loading indicator while Player get ready

                        theHomeView.playOol(post, (ImageView) v);
                        setplaycount();

                        // download when the voice URL changed or this adapter has no file yet
                        if (voiceFile == null || !currentVoiceURL.equals(Utility.getS3FileUrl(post.getVoiceUrl()))) {
                            Log.d("Voice Play" , "download");


                            // currentVoiceURL is static but voiceFile belongs to this adapter, so
                            // a clip is downloaded again only when this adapter has no file or the
                            // URL differs. For example, replaying the last clip reuses the file,
                            // while any other post's clip overwrites it. The changer and noise ids
                            // stored with it are read later by the load thread.
                            currentVoiceURL = Utility.getS3FileUrl(post.getVoiceUrl());
                            lastChangerId = Utility.getChanger(post.getVoiceUrl());
                            lastNoiseId = Utility.getNoise(post.getVoiceUrl());


                            Log.d("thread time 1 ", String.valueOf(System.currentTimeMillis()));

                            // The measured time covers the download plus the call to
                            // waveloadFromFile, which returns as soon as it has started its own
                            // thread; the result goes to the log file.
                            final long startMillis = System.currentTimeMillis();
                            final long voiceDuration = post.getVoiceDuration();

                            // The download runs off the main thread. It and the load thread it
                            // starts both write adapter fields such as voiceFile and mPlayer.
                            Thread thread = new Thread() {
                                @Override
                                public void run() {



                                    try {
                                        // The same path is reused for every download, so each new
                                        // clip replaces the previous one on disk.
                                        if (voiceFile == null)
                                            voiceFile = new File("/sdcard/ool_audio/holder.mp3");
                                        FileUtils.copyURLToFile(new URL(currentVoiceURL), voiceFile);
                                        // A pause during the download sets stopped, so the file is
                                        // kept but not decoded or played.
                                        if (!stopped)
                                            waveloadFromFile(voiceFile);
                                    } catch (FileNotFoundException e) {
                                        e.printStackTrace();
                                        // nothing was downloaded, so the next play tries again
                                        currentVoiceURL = "";
                                        representError();
                                        viewHolder = null;
                                    } catch (Exception e)
                                    {
                                        e.printStackTrace();
                                        currentVoiceURL = "";
                                        // Any other failure, such as an I/O error, resets the card
                                        // through handlePause instead of showing the not-found
                                        // text.
                                        handlePause();
                                        viewHolder = null ;
                                    }

                                   Log.d("thread time 2 ", String.valueOf(System.currentTimeMillis()));
                                   Utility.writeLogFile( String.valueOf( currentVoiceURL + ", "+   voiceFile.length() + "bytes , "  ) +"");

                                   long elapsedMillis = (System.currentTimeMillis() - startMillis);
                                    Utility.writeLogFile( elapsedMillis + " ms" );

                                    Utility.setOldPlayRequestTimeStamp(System.currentTimeMillis());

                                }
                            };
                            thread.setPriority(Thread.MAX_PRIORITY);
                            thread.start();

                        } else {
                            // reuse the already downloaded file
                            if (voiceFile != null){
                                Log.d("Voice Play" , "reuse");
                                waveloadFromFile(voiceFile);
                                binding.waveform.setVisibility(View.VISIBLE);
                                binding.playButton.setImageDrawable(ContextCompat.getDrawable(context, android.R.drawable.ic_media_pause));
                            }
                        }

                    } else   // playbackState ==  PLAY_ACTIVE
                    {
                        // Revert to inactive state
                        playbackState = PLAY_INACTIVE ;
                        // handlePause releases the shared player, so the next play rebuilds it
                        // from voiceFile.
                        theHomeView.pauseOol();
                        handlePause();
                        binding.waveform.setVisibility(View.INVISIBLE);
                    }

                    break;



                case R.id.like_btn:
                    if (!Utility.isInternetConnected(context)) {
                        Toast.makeText(context, "No internet connection", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // The server call goes first. Then the local Post, its count label and the
                    // button tint are updated inside a transaction on the default Realm.
                    if (!post.isLiked()) {
                        theHomeView.postLike(post.getPostId());
                        Realm privRealm = Realm.getDefaultInstance();
                        privRealm.executeTransaction((Realm realm) -> {
                            post.setLiked(true);

                            // When the label reads 0, the count is set to exactly 1 instead of
                            // being incremented from the stored value.
                            if (Integer.valueOf(binding.likeCount.getText().toString()) == 0) {
                                post.setLikesCount(1);
                            } else {
                                post.setLikesCount(post.getLikesCount() + 1);
                            }
                            binding.likeCount.setText(String.valueOf(post.getLikesCountText()));
                            binding.likeBtn.setColorFilter(ContextCompat.getColor(context, R.color.like_color), PorterDuff.Mode.MULTIPLY);
                        });


                    } else {
                        theHomeView.postUnLike(post.getPostId());
                        Realm privRealm = Realm.getDefaultInstance();
                        privRealm.executeTransaction((Realm realm) -> {
                            post.setLiked(false);

                            // The count never goes below 0: a stored 1 and a stored 0 both become
                            // 0.
                            if (post.getLikesCount() - 1 > 0) {
                                post.setLikesCount(post.getLikesCount() - 1);
                            } else {
                                post.setLikesCount(0);
                            }
                            binding.likeCount.setText(String.valueOf(post.getLikesCountText()));
                            binding.likeBtn.setColorFilter(ContextCompat.getColor(context, R.color.black_color), PorterDuff.Mode.MULTIPLY);
                        });
                    }
                    break;
                case R.id.favorite_btn:
                    if (!Utility.isInternetConnected(context)) {
                        Toast.makeText(context, "No internet connection", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if (!post.isFavorite()) {
                        theHomeView.postFavorite(post.getPostId());
                        Realm privRealm = Realm.getDefaultInstance();
                        privRealm.executeTransaction((Realm realm) -> {
                            post.setFavorite(true);

                            post.setFavoritesCount(post.getFavoritesCount() + 1);
                            binding.favoritesCount.setText(String.valueOf(post.getFavoritesCountText()));
                            binding.favoriteBtn.setColorFilter(ContextCompat.getColor(context, R.color.favorite_color), PorterDuff.Mode.MULTIPLY);
                        });

                    } else {
                        theHomeView.postUnFavorite(post.getPostId());
                        Realm privRealm = Realm.getDefaultInstance();
                        privRealm.executeTransaction((Realm realm) -> {
                            post.setFavorite(false);

                            // As with unlike, a stored 1 and a stored 0 both end at 0.
                            if (post.getFavoritesCount() - 1 > 0) {
                                post.setFavoritesCount(post.getFavoritesCount() - 1);
                            } else {
                                post.setFavoritesCount(0);
                            }
                            binding.favoritesCount.setText(String.valueOf(post.getFavoritesCountText()));
                            binding.favoriteBtn.setColorFilter(ContextCompat.getColor(context, R.color.black_color), PorterDuff.Mode.MULTIPLY);
                        });

                    }
                    break;
                case R.id.sharebtn:

                    int menuid = getMenuId();

                    PopupMenu popup = new PopupMenu(context, binding.sharebtn);
                    //Inflating the Popup using xml file
                    popup.getMenuInflater()
                            .inflate(menuid, popup.getMenu());

                    //registering popup with OnMenuItemClickListener
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {


                            if (item.getItemId() == R.id.sharehere) {

                                Toast.makeText(context, "Share here test", Toast.LENGTH_SHORT).show();
                            } else if (item.getItemId() == R.id.sharefb){

                                String imageCaptionedUrl = "";
                                if (post.getPicUrl() != null) {
                                    imageCaptionedUrl = Utility.getS3FileUrl(post.getPicUrl());
                                }

                                // The post's caption travels as the quote of the shared link, and
                                // WEB mode shows the share page in a web dialog.
                                ShareLinkContent content = new ShareLinkContent.Builder()
                                        .setContentTitle("OOL")
                                        .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.dorroro.oolapp"))
                                        .setQuote(post.getCaption())
                                        .build();
                                ShareDialog shareDialog = new ShareDialog(context);
                                // Only a successful share reports to the server and raises the
                                // share label.
                                shareDialog.registerCallback(callbackManager, shareCallback);
                                shareDialog.show(content, ShareDialog.Mode.WEB);

                            }
                            return true;
                        }
                    });

                    popup.show();//showing popup menu

                    break;

            }
        }

        /**
         * The author's own posts get popup_menu; everyone else's get popup_menu2.
         */
        int getMenuId() {

            int menuid = R.menu.popup_menu2;

            if (post.getUserDto().getUserId() == currentuser.getUserId()) {
                menuid = R.menu.popup_menu;
            }
            return menuid;
        }

        /**
         * Shows the post's listen count plus the listen just sent; the stored count follows when
         * the server confirms it. Above 1000 the label is in thousands, e.g. 1500 gives "1.5K".
         */
        void setplaycount() {
            int newcount = post.getListenCount() + 1;
            String newecounttext = String.valueOf(newcount);

            // Exactly 1000 still shows "1000". 1001 shows "1.001K", because the double is printed
            // without rounding.
            if (newcount > 1000) {
                double newcount2 = newcount / 1000.0;
                binding.playCount.setText(String.valueOf(newcount2 + "K"));
            } else {
                binding.playCount.setText(newecounttext);
            }


        }

        /**
         * Formats like setplaycount, for the share label after a successful share; the stored
         * share count is not changed here.
         */
        void setShareCount() {
            int newcount = post.getShareCount() + 1;
            String newecounttext = String.valueOf(newcount);

            if (newcount > 1000) {
                double newcount2 = newcount / 1000.0;
                binding.shareCount.setText(String.valueOf(newcount2 + "K"));
            } else {
                binding.shareCount.setText(newecounttext);
            }


        }

        /**
         * Only onSuccess contacts the server; cancel and error are just logged.
         */
        private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {

            @Override
            public void onSuccess(Sharer.Result result) {
                Log.d("PostAdapter", "onSuccess: ");
                theHomeView.postFbShare(post.getPostId());
                setShareCount();

            }

            @Override
            public void onCancel() {
                Log.d("PostAdapter", "onCancel: ");

            }

            @Override
            public void onError(FacebookException error) {
                Log.d("PostAdapter", "onError: ");

            }
        };

        /**
         * Raises the stored comment count in a Realm transaction and redraws every card, then
         * shows the more-comments button once the count passes 2.
         */
        void updateCommentscount() {
            Realm privRealm = Realm.getDefaultInstance();
            privRealm.executeTransaction((Realm realm) -> {
                post.setCommentCount(post.getCommentCount() + 1);
                try {
                    notifyDataSetChanged();
                } catch (IllegalStateException e) {
                    // notifying during a layout pass is not allowed, retry on the next loop
                    new Handler().post(() -> notifyDataSetChanged());
                }
            });
            if (post.getCommentCount() > 2) {
                binding.moreCommentsButton.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Takes the window token from the given view, so any view in the card's window works.
         */
        public void hideKeyboardFrom(Context context, View view) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }


        /**
         * When called on the UI thread, runOnUiThread runs the block at once, before
         * waveonDestroy. From another thread the block is queued, and waveonDestroy, which stops
         * and releases the player, runs right away on the caller.
         */
        public synchronized void handlePause() {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    playbackState = PLAY_INACTIVE ;
                    stopped = true ;
                    binding.loadingind.setVisibility(View.INVISIBLE);
                    binding.playButton.setVisibility(View.VISIBLE);
                    binding.waveform.setVisibility(View.INVISIBLE);
                    if ((mPlayer != null) && mPlayer.isPlaying()) {
                        mPlayer.pause();
                    }
                    binding.waveform.setPlayback(-1);
                    mIsPlaying = false;
                    // If setting the icon throws, it is tried once more inside a Realm
                    // transaction.
                    try {
                        setImgIcn();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Realm privRealm = Realm.getDefaultInstance();
                        privRealm.executeTransaction((Realm realm) -> {  setImgIcn(); });
                    }
                    binding.waveform.setVisibility(View.INVISIBLE);

                    // Background noise is stopped together with the voice.
                    NoiseAdapter.stopNoise();
                }
            });
            waveonDestroy();
        }

        void setImgIcn() {
            binding.playButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.play_home));
            binding.notfoundtxt.setVisibility(View.GONE);
        }

        /**
         * Plays from startPosition, in waveform pixels, to the selection end. Before mStartPos it
         * plays up to mStartPos, past mEndPos to the waveform end, and otherwise up to mEndPos.
         * The load runnable passes mStartPos, so playback runs from 0 s to 15 s or to the clip's
         * end, whichever comes first.
         */
        private synchronized void onPlay(int startPosition) {
            if (mIsPlaying) {
                handlePause();
                return;
            }

            if (mPlayer == null) {
                // Not initialized yet
                return;
            }

            try {
                mPlayStartMsec = binding.waveform.pixelsToMillisecs(startPosition);
                if (startPosition < mStartPos) {
                    mPlayEndMsec = binding.waveform.pixelsToMillisecs(mStartPos);
                } else if (startPosition > mEndPos) {
                    mPlayEndMsec = binding.waveform.pixelsToMillisecs(mMaxPos);
                } else {
                    mPlayEndMsec = binding.waveform.pixelsToMillisecs(mEndPos);
                }



                // When the clip ends, this card is paused: the button is reset and the player
                // released.
                mPlayer.setOnCompletionListener(new PlayerCompletionListener(this));
                mIsPlaying = true;
                hideLoading();

                mPlayer.seekTo(mPlayStartMsec);
                mPlayer.start();

                NoiseAdapter.playNoise(lastNoiseId) ;
                // updateDisplay invalidates the waveform, and waveformDraw calls updateDisplay
                // again while mIsPlaying is set, which keeps the playhead moving.
                updateDisplay();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * A press starts a voice comment, and a release or cancel stops and sends it. Returning
         * true consumes the events, so the button receives the whole gesture.
         */
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (view.getId()) {


                case R.id.record_comment:

                    // Offline, a release does nothing either, so a recording started online and
                    // released offline runs until the timer ends it.
                    if (!Utility.isInternetConnected(context)) {
                        Toast.makeText(context, "No internet connection", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {

                        startRecordingAndShowVoiceComment();
                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {

                        stopAndSendVoiceComment();
                    }
                    break;

            }
            return true;
        }

        /**
         * Starts the shared recorder if needed and pauses any playing card or comment, then shows
         * the recording indicator and visualizer, stamps the start time and starts the 15-second
         * timer.
         */
        void startRecordingAndShowVoiceComment() {

            if (!HomeFragment.mRecordingSampler.isRecording())
                HomeFragment.mRecordingSampler.startRecording();

            if(viewHolder != null)
                viewHolder.handlePause();
            if(CommentAdapter.viewHolder != null)
                CommentAdapter.viewHolder.handlePause();


            binding.recordbob.setVisibility(View.VISIBLE);
            rec = true;
            CommentAdapter.currentVoiceCommentID = post.getPostId();
            HomeFragment.mRecordingSampler.link(binding.visualizer3);

            binding.newCommentBox.recordComment.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.record_comment_active));
            // This start time, together with lTimestamp set on stop, gives the duration that
            // OolRecorder.timstampDiff returns.
            OolRecorder.fTimestamp = System.currentTimeMillis();
            theHomeView.startRecordComment(post.getPostId());
            setTimer();
        }

        /**
         * Stops the recording and resets the button and timer. The stop is sent to the server only
         * if rec shows that this card was recording, so a second stop sends nothing. The local
         * comment count goes up only when timstampDiff reaches 1.0.
         */
        void stopAndSendVoiceComment()
        {

            if (HomeFragment.mRecordingSampler.isRecording())
                HomeFragment.mRecordingSampler.stopRecording();

            binding.recordbob.setVisibility(View.INVISIBLE);


            OolRecorder.lTimestamp = System.currentTimeMillis();

            // the recorded comment is shown under this card, not under the one bound last
            commentAdapter = (CommentAdapter) binding.commentsList.getAdapter();
            if (rec)
                theHomeView.stopRecordComment(post.getPostId());
            rec = false;
            countDownTimer.cancel();
            counter = 0 ;

            binding.newCommentBox.recordComment.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.record_comment));

            if (OolRecorder.timstampDiff() >= 1.0) {
                updateCommentscount();
            }
        }

        /**
         * A 15 s countdown ticking every 150 ms advances the seek bar and, at the limit, ends the
         * recording through stopAndSendVoiceComment.
         */
        void setTimer(){
            int MAX_RECORDING_SECONDS = 15 ;
            // stops the voice comment recording after MAX_RECORDING_SECONDS
            countDownTimer = new CountDownTimer(MAX_RECORDING_SECONDS*1000, 150) {
                @Override
                public void onTick(long millisUntilFinished) {
                    long sec = (MAX_RECORDING_SECONDS-(millisUntilFinished / 1000));

                    int progress = (int) ( 1000*sec / MAX_RECORDING_SECONDS  )   ;

                    counter++  ;

                    // The bar shows the tick count: 15 000 / 150 gives about 100 ticks over a full
                    // recording.
                    binding.seekBar.setProgress(counter);

                    Log.d("Tick", " SEC: " + sec);

                }

                @Override
                public void onFinish() {

                    counter = 0 ;

                    Log.d("Tick", " Done ");


                    stopAndSendVoiceComment();

                }
            }.start();
        }

        private boolean mWasGetContentIntent;
        private String mInfoContent ;


        /**
         * Marker insets are scaled by density; at density 2.0 the left inset is 92 px and the top
         * offset 20 px.
         */
        private void waveloadGui() {

            DisplayMetrics metrics = new DisplayMetrics();
            context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            mDensity = metrics.density;

            mMarkerLeftInset = (int) (46 * mDensity);
            mMarkerRightInset = (int) (48 * mDensity);
            mMarkerTopOffset = (int) (10 * mDensity);
            mMarkerBottomOffset = (int) (10 * mDensity);

            mMaxPos = 0;
            mLastDisplayedStartPos = -1;
            mLastDisplayedEndPos = -1;

            // A decoded sound is applied only when the waveform has none yet. At construction
            // mSoundFile is null, so this only resets and draws.
            if (mSoundFile != null && !binding.waveform.hasSoundFile()) {
                binding.waveform.setSoundFile(mSoundFile);
                binding.waveform.recomputeHeights(mDensity);
                mMaxPos = binding.waveform.maxPos();
            }

            mStartVisible = true;
            mEndVisible = true;

            updateDisplay();
        }


        /**
         * Milliseconds from the monotonic nanoTime clock, so the value is only useful for
         * intervals, not as wall-clock time.
         */
        private long getCurrentTime() {
            return System.nanoTime() / 1000000;
        }


        /**
         * Decodes the file on a new thread and builds the adapter's player from it. It then posts
         * finishOpeningSoundFile, onPlay and hideLoading to mHandler. Each call replaces
         * mLoadSoundFileThread, so waveonDestroy waits only for the newest thread.
         */
        private void waveloadFromFile(File f) {
            mFile = f;

            SongMetadataReader metadataReader = new SongMetadataReader(context, mFile.getAbsolutePath());
            mTitle = metadataReader.mTitle;
            mArtist = metadataReader.mArtist;

            mLoadingLastUpdateTime = getCurrentTime();
            mLoadingKeepGoing = true;
            mFinishActivity = false;

            // Returning mLoadingKeepGoing lets waveonDestroy tell SoundFile.create to stop; the
            // 100 ms check only refreshes the timestamp.
            final SoundFile.ProgressListener listener = new SoundFile.ProgressListener() {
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

                        // A null result ends the thread with no player and no UI update, so the
                        // card stays in its loading state.
                        if (mSoundFile == null) {
                            String[] components = mFile.getName().toLowerCase().split("\\.");
                            String err;
                            if (components.length < 2) {
                                return;
                            } else {
                                err = "bad_extension_error " + components[components.length - 1];
                            }
                            return;
                        }

                        // The playback rate is looked up in ChangerAdapter.changersFreq by
                        // lastChangerId, which was parsed from the voice URL at download time.
                        mPlayer = new SamplePlayer(mSoundFile,ChangerAdapter.changersFreq.get(lastChangerId),mFile.length(),true);
                        NoiseAdapter.changeNoise(context, lastNoiseId);

                    } catch (final Exception e) {
                        e.printStackTrace();
                        mInfoContent = e.toString();

                        return;
                    }
                    // Checked after decoding, so a pause that arrived in the meantime
                    // (waveonDestroy clears the flag) keeps the clip from starting.
                    if (mLoadingKeepGoing) {
                        Runnable runnable = new Runnable() {
                            public void run() {
                                finishOpeningSoundFile();
                                onPlay(mStartPos);
                                hideLoading();
                            }
                        };
                        // The waveform and player start touch views, so they are posted to
                        // mHandler instead of running on the load thread.
                        mHandler.post(runnable);
                    } else if (mFinishActivity) {
                        context.finish();
                    }
                }
            };
            mLoadSoundFileThread.start();
        }

        /**
         * Hands the sound to the waveform, resets the scroll state and selects 0 s to 15 s, capped
         * at the clip's length in pixels.
         */
        private void finishOpeningSoundFile() {
            binding.waveform.setSoundFile(mSoundFile);
            binding.waveform.recomputeHeights(mDensity);
            mMaxPos = binding.waveform.maxPos();
            mLastDisplayedStartPos = -1;
            mLastDisplayedEndPos = -1;

            mTouchDragging = false;

            mOffset = 0;
            mOffsetGoal = 0;
            mFlingVelocity = 0;
            resetPositions();
            if (mEndPos > mMaxPos) {
                mEndPos = mMaxPos;
            }

            updateDisplay();
        }

        /**
         * While playing, moves the playhead to the player position, aims the scroll at it, and
         * pauses once the position reaches mPlayEndMsec. It then steps mOffset toward its goal or
         * along a fling, and passes start, end and offset to the waveform.
         */
        private synchronized void updateDisplay() {
            if (mIsPlaying && mPlayer != null) {
                int now = mPlayer.getCurrentPosition();

                int frames = binding.waveform.millisecsToPixels(now);
                binding.waveform.setPlayback(frames);
                // For example, a playhead at 800 px in a 600 px view aims the offset at 500.
                setOffsetGoalNoUpdate(frames - mWidth / 2);
                if (now >= mPlayEndMsec) {
                    handlePause();
                }
            }

            if (!mTouchDragging) {
                int offsetDelta;

                if (mFlingVelocity != 0) {
                    // A fling moves by velocity / 30 each call and loses 80, and it stops once it
                    // is within ±80. For example, 400 moves 13 px, then 320 moves 10 px.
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
                    // Without a fling, the offset eases toward the goal by a tenth of the gap when
                    // the gap is more than 10 px, and by 1 px otherwise. A gap of 55 moves 5 px,
                    // and a gap of 7 moves 1 px.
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

            binding.waveform.setParameters(mStartPos, mEndPos, mOffset);
            binding.waveform.invalidate();
        }

        /**
         * 15 s may lie past mMaxPos for a short clip; finishOpeningSoundFile caps it afterwards.
         */
        private void resetPositions() {
            mStartPos = binding.waveform.secondsToPixels(0.0);
            mEndPos = binding.waveform.secondsToPixels(15.0);
        }

        /**
         * Sets the scroll target without redrawing, clamped to 0 to mMaxPos - mWidth / 2, and
         * leaves it unchanged while dragging. The 0 clamp comes last, so with mMaxPos 200 and
         * mWidth 600 the goal first becomes -100 and then 0.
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


        private String formatTime(int pixels) {
            if (binding.waveform != null && binding.waveform.isInitialized()) {

                return formatDecimal(binding.waveform.pixelsToSeconds(pixels));

            } else {
                return "";
            }
        }


        /**
         * Rounds to two decimals by hand. 3.14159 gives "3.14"; 2.05 gives "2.05" through the ".0"
         * branch. 1.999 rounds xFrac up to 100, which carries into xWhole and gives "2.00".
         */
        private String formatDecimal(double x) {
            int xWhole = (int) x;
            int xFrac = (int) (100 * (x - xWhole) + 0.5);

            if (xFrac >= 100) {
                xWhole++;       //Round up
                xFrac -= 100;   //Now we need the remainder after the round up
                if (xFrac < 10) {
                    xFrac *= 10;
                }
            }

            return xFrac < 10 ?
                    xWhole + ".0" + xFrac : xWhole + "." + xFrac;
        }

        /**
         * Refreshes mWidth from the measured view, and keeps updating while the offset lags its
         * goal, playback is on or a fling is running.
         */
        @Override
        public void waveformDraw() {
            mWidth = binding.waveform.getMeasuredWidth();
            if (mOffsetGoal != mOffset && !mKeyDown)
                updateDisplay();
            else if (mIsPlaying) {
                updateDisplay();
            } else if (mFlingVelocity != 0) {
                updateDisplay();
            }
        }
    }


    /**
     * Marks each post with the given id as liked and adds one like. The RecyclerView is not
     * notified, so cards show the change on their next bind.
     */
    public void setLikedManually(int id) {
        for (int i = 0; i < posts.size(); i++) {
            if (id == posts.get(i).getPostId()) {
                posts.get(i).setLiked(true);
                posts.get(i).setLikesCount(posts.get(i).getLikesCount() + 1);
            }
        }
    }

    /**
     * Clears the liked flag and subtracts one like from each post with the id, without notifying
     * the RecyclerView.
     */
    public void setUnLikedManually(int id) {
        for (int i = 0; i < posts.size(); i++) {
            if (id == posts.get(i).getPostId()) {
                posts.get(i).setLiked(false);
                posts.get(i).setLikesCount(posts.get(i).getLikesCount() - 1);
            }
        }
    }

    /**
     * Adds the listen to the stored count; setplaycount already showed it on the card when play
     * was clicked.
     */
    public void setListendManually(int id) {
        for (int i = 0; i < posts.size(); i++) {
            if (id == posts.get(i).getPostId()) {
                posts.get(i).setListenCount(posts.get(i).getListenCount() + 1);
            }
        }
    }

    public void setFavManually(int id) {
        for (int i = 0; i < posts.size(); i++) {
            if (id == posts.get(i).getPostId()) {
                posts.get(i).setFavorite(true);
                posts.get(i).setFavoritesCount(posts.get(i).getFavoritesCount() + 1);
            }
        }
    }

    public void setUnFavManually(int id) {
        for (int i = 0; i < posts.size(); i++) {
            if (id == posts.get(i).getPostId()) {
                posts.get(i).setFavorite(false);
                posts.get(i).setFavoritesCount(posts.get(i).getFavoritesCount() - 1);
            }
        }
    }

    /**
     * Builds a comment by the signed-in user dated now and appends it to commentAdapter, which
     * belongs to the card bound or recorded on last. commentAdapter stays null until a card with
     * comments has been bound or a voice comment recorded.
     */
    public void addcommentManually(String comment) {
        Comment c = new Comment(comment);
        c.setCreationDate(new Date());
        c.setUserDto((new UserDto(currentuser.getUserId(), currentuser.getFName(), currentuser.getLName(), currentuser.getPictureLocation(), currentuser.isFirend(), currentuser.getUsername())));
        commentAdapter.addComment(c);
    }

    /**
     * For each post with the id, raises its comment count and hands its comment list to whichever
     * CommentAdapter commentAdapter holds at that moment.
     */
    public void setCommentManually(int id) {
        for (int i = 0; i < posts.size(); i++) {
            if (id == posts.get(i).getPostId()) {
                posts.get(i).setCommentCount(posts.get(i).getCommentCount() + 1);
                commentAdapter.setComments(posts.get(i).getComments());
                commentAdapter.notifyItemInserted(commentAdapter.getItemCount());
                commentAdapter.notifyDataSetChanged();
            }
        }
    }

    public void setCallbackManager(CallbackManager callbackManager) {
        this.callbackManager = callbackManager;
    }

    /**
     * Static, so it is shared by all adapters. It holds the URL that voiceFile was last downloaded from.
     */
    static String currentVoiceURL = "";
    /**
     * The adapter's only player. Holders create, pause, stop and release it through this field, so
     * a clip started on one card replaces any other card's player.
     */
    SamplePlayer mPlayer;

    /**
     * Null until the first download, then reused at the same path for every later clip.
     */
    File voiceFile;

    /**
     * Effect ids parsed from the last downloaded voice URL. A reused file keeps them, which is
     * consistent because reuse needs the same URL.
     */
    int lastChangerId = 0, lastNoiseId = 0 ;

    private boolean commentsDecorationAdded = false;



    // mention
    ArrayList<Integer> namesIDs = new ArrayList<>() ;
    /**
     * Backing list of every card's mention dropdown, since each card's ArrayAdapter is built over
     * this same list.
     */
    ArrayList<String> toShowNames = new ArrayList<>() ; // mentioned name
    ArrayList<String> names = new ArrayList<>() ;


}
