/*
 * Shows one post on a full screen and lets the user play its voice clip, like, favorite, share and
 * comment on it by text or by a held-down voice recording. onCreateView checks permissions and
 * calls initMvp, which builds the presenter and wires the card's buttons. onResume asks the
 * presenter for the post, and onNewSinglePostAvailable binds it and sets up the waveform state.
 * Pressing play downloads the voice file into voiceFile on one thread, and waveloadFromFile
 * decodes it on a second thread into mSoundFile and mPlayer. Those threads post back to mHandler,
 * which waveonCreate creates, so a post must be bound before playback can start. The handlers
 * share currentPlayedPost, playbackState and the player fields, and read the post without null
 * checks once it has loaded.
 */
package com.dorroro.oolapp.user_profile.view;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.databinding.DataBindingUtil;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.Html;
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
import com.dorroro.oolapp.base.view.RecordPresenterCallbacks;
import com.dorroro.oolapp.data.models.Comment;
import com.dorroro.oolapp.data.models.Post;
import com.dorroro.oolapp.data.models.User;
import com.dorroro.oolapp.data.models.UserDto;
import com.dorroro.oolapp.databinding.PostCardviewBinding;
import com.dorroro.oolapp.home.model.HomeModel;
import com.dorroro.oolapp.home.model.TheHomeModel;
import com.dorroro.oolapp.home.presenter.HomePresenter;
import com.dorroro.oolapp.home.presenter.HomePresenterCallbacks;
import com.dorroro.oolapp.home.presenter.TheHomePresenter;
import com.dorroro.oolapp.home.view.CommentAdapter;
import com.dorroro.oolapp.home.view.CommentDialog;
import com.dorroro.oolapp.home.view.HomeActivity;
import com.dorroro.oolapp.home.view.HomeFragment;
import com.dorroro.oolapp.home.view.TagPostsActivity;
import com.dorroro.oolapp.home.view.TheHomeView;
import com.dorroro.oolapp.recording.view.ChangerAdapter;
import com.dorroro.oolapp.recording.view.NoiseAdapter;
import com.dorroro.oolapp.user_profile.model.UserModel;
import com.dorroro.oolapp.util.AmazonS3FileUtil;
import com.dorroro.oolapp.util.GlideApp;
import com.dorroro.oolapp.util.GlideUtil;
import com.dorroro.oolapp.util.MyIntegerRealm;
import com.dorroro.oolapp.util.SpaceTokenizer;
import com.dorroro.oolapp.util.Utility;
import com.dorroro.oolapp.util.mywave.soundfile.SamplePlayer;
import com.dorroro.oolapp.util.mywave.soundfile.SongMetadataReader;
import com.dorroro.oolapp.util.mywave.soundfile.SoundFile;
import com.dorroro.oolapp.util.mywave.soundfile.WaveformView;
import com.dorroro.oolapp.utilclasses.OolRecorder;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import io.realm.Realm;
import io.realm.RealmList;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * Implements every callback interface the presenter, the waveform view and the player call, and
 * registers itself as click and touch listener on the card's own views in initMvp.
 */
public class SinglePostFragment extends Fragment implements TheHomeView, HomePresenterCallbacks, MediaPlayer.OnCompletionListener, View.OnClickListener, View.OnTouchListener, WaveformView.WaveformListener,RecordPresenterCallbacks {
    /**
     * All view access goes through this binding, which onCreateView inflates before anything else
     * runs.
     */
    PostCardviewBinding binding;
    private static final int REQUEST_CODE_CHOOSE_CONTACT = 1;
    /**
     * Static, so it is shared by every instance; stopRecordComment and onStopRecording write it
     * before a voice comment is sent.
     */
    static int currentpostid;
    /**
     * Holds the last downloaded voice clip. It is created lazily at a fixed path on the first
     * download, and each new URL overwrites it.
     */
    File voiceFile;

    /**
     * Tag under which showCommentsDialog adds the CommentDialog to the activity's fragment
     * manager.
     */
    public final String CommentDialogFragment = "CommentDialogFragment";
    /**
     * Set by playOol to the play button that was pressed; resetPostPlayButton restores its icon
     * and clears it.
     */
    ImageView currentPressedPlayBtn;
    CommentAdapter commentAdapter;
    /**
     * Backs the mention dropdown of the comment box. It is built in setCommentionMentionConfig and
     * refilled in onSuggestionsSuccess.
     */
    private ArrayAdapter<String> adapter;
    /**
     * Stops the divider decoration from being added again each time the post is rebound; sending a
     * comment sets it back to false, so the next binding adds one.
     */
    private boolean commentsDecorationAdded = false;
    TheHomePresenter homePresenter;
    TheHomeModel homeModel;
    /**
     * The post on screen. onNewSinglePostAvailable and playOol set it, and the like, share,
     * comment and playback handlers all read it.
     */
    Post currentPlayedPost;
    /**
     * The signed-in user, loaded from local storage. It is used to label local comments and to
     * tell the user's own posts and profile apart from others.
     */
    private User currentuser;
    /**
     * Limits a voice comment to 15 seconds; setTimer starts it and stopAndSendVoiceComment cancels
     * it.
     */
    CountDownTimer countDownTimer;
    private boolean mEndVisible;
    private boolean mStartVisible;
    /**
     * Waveform pixel positions of the end and start markers; resetPositions sets them to 0 s and
     * 15 s each time a clip opens.
     */
    private int mEndPos;
    private int mStartPos;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.post_cardview, container, false);
        // Created before any share dialog can register shareCallback on it; onActivityResult
        // forwards results here.
        callbackManager = CallbackManager.Factory.create();
        UserModel userModel = new UserModel();
        // Loaded once here; onResume loads it again only if it is still null.
        currentuser = userModel.loadUserDataLocally();
        // permissions[0] and [1] are RECORD_AUDIO and WRITE_EXTERNAL_STORAGE. RECORD_PERM_REQUEST
        // is the code onRequestPermissionsResult matches.
        if(ActivityCompat.checkSelfPermission(getActivity(),permissions[0])== PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(),permissions[1])==PackageManager.PERMISSION_GRANTED ){
            initMvp();
        }
        else{
            // initMvp runs from the permission callback once granted
            requestPermissions(permissions,RECORD_PERM_REQUEST);
        }

        return binding.getRoot();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Builds the model and presenter and wires every listener on the card. Until it runs,
     * homePresenter is null, so onResume skips the post request and the buttons stay without
     * listeners.
     */
    private void initMvp(){
        AmazonS3FileUtil amazonS3FileUtil = AmazonS3FileUtil.getInstance(getActivity().getApplicationContext());
        homeModel = new HomeModel(amazonS3FileUtil);
        UserModel userModel = new UserModel();
        homePresenter = new HomePresenter(homeModel, userModel);
        // The fragment receives the presenter's results, the player's completion and the recording
        // events.
        homePresenter.setPresenterCallbacks(this);
        homePresenter.setPlayerCompleteCallback(SinglePostFragment.this);
        homePresenter.setRecordPresenterCallbacks(this);
        binding.playButton.setOnClickListener(this);
        binding.sharebtn.setOnClickListener(this);
        binding.userFullname.setOnClickListener(this);
        binding.favoriteBtn.setOnClickListener(this);
        binding.newCommentBox.sendComment.setOnClickListener(this);
        binding.likeBtn.setOnClickListener(this);
        // The record button uses a touch listener rather than a click, so recording lasts exactly
        // as long as the finger stays down.
        binding.newCommentBox.recordComment.setOnTouchListener(this);
        // The card stays hidden behind the progress bar until onNewSinglePostAvailable fills it.
        binding.postCardview.setVisibility(View.INVISIBLE);
        binding.progressBar.setVisibility(View.VISIBLE);
        binding.waveform.setListener(SinglePostFragment.this);
        binding.backButton.setOnClickListener(this);
        binding.topbar.setVisibility(View.VISIBLE);
        // Sets up the @ mention autocomplete of the comment box; it needs getContext, so it runs
        // after the fragment is attached.
        setCommentionMentionConfig();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == RECORD_PERM_REQUEST) {
            // Only the first two results are checked, so the third entry of permissions,
            // READ_EXTERNAL_STORAGE, has no effect on the outcome.
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                initMvp();
            } else {
                // On denial the player is paused before the activity closes, so no audio keeps
                // running.
                handlePause();
                getActivity().finish();
            }
        } else if (requestCode == 10) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                homePresenter.startRecording();
            } else {
                Toast.makeText(getContext(), "Record permission denied", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (homePresenter != null) {
            homePresenter.attachView(this);
            try {
                getSinglePost(currentPlayedPost.getPostId());
                if(currentuser==null){
                    UserModel userModel = new UserModel();
                    currentuser=userModel.loadUserDataLocally();
                }
            }catch (Exception e){
                e.printStackTrace();
                handlePause();
                getActivity().finish();
            }

        }

    }



    @Override
    public void onPause() {
        super.onPause();
        firstTime = true;
        if (homePresenter != null) {
            // Detaching stops the presenter from calling back into views that are no longer on
            // screen.
            homePresenter.detachView();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer loop and the player end with the fragment.
        if (mHandler != null)
            mHandler.removeCallbacks(mTimerRunnable);
        // Stops the loader threads and releases the player as well.
        waveonDestroy();
    }

    @Override
    public void showNoInternetConnection() {
        Toast.makeText(getActivity(), R.string.internet_error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onNewPostsAvailable(List<Post> posts) {

    }

    @Override
    public void onNewSinglePostAvailable(Post post) {

        // a copy is stored, as the listen, share and comment handlers update the stored post
        Realm.getDefaultInstance().executeTransaction(realm -> realm.copyToRealmOrUpdate(post));
        binding.setPost(post);
        binding.progressBar.setVisibility(View.GONE);
        binding.postCardview.setVisibility(View.VISIBLE);
        ((SinglePostActivity) getActivity()).avloading.setVisibility(View.GONE);
        binding.bartxt.setText(post.getUserDto().getFName()+"'s Post");
        // Releases any earlier player and creates mHandler, which the download and decode threads
        // later post to.
        waveonCreate();
        setMentions(post.getCaption());

        // Must be set before setLocation, which reads the location from currentPlayedPost rather
        // than from the parameter.
        currentPlayedPost = post;
        setLocation();

        // The avatar is fetched only when the user has a picture location; otherwise the view
        // keeps what the layout gives it.
        if(!post.getUserDto().getPictureLocation().equals("")) {
            GlideUtil.getInstance(GlideApp.with(getContext())).load(post.getUserDto().getPictureUrl())
                    .transform(new CircleCrop())
                    .into(binding.userIcon);

        }


        if(post.getPicUrl()!=null) {
            String picUrl = Utility.getS3FileUrl(post.getPicUrl());
            GlideUtil.getInstance(GlideApp.with(getContext())).load(picUrl)
                    .placeholder(R.drawable.blue_background)
                    .into(binding.audioImage);
        }else {
            // Clearing cancels any earlier Glide load into this view, so it cannot overwrite the
            // background image set next.
            GlideUtil.getInstance(GlideApp.with(getContext())).clear(binding.audioImage);
            binding.audioImage.setImageResource(R.drawable.blue_background);
        }

        // Like and favorite tints are multiplied onto the icons from the post's flags; onClick and
        // the success callbacks change them later.
        if (post.isLiked())
            binding.likeBtn.setColorFilter(ContextCompat.getColor(getContext(), R.color.like_color), PorterDuff.Mode.MULTIPLY);
        else
            binding.likeBtn.setColorFilter(ContextCompat.getColor(getContext(), R.color.black_color), PorterDuff.Mode.MULTIPLY);

        if (post.isFavorite())
            binding.favoriteBtn.setColorFilter(ContextCompat.getColor(getContext(), R.color.favorite_color), PorterDuff.Mode.MULTIPLY);
        else
            binding.favoriteBtn.setColorFilter(ContextCompat.getColor(getContext(), R.color.black_color), PorterDuff.Mode.MULTIPLY);

        // The "more" button appears only when there are more than two comments: a count of 3 shows
        // it, a count of 2 hides it.
        if (post.getCommentCount() > 2)
            binding.moreCommentsButton.setVisibility(View.VISIBLE);
        else binding.moreCommentsButton.setVisibility(View.GONE);

        // A new adapter is made on each binding; a post with null comments gets an empty list
        // rather than null.
        commentAdapter = new CommentAdapter(getActivity());
        commentAdapter.setComments(post.getComments() != null ? post.getComments() : new ArrayList<>());
        binding.commentsList.setAdapter(commentAdapter);
        binding.commentsList.setLayoutManager(new LinearLayoutManager(getContext()));
        if (!commentsDecorationAdded) {
            binding.commentsList.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getContext())
                    .drawable(ContextCompat.getDrawable(getContext(), R.drawable.horizontal_divider)).build());
            commentsDecorationAdded = true;
        }

        // The lambda captures this post's id, so the dialog always opens for the post that was
        // bound.
        binding.moreCommentsButton.setOnClickListener(v -> {
            showCommentsDialog(post.getPostId());
        });
    }
    /**
     * Shows the location text of currentPlayedPost, so it must run after that field is set.
     */
    void setLocation(){

        binding.userLocation.setText(currentPlayedPost.getPostLoctionStr());
    }
    /**
     * Wraps text in an HTML font tag of the given colour; setHashColor parses the result with
     * Html.fromHtml.
     */
    private String getColoredSpanned(String text, String color) {
        return "<font color="+color+">"+text+"</font>";
    }

    /**
     * Colours caption words by whether they start with '#', joining them with a leading space: "hi
     * #x" becomes " <font color=#404040>hi</font> <font color=#00a8e1>#x</font>" before parsing.
     */
    void setHashColor(Post p){
        String[] data=p.getCaption().split("\\s");
        String out="";
        for(int i=0;i<data.length;i++){
            String s1;
            if(data[i].length()>0&&data[i].charAt(0)=='#'){
               s1 = getColoredSpanned(data[i], "#00a8e1");
            }else{
               s1 = getColoredSpanned(data[i], "#404040");
            }
            out+=" "+s1;
        }

        binding.mediaTitle.setText(Html.fromHtml(out));




    }
    /**
     * Turns a caption into styled, clickable text. Words are split on single spaces only, so words
     * joined by a newline count as one. @ words become mention links, ":" plus digits tokens are
     * hidden, and # words open the tag page.
     */
    void setMentions(String cap){

        SpannableString ss = new SpannableString(cap);
        String[]words=ss.toString().split(" ");
        for(int i=0;i<words.length;i++){
            if(words[i].startsWith("@")){
                // The index is captured so the click handler can read the following word, which
                // holds the mention's id.
                final int finalI = i;
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View textView) {
                        Spanned sp=(Spanned) ((TextView)textView).getText();
                        int start = sp.getSpanStart(this);
                        int end = sp.getSpanEnd(this);
                        Log.d("TAG ","mention ["+sp.subSequence(start,end)+"]");
                        try{
                            // the mentioned user's id follows the mention as ":<id>"
                            int id=Integer.parseInt(words[finalI +1].substring(1));
                            goToProfile(id,getContext());
                        }catch (Exception e){
                            Toast.makeText(getContext(), "(old mention) No mention id", Toast.LENGTH_SHORT).show();
                        }
                    }


                    @Override
                    public void updateDrawState(TextPaint textPaint) {
                        textPaint.setColor(getContext().getResources().getColor(R.color.babyBlue));
                        textPaint.setUnderlineText(false);
                    }
                };
                // The link, italic style and size spans all cover the same range, found by
                // searching the caption for the word.
                ss.setSpan(clickableSpan, ss.toString().indexOf(words[i]), ss.toString().indexOf(words[i]) + words[i].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new StyleSpan(Typeface.ITALIC), ss.toString().indexOf(words[i]), ss.toString().indexOf(words[i]) + words[i].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new AbsoluteSizeSpan(getContext().getResources().getDimensionPixelSize(R.dimen.text_size_1)), ss.toString().indexOf(words[i]), ss.toString().indexOf(words[i]) + words[i].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // A ":" token counts as a mention id only when the rest passes Utility.isNumeric; "@"
            // words never reach this test because they cannot also start with ':'.
            if(words[i].startsWith(":")&&Utility.isNumeric(words[i].substring(1))){
                // hide the mention id token
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View textView) {

                    }

                    @Override
                    public void updateDrawState(TextPaint textPaint) {
                        // Transparent colour plus the small text_size_0 size keeps the id in the
                        // text but out of sight, and its empty onClick swallows taps.
                        textPaint.setColor(getContext().getResources().getColor(android.R.color.transparent));
                        textPaint.setUnderlineText(false);
                    }
                };
                ss.setSpan(clickableSpan, ss.toString().indexOf(words[i]), ss.toString().indexOf(words[i]) + words[i].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new AbsoluteSizeSpan(getContext().getResources().getDimensionPixelSize(R.dimen.text_size_0)), ss.toString().indexOf(words[i]), ss.toString().indexOf(words[i]) + words[i].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            }
            else if(words[i].startsWith("#")){
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View textView) {
                        Spanned sp=(Spanned) ((TextView)textView).getText();
                        int start = sp.getSpanStart(this);
                        int end = sp.getSpanEnd(this);
                        // The span covers the whole word, so the tag passed on keeps its leading
                        // '#'.
                        String tag=sp.subSequence(start,end).toString();
                        Log.d("TAG ","tag ["+sp.subSequence(start,end)+"]");
                        // The tag goes to TagPostsActivity through its static field, not through
                        // the intent.
                        TagPostsActivity.selectedTag=tag;
                        getActivity().startActivity(new Intent(getActivity(),TagPostsActivity.class));


                    }

                    @Override
                    public void updateDrawState(TextPaint textPaint) {
                        textPaint.setColor(getContext().getResources().getColor(R.color.babyBlue));
                        textPaint.setUnderlineText(false);
                    }
                };
                ss.setSpan(clickableSpan, ss.toString().indexOf(words[i]), ss.toString().indexOf(words[i]) + words[i].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new StyleSpan(Typeface.ITALIC), ss.toString().indexOf(words[i]), ss.toString().indexOf(words[i]) + words[i].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new AbsoluteSizeSpan(getContext().getResources().getDimensionPixelSize(R.dimen.text_size_1)), ss.toString().indexOf(words[i]), ss.toString().indexOf(words[i]) + words[i].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        binding.mediaTitle.setText(ss);
        // ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
        binding.mediaTitle.setMovementMethod(LinkMovementMethod.getInstance());

    }
    /**
     * Opens another user's profile through the static AnotherUserProfileActivity.userID. For the
     * signed-in user's own id it switches the static home pager to page index 3 instead.
     */
    void goToProfile(int id, Context context) {
        if (getcurrentID() != id){
            AnotherUserProfileActivity.userID = id;
            getActivity().startActivity(new Intent(context, AnotherUserProfileActivity.class));
        }

        else HomeActivity.mainViewPager.setCurrentItem(3);
    }
    /**
     * Relies on currentuser having been loaded; a null user makes this throw.
     */
    int getcurrentID(){

        return currentuser.getUserId();
    }

    @Override
    public void onNewSinglePostFailed(String s) {
        Toast.makeText(getContext(), s, Toast.LENGTH_SHORT).show();
        getActivity().finish();
    }

    @Override
    public void playOol(Post post, ImageView playBtn) {
        currentPlayedPost = post;
        currentPressedPlayBtn = playBtn;
        postListen(currentPlayedPost.getPostId());
    }

    @Override
    public void pauseOol() {

    }

    @Override
    public void postComment(int postId, String comment) {
        // addMentionID must run first: it rewrites the text with ids and fills mentionedUsers,
        // which are sent and then cleared, so the next comment starts with no mentions.
        String mentionwithcomment=addMentionID(comment);
        homePresenter.sendComment(postId, mentionwithcomment, mentionedUsers);
        mentionedUsers.clear();
        // The local comment carries the current user's details and the current time, so the list
        // can show it right away.
        Comment tmp = new Comment(mentionwithcomment);
        tmp.setUserDto(new UserDto(currentuser.getUserId(), currentuser.getFName(), currentuser.getLName(),
                currentuser.getPictureUrl(), true, currentuser.getUsername()));
        tmp.setCreationDate(new Date());
        if(currentPlayedPost.getComments()!=null)
            currentPlayedPost.getComments().add(tmp);
        else {
            RealmList<Comment> tmpc=new RealmList<>();
            tmpc.add(tmp);
            currentPlayedPost.setComments(tmpc);
        }
        binding.newCommentBox.newCommentText.setText("");

        // The comment count changes inside a Realm transaction on the default instance.
        Realm privRealm;
        privRealm = Realm.getDefaultInstance();
        privRealm.executeTransaction(realm -> {
            currentPlayedPost.setCommentCount(currentPlayedPost.getCommentCount() + 1);
        });
        // Crossing two comments reveals the "more" button, the same threshold used when the post
        // is bound.
        if (currentPlayedPost.getCommentCount() > 2)
            binding.moreCommentsButton.setVisibility(View.VISIBLE);
    }
    String addMentionID(String s){
        String[]ss;
        if(!s.contains(" ")){
            s=s+" ";
        }
        ss=s.split(" ");
        String out="";
        for(int i=0;i<ss.length;i++){
            if(ss[i].startsWith("@")){
                out+=" "+ss[i];
                for(int j=0;j<names.size();j++){
                    if(names.get(j).equals(ss[i])){
                        out += " :"+String.valueOf(namesIDs.get(j));
                        mentionedUsers.add(new MyIntegerRealm(namesIDs.get(j), names.get(j)));

                    }
                }

            }else {
                out+=" "+ss[i];
            }
        }
        // Each word is appended with a leading space, so trim removes only the space in front of
        // the first word.
        return out.trim();
    }

    /**
     * Hides the soft keyboard through the window token of the given view, which must be attached.
     */
    public void hideKeyboardFrom(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onCommentSaveSuccess(int posId, Comment comment) {
        binding.setPost(currentPlayedPost);
        if (commentAdapter == null)
            commentAdapter = new CommentAdapter(getActivity());
        commentAdapter.setComments(currentPlayedPost.getComments());
        commentAdapter.notifyItemInserted(commentAdapter.getItemCount());
        commentAdapter.notifyDataSetChanged();
        binding.notifyChange();
    }

    @Override
    public void onCommentSaveFailure() {
    }

    @Override
    public void postListen(int postId) {
        homePresenter.sendListen(postId);
    }

    @Override
    public void postLike(int postId) {
        homePresenter.sendLike(postId);
    }

    @Override
    public void postUnLike(int postId) {
        homePresenter.sendUnLike(postId);
    }

    @Override
    public void postFavorite(int postId) {
        homePresenter.sendFavourite(postId);
    }

    @Override
    public void postUnFavorite(int postId) {
        homePresenter.sendUnFavourite(postId);
    }

    @Override
    public void onLikeSuccess(int postId) {
        Realm privRealm;
        privRealm = Realm.getDefaultInstance();
        privRealm.executeTransaction(realm -> {
            currentPlayedPost.setLiked(true);
            currentPlayedPost.setLikesCount(currentPlayedPost.getLikesCount() + 1);
            // getLikesCountText supplies the displayed form of the new count.
            binding.likeCount.setText(String.valueOf(currentPlayedPost.getLikesCountText()));
            binding.likeBtn.setColorFilter(ContextCompat.getColor(getContext(), R.color.like_color), PorterDuff.Mode.MULTIPLY);
        });
    }

    @Override
    public void onLikeFailure(int postId) {
        binding.notifyChange();
    }

    @Override
    public void onUnLikeSuccess(int postId) {
        Realm privRealm;
        privRealm = Realm.getDefaultInstance();
        privRealm.executeTransaction(realm -> {
            currentPlayedPost.setLiked(false);
            currentPlayedPost.setLikesCount(currentPlayedPost.getLikesCount() - 1);
            binding.likeCount.setText(String.valueOf(currentPlayedPost.getLikesCountText()));
            binding.likeBtn.setColorFilter(ContextCompat.getColor(getContext(), R.color.black_color), PorterDuff.Mode.MULTIPLY);
        });
    }

    @Override
    public void onUnLikeFailure(int postId) {
        binding.notifyChange();
    }

    @Override
    public void onFavoriteSuccess(int postId) {
        binding.favoriteBtn.setColorFilter(ContextCompat.getColor(getContext(), R.color.favorite_color), PorterDuff.Mode.MULTIPLY);
        currentPlayedPost.setFavoritesCount(currentPlayedPost.getFavoritesCount() + 1);
        currentPlayedPost.setFavorite(true);
        binding.setPost(currentPlayedPost);
        binding.notifyChange();
    }

    @Override
    public void onFavoriteFailure(int postId) {
        binding.notifyChange();
    }

    @Override
    public void onUnFavoriteSuccess(int postId) {
        binding.favoriteBtn.setColorFilter(ContextCompat.getColor(getContext(), R.color.black_color), PorterDuff.Mode.MULTIPLY);
        currentPlayedPost.setFavoritesCount(currentPlayedPost.getFavoritesCount() - 1);
        currentPlayedPost.setFavorite(false);
        binding.setPost(currentPlayedPost);
        binding.notifyChange();
    }

    @Override
    public void onUnFavoriteFailure(int postId) {
        binding.notifyChange();
    }

    @Override
    public void showCommentsDialog(int postId) {
        CommentDialog commentDialog = CommentDialog.getInstance();
        Bundle bundle = new Bundle();
        bundle.putInt("postId", postId);
        commentDialog.setArguments(bundle);
        commentDialog.show(getActivity().getSupportFragmentManager(), CommentDialogFragment);
    }

    @Override
    public void startRecordComment(int postId) {
        homePresenter.startRecordComment(postId);
    }

    @Override
    public void stopRecordComment(int postId) {
        currentpostid = postId;
        homePresenter.stopRecordComment(postId);

    }

    @Override
    public void onListenSuccess(int postId) {

    }

    @Override
    public void onListenFailure(int postId) {
        binding.notifyChange();
    }

    @Override
    public void postFbShare(int postId) {
        homePresenter.sendFbSahre(postId);
    }

    @Override
    public void getSuggestions(String subword) {
        homePresenter.getSuggestions(subword);
    }

    final int PLAY_INACTIVE = 0;
    final int PLAY_ACTIVE = 1;
    /**
     * Toggled by the play button: PLAY_INACTIVE means the next press starts playback, PLAY_ACTIVE
     * means it pauses.
     */
    int playbackState = PLAY_INACTIVE;
    /**
     * The resolved URL that voiceFile currently holds; an empty string means nothing has been
     * downloaded yet, which forces the next press to download.
     */
    String currentVoiceURL = "";
    /**
     * True until the first hideLoading after each resume, which then leaves the play icon in place
     * rather than showing pause.
     */
    boolean firstTime = true;
    @Override
    public void onCompletion(MediaPlayer mp) {
    }

    /**
     * The icon is reset only while a post is known, but the button reference is always cleared.
     */
    private void resetPostPlayButton() {
        if (currentPressedPlayBtn != null && currentPlayedPost != null) {
            currentPressedPlayBtn.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.play_home));

        }
        currentPressedPlayBtn = null;
    }


    private AlertDialog mAlertDialog;
    private ProgressDialog mProgressDialog;

    private SoundFile mSoundFile;
    private File mFile;
    private String mInfoContent;

    boolean rec=false;


    private boolean mKeyDown;


    private String mTitle;
    private String mArtist;
    private String mCaption = "";

    /**
     * True between onPlay starting the player and handlePause; updateDisplay reads it to track the
     * playback cursor.
     */
    private boolean mIsPlaying;
    private SamplePlayer mPlayer;

    /**
     * Screen density from waveloadGui, used to turn the marker insets and waveform heights from dp
     * into pixels.
     */
    private float mDensity;
    private int mMarkerLeftInset;
    private int mMarkerRightInset;
    private int mMarkerTopOffset;
    private int mMarkerBottomOffset;

    /**
     * Playback window in milliseconds, set in onPlay; updateDisplay pauses once the player's
     * position reaches mPlayEndMsec.
     */
    private int mPlayStartMsec;
    private int mPlayEndMsec;
    /**
     * Posts loader results to the thread that created it, and drives mTimerRunnable; waveonCreate
     * replaces it for each post.
     */
    private Handler mHandler;
    /**
     * While true, updateDisplay and setOffsetGoalNoUpdate leave the scroll offset alone.
     */
    private boolean mTouchDragging;
    /**
     * mOffset is the waveform's current scroll in pixels, and mOffsetGoal is where updateDisplay
     * eases it toward.
     */
    private int mOffset;
    private int mOffsetGoal;
    /**
     * Fling speed in pixels; updateDisplay decays it by 80 per frame until it reaches 0.
     */
    private int mFlingVelocity;
    private int mWidth;

    /**
     * Width of the whole waveform in pixels, from the view's maxPos once a sound file is attached.
     */
    private int mMaxPos;
    private int mLastDisplayedStartPos;
    private int mLastDisplayedEndPos;
    private boolean mFinishActivity;

    /**
     * The voice changer and noise indexes derived from the post's voice URL, used to build the
     * player and to choose the background noise.
     */
    int lastChangerId=0;
    int getLastNoiseId=0;


    public void getSinglePost(int id) {
        // The answer arrives in onNewSinglePostAvailable or onNewSinglePostFailed.
        homePresenter.getSinglePost(id);
    }

    @Override
    public void showLoading() {
        binding.loadingind.setVisibility(View.VISIBLE);
        binding.playButton.setVisibility(View.INVISIBLE);
        if (CommentAdapter.viewHolder != null) {
            CommentAdapter.viewHolder.handlePause();
            CommentAdapter.viewHolder.playbackState = 0;
        }

    }

    @Override
    public void hideLoading() {
        binding.loadingind.setVisibility(View.INVISIBLE);
        binding.playButton.setVisibility(View.VISIBLE);
        binding.waveform.setVisibility(View.VISIBLE);
        if (getContext() != null && !firstTime)
            binding.playButton.setImageDrawable(ContextCompat.getDrawable(getContext(), android.R.drawable.ic_media_pause));
        firstTime = false;
    }


    /**
     * Passed to requestPermissions in onCreateView.
     */
    final int RECORD_PERM_REQUEST = 55;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.backButton:
                // Playback is paused before the activity finishes, so audio does not outlive the
                // screen.
                handlePause();
                getActivity().finish();
                break;
            case R.id.send_comment:
                // The text is trimmed, so a comment made only of spaces is ignored.
                String commentBody = binding.newCommentBox.newCommentText.getText().toString().trim();
                if (commentBody.length() > 0) {
                    hideKeyboardFrom(getContext(), v);
                    // Clearing the flag lets the next binding of the post add the divider again.
                    commentsDecorationAdded = false;
                    postComment(currentPlayedPost.getPostId(), commentBody);
                }
                break;

            case R.id.user_fullname:
                goToProfile(currentPlayedPost.getUserDto().getUserId(), getContext());
                break;
            // The first press starts playback and the second press pauses it. A new voice URL is
            // downloaded on a worker thread before decoding. The same URL reuses the file already
            // downloaded in voiceFile.
            case R.id.play_button:
                if (!Utility.isInternetConnected(getContext())) {
                    Toast.makeText(getContext(), "No internet connection", Toast.LENGTH_SHORT).show();
                } else {
                    if (playbackState == PLAY_INACTIVE) {
                        playbackState = PLAY_ACTIVE;
                        showLoading();
                        playOol(currentPlayedPost, (ImageView) v);
                        // The play count goes up locally at once, without waiting for the listen
                        // request.
                        setplaycount();


                        // The post's voice path is resolved to an S3 URL and compared with the
                        // last download; only a different URL starts a new download.
                        if (!currentVoiceURL.equals(Utility.getS3FileUrl(currentPlayedPost.getVoiceUrl()))) {
                            currentVoiceURL = Utility.getS3FileUrl(currentPlayedPost.getVoiceUrl());
                        // The changer and noise ids are taken from the voice path here, and
                        // waveloadFromFile takes them again after decoding.
                        lastChangerId=Utility.getChanger(currentPlayedPost.getVoiceUrl());
                        getLastNoiseId=Utility.getNoise(currentPlayedPost.getVoiceUrl());

                            Log.d("thread time 1 ", "" + System.currentTimeMillis());
                            long startMillis = System.currentTimeMillis();
                            Thread thread = new Thread() {

                                @Override
                                public void run() {
                                    try {
                                        // Created once at a fixed path and reused, so each new
                                        // download overwrites the previous clip.
                                        if(voiceFile==null) {
                                            voiceFile = new File("/sdcard/ool_audio/holder.mp3");
                                        }
                                        FileUtils.copyURLToFile(new URL(currentVoiceURL),voiceFile);
                                        // Called on this worker thread; it starts a further thread
                                        // for decoding, so this one only downloads.
                                        waveloadFromFile(voiceFile);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        // Nothing to play: the button comes back, and the next
                                        // press downloads the voice again.
                                        mHandler.post(() -> {
                                            currentVoiceURL = "";
                                            playbackState = PLAY_INACTIVE;
                                            hideLoading();
                                            handlePause();
                                        });
                                    }
                                    // This logging runs after a failed download as well, using the
                                    // file's current length.
                                    Log.d("thread time 2 ", "" + System.currentTimeMillis());
                                    Utility.writeLogFile(String.valueOf(currentVoiceURL + ", " + voiceFile.length() + "bytes , "));
                                    long elapsedMillis = System.currentTimeMillis() - startMillis;
                                    Utility.writeLogFile(elapsedMillis + " ms");
                                    // Records the time of this play request through
                                    // Utility.setOldPlayRequestTimeStamp.
                                    Utility.setOldPlayRequestTimeStamp(System.currentTimeMillis());

                                }
                            };
                            thread.setPriority(Thread.MAX_PRIORITY);

                            thread.start();
                        } else {
                            if(voiceFile!=null){

                                // The same URL plays straight from the cached file, which is
                                // decoded again without downloading.
                                waveloadFromFile(voiceFile);//For replaying if the audio is cached

                                binding.waveform.setVisibility(View.VISIBLE);
                                binding.playButton.setImageDrawable(ContextCompat.getDrawable(getContext(), android.R.drawable.ic_media_pause));

                            }
                        }

                    } else {
                        // The second press pauses the player and hides the waveform, leaving the
                        // downloaded file for the next press.
                        playbackState = PLAY_INACTIVE;
                        pauseOol();
                        handlePause();

                        binding.waveform.setVisibility(View.INVISIBLE);
                    }

                }
                break;
            case R.id.like_btn:
                // The icon changes at once, before the server answers; onLikeSuccess and
                // onUnLikeSuccess then update the count.
                if (currentPlayedPost != null && !currentPlayedPost.isLiked()) {
                    binding.likeBtn.setColorFilter(ContextCompat.getColor(getContext(), R.color.like_color), PorterDuff.Mode.MULTIPLY);
                    postLike(currentPlayedPost.getPostId());
                } else {
                    binding.likeBtn.setColorFilter(ContextCompat.getColor(getContext(), R.color.black_color), PorterDuff.Mode.MULTIPLY);
                    postUnLike(currentPlayedPost.getPostId());
                }
                break;
            case R.id.favorite_btn:
                // The static HomeActivity.favchanged flag is set on every toggle, whichever way it
                // goes.
                HomeActivity.favchanged=true;
                if (!currentPlayedPost.isFavorite()) {
                    binding.favoriteBtn.setColorFilter(ContextCompat.getColor(getContext(), R.color.favorite_color), PorterDuff.Mode.MULTIPLY);
                    postFavorite(currentPlayedPost.getPostId());
                } else {

                    binding.favoriteBtn.setColorFilter(ContextCompat.getColor(getContext(), R.color.black_color), PorterDuff.Mode.MULTIPLY);
                    postUnFavorite(currentPlayedPost.getPostId());

                }
                break;
            case R.id.sharebtn:
                // Own posts and other users' posts get different popup menus; getMenuId chooses by
                // comparing user ids.
                int menuid = getMenuId();
                PopupMenu popup = new PopupMenu(getContext(), binding.sharebtn);
                popup.getMenuInflater().inflate(menuid, popup.getMenu());

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.sharehere) {
                            Toast.makeText(getContext(), "Share here test", Toast.LENGTH_SHORT).show();
                        } else if (item.getItemId() == R.id.sharefb) {
                            if(currentPlayedPost.getPicUrl()!=null)
                            {
                                Utility.getS3FileUrl(currentPlayedPost.getPicUrl());
                            }
                            // The shared link carries a fixed title and store URL, with the post
                            // caption as the quote.
                            ShareLinkContent content = new ShareLinkContent.Builder()
                                    .setContentTitle("OOL")
                                    .setContentUrl(Uri.parse( "https://play.google.com/store/apps/details?id=com.dorroro.oolapp"))
                                    .setQuote(currentPlayedPost.getCaption())
                                    .build();



                            ShareDialog shareDialog= new ShareDialog(getActivity());
                            // Results of the web share dialog reach shareCallback through
                            // callbackManager, which onActivityResult feeds.
                            shareDialog.registerCallback(callbackManager,shareCallback);
                            shareDialog.show(content, ShareDialog.Mode.WEB);
                        }
                        return true;
                    }
                });

                popup.show();
                break;
        }
    }

    CallbackManager callbackManager;
    /**
     * Only a successful share reports to the server and raises the share count; errors and cancels
     * are just logged.
     */
    private FacebookCallback<Sharer.Result> shareCallback= new FacebookCallback<Sharer.Result>() {
        @Override
        public void onSuccess(Sharer.Result result) {
            Log.d("PostAdapter", "onSuccess: ");
            postFbShare(currentPlayedPost.getPostId());
            setShareCount();
        }

        @Override
        public void onError(FacebookException error) {
            Log.d("PostAdapter", "onError: ");
        }

        @Override
        public void onCancel() {
            Log.d("PostAdapter", "onCancel: ");
        }
    };

    /**
     * Returns popup_menu when the post belongs to the signed-in user and popup_menu2 otherwise;
     * both users must be loaded.
     */
    int getMenuId() {
        int id = 0;
        if (currentPlayedPost.getUserDto().getUserId() == currentuser.getUserId()) {
            id = R.menu.popup_menu;
        } else id = R.menu.popup_menu2;
        return id;

    }
    /**
     * Adds 1 to the post's play count and shows it. Counts above 1000 are shown in whole
     * thousands, truncated: 1999 shows "1K".
     */
    void setplaycount(){
        int newcount = currentPlayedPost.getListenCount()+1;
        currentPlayedPost.setListenCount(newcount);
        String newecounttext = String.valueOf(newcount);
        if(newcount>1000){
            int newcount2 = newcount/1000;
            binding.playCount.setText(String.valueOf(newcount2+"K"));

        }else {
            binding.playCount.setText(newecounttext);
        }


    }

    /**
     * Same rule as setplaycount: counts above 1000 show whole thousands, so 1000 shows "1000",
     * 1001 shows "1K" and 2500 shows "2K".
     */
    void setShareCount(){
        int newcount = currentPlayedPost.getShareCount()+1;
        currentPlayedPost.setShareCount(newcount);
        String newecounttext = String.valueOf(newcount);
        if(newcount>1000){
            int newcount2 = newcount/1000;
            binding.shareCount.setText(String.valueOf(newcount2+"K"));


        }else {
            binding.shareCount.setText(newecounttext);
        }
    }
    /**
     * True from onStartRecording until onStopRecording or onPrepareFileFailed;
     * stopAndSendVoiceComment acts only while it is true.
     */
    boolean recording=false;
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {

            case R.id.record_comment:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Pressing record first stops the post's clip and any comment clip, so nothing
                    // plays into the recording.
                    handlePause();
                playbackState = PLAY_INACTIVE;
                if (CommentAdapter.viewHolder != null) {
                    CommentAdapter.viewHolder.handlePause();
                    CommentAdapter.viewHolder.playbackState = 0;//PLAY_INACTIVE
                }
                    if(!recording) {
                        // The static sampler from HomeFragment is shared; it is started only when
                        // it is not already running, then linked to this card's visualizer.
                        if (!HomeFragment.mRecordingSampler.isRecording()) {
                            HomeFragment.mRecordingSampler.startRecording();
                        }
                        HomeFragment.mRecordingSampler.link(binding.visualizer3);

                        binding.recordbob.setVisibility(View.VISIBLE);
                        rec = true;
                        binding.newCommentBox.recordComment.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.record_comment_active));
                        // Starts recording through the presenter, or asks for RECORD_AUDIO first;
                        // onStartRecording later sets recording.
                        onRecordBtnClicked();
                        // Start time of the recording; lTimestamp marks the end, and
                        // onStopRecording compares the two through OolRecorder.timstampDiff.
                        OolRecorder.fTimestamp = System.currentTimeMillis();
                        setTimer();

                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    stopAndSendVoiceComment();
                }
                break;

        }
        return true;
    }

    /**
     * Set when stopping the recording throws; onStopRecording then sends nothing.
     */
    boolean commentErrorFlag=false;
    /**
     * Called on ACTION_UP and when the 15-second timer ends. It always stops the sampler, but
     * stops the presenter, cancels the timer and resets the button only while recording is true.
     */
    void stopAndSendVoiceComment(){


        if(HomeFragment.mRecordingSampler.isRecording()) {
            HomeFragment.mRecordingSampler.stopRecording();
        }
        if(recording){
            binding.recordbob.setVisibility(View.INVISIBLE);
        OolRecorder.lTimestamp=System.currentTimeMillis();

        try {

            // rec is true only when this press started a recording, so stopRecording is not called
            // twice.
            if (rec){
                homePresenter.stopRecording();
            }

            rec = false;
            commentErrorFlag=false;
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the presenter drops its file, and the flag blocks the send in
            // onStopRecording.
            homePresenter.nullifyFile();
            commentErrorFlag = true;
        }
        // Cancelling here keeps onFinish from calling this method a second time after a manual
        // stop.
        countDownTimer.cancel();
        counter=0;
        binding.newCommentBox.recordComment.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.record_comment));
    }}
    int counter=0;
    /**
     * Ticks every 150 ms over 15 seconds, about 100 ticks, each adding 1 to the seek bar. At 12000
     * ms left, sec is 3.
     */
    void setTimer(){
        countDownTimer = new CountDownTimer(15 * 1000, 150) {
            @Override
            public void onTick(long millisUntilFinished) {
                long sec = 15 - millisUntilFinished/1000;
                int i = (int) (sec * 1000 / 15);
                counter++;
                binding.seekBar.setProgress(counter);
                Log.d("Tick", " SEC: " + sec);

            }

            @Override
            public void onFinish() {
                counter=0;
                Log.d("Tick", " Done ");
                stopAndSendVoiceComment();
            }
        }.start();

    }

    /**
     * namesIDs runs parallel to names: index i holds the id of the mention string names[i].
     */
    ArrayList<Integer> namesIDs = new ArrayList<>();
    /**
     * The names currently offered in the dropdown, after already-typed mentions are removed.
     */
    ArrayList<String> toShowNames = new ArrayList<>();
    /**
     * Every mention string ever suggested, stored as the server sent it and matched word by word
     * in addMentionID, so a match requires the same leading @.
     */
    ArrayList<String> names = new ArrayList<>();
    /**
     * Mentions collected by addMentionID for the comment being sent; postComment clears it after
     * sending.
     */
    ArrayList<MyIntegerRealm> mentionedUsers = new ArrayList<>();

    /**
     * Requests suggestions while the user types a mention, and attaches the dropdown adapter and
     * tokenizer to the comment box.
     */
    void setCommentionMentionConfig() {

        binding.newCommentBox.newCommentText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().length() > 0) {
                    // Newlines become spaces so the last typed word is found. Example: "hi\n@sa"
                    // gives "@sa", which is sent as the subword.
                    String[] words = s.toString().replaceAll("\n", " ").split(" ");
                    if (words.length == 0) {
                    } else {
                        String subword = words[words.length - 1];
                        // A bare "@" asks for nothing; at least one character after it is needed.
                        if ((subword.startsWith("@")) && !subword.equals("@")) {
                            getSuggestions(subword);

                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The adapter starts from toShowNames and addAll adds its entries again; later
        // onSuggestionsSuccess clears and refills it.
        adapter = new ArrayAdapter<>(getContext(), R.layout.mycustomdropdownlayout, toShowNames.toArray(new String[toShowNames.size()]));
        adapter.addAll(toShowNames);
        adapter.notifyDataSetChanged();

        binding.newCommentBox.newCommentText.setTokenizer(new SpaceTokenizer());

        // The dropdown opens only once the current token has at least two characters.
        binding.newCommentBox.newCommentText.setThreshold(2);//2 for auto complete


        binding.newCommentBox.newCommentText.setAdapter(adapter);


    }

    /**
     * The first two entries are the ones onCreateView checks and onRequestPermissionsResult tests;
     * all three are requested.
     */
    String[] permissions={Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Releases the player and clears dialog and thread state before a post is shown, then starts
     * the 100 ms timer loop on a new Handler in place of the previous one.
     */
    void waveonCreate() {
        if (mPlayer != null)
            mPlayer.release();
        mPlayer = null;
        mIsPlaying = false;

        mAlertDialog = null;
        mProgressDialog = null;

        mLoadSoundFileThread = null;
        mRecordAudioThread = null;
        mSaveSoundFileThread = null;


        mSoundFile = null;

        mKeyDown = false;

        // The previous post's timer loop ends before this one starts.
        if (mHandler != null)
            mHandler.removeCallbacks(mTimerRunnable);
        mHandler = new Handler();

        // Reads the display metrics and resets the marker and scroll state before the timer loop
        // starts.
        waveloadGui();
        mHandler.postDelayed(mTimerRunnable, 100);

    }

    /**
     * join blocks the calling thread until the given thread ends; an interruption simply ends the
     * wait.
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

        // Clearing the flags first makes the loader's reportProgress return false and skips its
        // final UI post before the joins below wait on it.
        mLoadingKeepGoing = false;
        mRecordingKeepGoing = false;

        // All three joins run on the calling thread, so a thread still decoding delays onDestroy
        // until it ends.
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

        if (mPlayer != null) {
            // A playing or paused player is stopped before it is released.
            if (mPlayer.isPlaying() || mPlayer.isPaused()) {
                mPlayer.stop();
            }
            mPlayer.release();
            mPlayer = null;
        }


    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // After a configuration change the metrics and marker insets are recomputed for the new
        // display.
        binding.waveform.getZoomLevel();
        super.onConfigurationChanged(newConfig);
        waveloadGui();
    }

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

    /**
     * Marker insets are fixed dp values scaled by density; at density 2.0 the left inset is 92 px
     * and the top offset 20 px.
     */
    private void waveloadGui() {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mDensity = metrics.density;

        mMarkerLeftInset = (int) (46 * mDensity);
        mMarkerRightInset = (int) (48 * mDensity);
        mMarkerTopOffset = (int) (10 * mDensity);
        mMarkerBottomOffset = (int) (10 * mDensity);


        mMaxPos = 0;
        // -1 never matches a real position, so the timer sees the next positions as changed.
        mLastDisplayedStartPos = -1;
        mLastDisplayedEndPos = -1;

        // When a clip is already decoded but the view has none, such as after a configuration
        // change, it is attached again and mMaxPos is restored.
        if (mSoundFile != null && !binding.waveform.hasSoundFile()) {
            binding.waveform.setSoundFile(mSoundFile);
            binding.waveform.recomputeHeights(mDensity);
            mMaxPos = binding.waveform.maxPos();
        }

        mStartVisible = true;
        mEndVisible = true;

        updateDisplay();
    }

    private String mFilename;
    private long mLoadingLastUpdateTime;
    private boolean mLoadingKeepGoing;
    private Thread mLoadSoundFileThread;
    private Thread mRecordAudioThread;
    private boolean mRecordingKeepGoing;
    private Thread mSaveSoundFileThread;
    private boolean mWasGetContentIntent;

    /**
     * Reads the clip's metadata, then decodes it on a new thread into mSoundFile and a
     * SamplePlayer. On success it posts back to mHandler to open the waveform, start playback and
     * hide the spinner. It runs from both the download thread and the main thread.
     */
    public void waveloadFromFile(File f) {
        mFile = f;

        SongMetadataReader metadataReader = new SongMetadataReader(getActivity(), mFile.getAbsolutePath());
        mTitle = metadataReader.mTitle;
        mArtist = metadataReader.mArtist;

        String titleLabel = mTitle;
        if (mArtist != null && mArtist.length() > 0) {
            titleLabel += " - " + mArtist;
        }

        mLoadingLastUpdateTime = getCurrentTime();
        mLoadingKeepGoing = true;

        mFinishActivity = false;
        final SoundFile.ProgressListener listener =
                new SoundFile.ProgressListener() {
                    // Decoding continues only while mLoadingKeepGoing is true; waveonDestroy
                    // clears it. The 100 ms check updates only the timestamp.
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

                    // When the file cannot be decoded, the thread ends without building a player,
                    // so playback does not start.
                    if (mSoundFile == null) {
                        String name = mFile.getName().toLowerCase();
                        String[] components = name.split("\\.");
                        if (components.length >= 2) {
                            String err = "bad_extension_error " + components[components.length - 1];
                        }

                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                            }
                        };
                        mHandler.post(runnable);
                        return;
                    }

                    // The changer and noise ids come from the voice path, as in onClick, and pick
                    // the player's frequency from ChangerAdapter.changersFreq.
                    lastChangerId=Utility.getChanger(currentPlayedPost.getVoiceUrl());
                    getLastNoiseId=Utility.getNoise(currentPlayedPost.getVoiceUrl());
                    // The previous player is released before the new one replaces it.
                    if (mPlayer != null)
                        mPlayer.release();
                    mPlayer = new SamplePlayer(mSoundFile, ChangerAdapter.changersFreq.get(lastChangerId), mFile.length(), true);
                    NoiseAdapter.changeNoise(getContext(),getLastNoiseId);

                } catch (final Exception e) {
                    e.printStackTrace();
                    // A decode failure is kept only as text; the spinner stays, because the posted
                    // block below is skipped.
                    mInfoContent = e.toString();
                    return;
                }
                if (mLoadingKeepGoing) {
                    // View updates and playback start must run on mHandler's thread, not on this
                    // decode thread.
                    Runnable runnable = new Runnable() {
                        public void run() {
                            finishOpeningSoundFile();
                            onPlay(mStartPos);
                            hideLoading();
                        }
                    };
                    mHandler.post(runnable);
                } else if (mFinishActivity) {
                    getActivity().finish();
                }
            }
        };
        mLoadSoundFileThread.start();
    }

    /**
     * Attaches the decoded clip to the waveform, resets scroll and fling state, and places the
     * markers at 0 s and 15 s. For a clip shorter than 15 seconds mEndPos can pass mMaxPos and is
     * clamped to it.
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
        if (mEndPos > mMaxPos)
            mEndPos = mMaxPos;

        updateDisplay();
    }

    private void resetPositions() {
        mStartPos = binding.waveform.secondsToPixels(0.0);
        mEndPos = binding.waveform.secondsToPixels(15.0);
    }

    /**
     * Milliseconds from the monotonic nanoTime clock: 2,500,000,000 ns gives 2500 ms.
     */
    private long getCurrentTime() {
        return System.nanoTime() / 1000000;
    }

    /**
     * Synchronized with onPlay and handlePause. While playing it moves the cursor and aims the
     * scroll so the cursor sits mid-view. It then steps the offset by the fling speed or eases it
     * toward the goal, and redraws.
     */
    private synchronized void updateDisplay() {
        if (mIsPlaying) {
            int now = mPlayer.getCurrentPosition();


            int frames = binding.waveform.millisecsToPixels(now);
            binding.waveform.setPlayback(frames);
            // Centering: a cursor at 700 px in a 400 px wide view gives a goal of 700 - 200 = 500.
            setOffsetGoalNoUpdate(frames - mWidth / 2);
            // Reaching the end of the window set by onPlay pauses playback.
            if (now >= mPlayEndMsec) {

                handlePause();
                Log.d("updateDisplay: ","now is greater");
            }
        }

        if (!mTouchDragging) {
            int offsetDelta;

            if (mFlingVelocity != 0) {
                // A fling moves one thirtieth of its speed per frame and loses 80 per frame: 300
                // moves 10 and drops to 220, then 7 and 140, then 4 and 60, then 2 and stops.
                offsetDelta = mFlingVelocity / 30;
                if (mFlingVelocity > 80) {
                    mFlingVelocity -= 80;
                } else if (mFlingVelocity < -80) {
                    mFlingVelocity += 80;
                } else {
                    mFlingVelocity = 0;
                }

                mOffset += offsetDelta;

                // A fling stops at either end: the offset may not pass mMaxPos minus half the
                // width, or go below 0.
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
                // Easing moves a tenth of the remaining gap, or a single pixel when 10 or less is
                // left. From 0 toward 500 the steps are 50, then 45, and so on; integer division
                // makes -25 a step of -2.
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
     * Ignored while the user drags. The upper clamp runs first, so when mMaxPos is under half the
     * width the goal goes negative and the lower clamp then sets it to 0.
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
     * Reposts itself every 100 ms on mHandler and keeps the last displayed marker positions in
     * step; waveonCreate and onDestroy remove it.
     */
    private Runnable mTimerRunnable = new Runnable() {
        public void run() {
            if (mStartPos != mLastDisplayedStartPos) {
                mLastDisplayedStartPos = mStartPos;
            }

            if (mEndPos != mLastDisplayedEndPos) {
                mLastDisplayedEndPos = mEndPos;
            }


            mHandler.postDelayed(mTimerRunnable, 100);
        }
    };
    /**
     * Returns an empty string until the waveform has a clip to convert pixels against.
     */
    private String formatTime(int pixels) {
        if (binding.waveform != null && binding.waveform.isInitialized()) {
            return formatDecimal(binding.waveform.pixelsToSeconds(pixels));
        } else {
            return "";
        }
    }
    /**
     * Formats seconds with two decimals, rounding half up. 7.04 gives "7.04", and 1.999 gives a
     * fraction of 100, which carries into the whole part and yields "2.00".
     */
    private String formatDecimal(double x) {
        int xWhole = (int) x;
        int xFrac = (int) (100 * (x - xWhole) + 0.5);

        if (xFrac >= 100) {
            xWhole++; //Round up
            xFrac -= 100; //Now we need the remainder after the round up
            if (xFrac < 10) {
                xFrac *= 10; //we need a fraction that is 2 digits long
            }
        }

        if (xFrac < 10)
            return xWhole + ".0" + xFrac;
        else
            return xWhole + "." + xFrac;
    }

    /**
     * Pauses only a playing player, but always hides the cursor (-1), stops the noise and hides
     * the waveform. The play icon is restored only when a post is loaded.
     */
    public synchronized void handlePause() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
        binding.waveform.setPlayback(-1);
        mIsPlaying = false;

        if(currentPlayedPost!=null)
        {
            binding.playButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.play_home));

        }
        NoiseAdapter.stopNoise();
        binding.waveform.setVisibility(View.INVISIBLE);
    }

    /**
     * Acts as a toggle: when already playing it pauses instead. Without a player it does nothing.
     */
    private synchronized void onPlay(int startPosition) {
        if (mIsPlaying) {
            handlePause();
            Log.d("onPlay: ","playing");
            return;
        }

        if (mPlayer == null) {

        } else {
            try {
                mPlayStartMsec = binding.waveform.pixelsToMillisecs(startPosition);

                // Picks the end of the window: before the start marker, play to it; after the end
                // marker, play to the clip's end; otherwise play to the end marker. The loader
                // passes mStartPos, so playback runs from 0 to the end marker, at most 15 seconds.
                if (startPosition < mStartPos) {
                    mPlayEndMsec = binding.waveform.pixelsToMillisecs(mStartPos);
                } else if (startPosition > mEndPos) {
                    mPlayEndMsec = binding.waveform.pixelsToMillisecs(mMaxPos);
                } else {
                    mPlayEndMsec = binding.waveform.pixelsToMillisecs(mEndPos);
                }


                // The player's completion pauses the same way the end of the window does in
                // updateDisplay.
                mPlayer.setOnCompletionListener(new SamplePlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion() {
                        handlePause();

                        Log.d("onCompletion: ","done");
                    }
                });
                mIsPlaying = true;

                mPlayer.seekTo(mPlayStartMsec);
                mPlayer.start();
                // The background noise chosen for the post starts together with the voice, and
                // handlePause stops it.
                NoiseAdapter.playNoise(getLastNoiseId);
                updateDisplay();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the exception's stack trace as a string, written through a PrintWriter into a
     * StringWriter.
     */
    private String getStackTrace(Exception e) {
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    @Override
    public void onCountDownTick(long millisUntilFinished) {

    }

    @Override
    public void onStartRecording() {
    recording=true;
    }

    @Override
    public void onStopRecording(File f) {

        recording=false;
        currentpostid=currentPlayedPost.getPostId();
            if (OolRecorder.timstampDiff() >= 1 && !commentErrorFlag) {

            homePresenter.sendComment(currentpostid, "", mentionedUsers);
            Comment tmp = new Comment("");
                tmp.setVoiceCommentFlag(true);
                tmp.setVoiceUrl(f.getName());
            tmp.setUserDto(new UserDto(currentuser.getUserId(), currentuser.getFName(), currentuser.getLName(),
                    currentuser.getPictureUrl(), true, currentuser.getUsername()));
            if (currentPlayedPost.getComments() != null)
                currentPlayedPost.getComments().add(tmp);

            else {
                currentPlayedPost.addComment(tmp);
            }
            binding.newCommentBox.newCommentText.setText("");

                if (currentPlayedPost.getCommentCount() > 2)
                binding.moreCommentsButton.setVisibility(View.VISIBLE);

        }
        
    }

    @Override
    public void onStartPlayback() {

    }

    @Override
    public void onStopPlayback() {

    }

    @Override
    public void onPrepareFileFailed() {
     recording=false;
     binding.recordbob.setVisibility(View.INVISIBLE);

    }

    @Override
    public void onPlaybackFailed() {

    }

    @Override
    public void onPlaybackCompleted() {

    }

    @Override
    public void onSuggestionsFailed() {

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onSuggestionsSuccess(List<String> names, List<Integer> namesIDs) {
        avoidDuplication( names,  namesIDs);
        if (names.size() == 0) {
        } else {
            if (checkIfComplete()) {
                if (adapter.getCount() != 0) {
                    adapter.clear();
                    toShowNames.clear();
                    adapter.notifyDataSetChanged();
                }
                // The dropdown shows only suggestions not already typed in the comment.
                removeAlreadyAddedMentions(names);
                adapter.addAll(toShowNames);
                Log.d("", "onSuggestionsSuccess: " + names.toString());

                adapter.notifyDataSetChanged();
            }
        }
    }
    boolean checkIfComplete(){
        String[] words=binding.newCommentBox.newCommentText.getText().toString().split(" ");
        if(words.length>0&&words[words.length-1].equals("@")){
            return false;
        }else
            return true;

    }
    void removeAlreadyAddedMentions(List<String> snames) {
        String[] words = binding.newCommentBox.newCommentText.getText().toString().split(" ");
        ArrayList<String> wordList = new ArrayList<>(Arrays.asList(words));
        toShowNames.clear();
        for (int i = 0; i < snames.size(); i++) {
            if (!wordList.contains(snames.get(i))) {
                toShowNames.add(snames.get(i));
            }
        }

    }



    void avoidDuplication(List<String> suggestedNames, List<Integer> suggestedIDs) {
        addDiffrence(suggestedNames, suggestedIDs);
    }

    void addDiffrence(List<String> suggestedNames, List<Integer> suggestedIDs) {
        for (int i = 0; i < suggestedNames.size(); i++) {
            if (!names.contains(suggestedNames.get(i))) {
                names.add(suggestedNames.get(i));
                namesIDs.add(suggestedIDs.get(i));
            }
        }

    }

    public void onRecordBtnClicked() {
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // Request code 10 is the one onRequestPermissionsResult matches to start recording
            // once granted; this request goes through the activity.
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.RECORD_AUDIO}, 10);
        } else {
            homePresenter.startRecording();
        }


    }


}
