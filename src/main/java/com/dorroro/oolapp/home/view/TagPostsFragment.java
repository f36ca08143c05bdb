/*
 * Shows the posts for the tag in TagPostsActivity.selectedTag as a paged, swipe-to-refresh list.
 * Each post action from PostAdapter (like, favourite, listen, share, text or voice comment,
 * mention lookup) goes to a HomePresenter, whose results return through the callback methods,
 * which mostly just redraw the adapter. The presenter exists only once the startup permissions are
 * granted; it is built in onCreateView or in onRequestPermissionsResult, onResume attaches it and
 * reloads page 1, and onPause detaches it. Pages land in onNewPostsAvailable, which appends them
 * or, after a pull to refresh, replaces the list. Mention suggestions share PostAdapter's parallel
 * names and namesIDs lists and its static viewHolder comment box.
 */
package com.dorroro.oolapp.home.view;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.dorroro.oolapp.R;
import com.dorroro.oolapp.base.view.RecordPresenterCallbacks;
import com.dorroro.oolapp.data.models.Comment;
import com.dorroro.oolapp.data.models.Post;
import com.dorroro.oolapp.data.repository.PostRepository;
import com.dorroro.oolapp.home.model.HomeModel;
import com.dorroro.oolapp.home.model.TheHomeModel;
import com.dorroro.oolapp.home.presenter.HomePresenter;
import com.dorroro.oolapp.home.presenter.HomePresenterCallbacks;
import com.dorroro.oolapp.home.presenter.TheHomePresenter;
import com.dorroro.oolapp.user_profile.model.UserModel;
import com.dorroro.oolapp.user_profile.view.SinglePostActivity;
import com.dorroro.oolapp.util.AmazonS3FileUtil;
import com.dorroro.oolapp.util.EndlessRecyclerViewScrollListener;
import com.dorroro.oolapp.util.MyIntegerRealm;
import com.dorroro.oolapp.util.Utility;
import com.dorroro.oolapp.utilclasses.OolRecorder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One instance plays three roles for the presenter: its view, its player-completion listener and
 * its recording callback target, all registered in initMvp.
 */
public class TagPostsFragment extends Fragment implements TheHomeView, HomePresenterCallbacks,MediaPlayer.OnCompletionListener, SwipeRefreshLayout.OnRefreshListener, RecordPresenterCallbacks{


    RecyclerView postsRecyclerView;
    LinearLayoutManager linearLayoutManager;
    PostAdapter postAdapter;
    ProgressBar progressBar;
    EndlessRecyclerViewScrollListener endlessRecyclerViewScrollListener;
    TheHomeModel homeModel;
    TheHomePresenter homePresenter;
    RelativeLayout connectionErrorImg, nopostsImg;
    /**
     * Set by onRefresh just before asking for page 1, so that result replaces the list instead of
     * being appended. It is cleared when a result is applied.
     */
    boolean isRefresh;
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * This post and the button below are the ones last passed to playOol. resetPostPlayButton
     * restores the button's play image and clears both, and it acts only when both are set.
     */
    Post currentPlayedPost;
    ImageView currentPressedPlayBtn;
    TextView titletxt;
    ImageButton backButton;
    /**
     * stopRecordComment stores its postId here, and onStopRecording then overwrites it with
     * CommentAdapter.currentVoiceCommentID before sending.
     */
    int currentpostid;
    CallbackManager callbackManager;

    public final String CommentDialogFragment = "CommentDialogFragment";
    /**
     * Set when stopRecording throws, which makes onStopRecording send nothing for that recording.
     * Each stop that does not throw resets it.
     */
    boolean commentErrorFlag = false;

    /**
     * All three permissions are requested, but only entries 0 and 1 (record audio and write
     * storage) are checked, here and in onRequestPermissionsResult.
     */
    String[] permissions = new String[]{
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * Request code for the startup permission set. The single record-audio request from
     * onRecordBtnClicked uses 10, and onRequestPermissionsResult tells the two apart by these
     * codes.
     */
    final int RECORD_PERM_REQUEST = 55;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returning the layout file after inflating
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        postsRecyclerView = view.findViewById(R.id.posts_recycler_view);
        progressBar = view.findViewById(R.id.home_progress_bar);
        connectionErrorImg = view.findViewById(R.id.connectionErrorImg);
        nopostsImg = view.findViewById(R.id.nopostsImg);
        swipeRefreshLayout = view.findViewById(R.id.swipe_to_refresh);
        titletxt = view.findViewById(R.id.titletxt);
        backButton = view.findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back closes the whole host activity rather than popping this fragment.
                getActivity().finish();
            }
        });

        // Without both grants the presenter stays null until onRequestPermissionsResult builds it,
        // so onResume's null check skips loading until then.
        if (ActivityCompat.checkSelfPermission(getActivity(), permissions[0]) ==
                PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getActivity(), permissions[1]) ==
                PackageManager.PERMISSION_GRANTED) {
            initMvp();
        } else {
            requestPermissions(permissions, RECORD_PERM_REQUEST);
        }

        // The adapter starts empty; onNewPostsAvailable adds each page as it arrives.
        List<Post> posts = new ArrayList<>();
        postAdapter = new PostAdapter(getActivity());
        postAdapter.setTheHomeView(this);
        postAdapter.setPosts(posts, false);
        callbackManager = CallbackManager.Factory.create();
        postAdapter.setCallbackManager(callbackManager);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        postsRecyclerView.setAdapter(postAdapter);
        postsRecyclerView.setLayoutManager(linearLayoutManager);

        // Page 1 is fetched by onResume and onRefresh, so this listener asks for page currentPage
        // + 1 of the current tag.
        endlessRecyclerViewScrollListener = new EndlessRecyclerViewScrollListener(linearLayoutManager, 3) {
            @Override
            public void onLoadMore(int currentPage) {
                homePresenter.getTagPosts(TagPostsActivity.selectedTag, currentPage + 1);
            }
        };
        postsRecyclerView.addOnScrollListener(endlessRecyclerViewScrollListener);
        swipeRefreshLayout.setOnRefreshListener(this);
        return view;
    }

    /**
     * Builds the model and presenter and registers this fragment for all three callback roles. The
     * presenter starts detached, and onResume attaches it.
     */
    private void initMvp() {
        AmazonS3FileUtil amazonS3FileUtil = AmazonS3FileUtil.getInstance(getActivity().getApplicationContext());
        homeModel = new HomeModel(amazonS3FileUtil);

        UserModel userModel = new UserModel();
        homePresenter = new HomePresenter(homeModel, userModel);
        homePresenter.setPresenterCallbacks(this);
        homePresenter.setPlayerCompleteCallback(this);
        homePresenter.setRecordPresenterCallbacks(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults follows the order of the requested array, so index 0 is record audio and
        // index 1 is write storage.
        if (requestCode == RECORD_PERM_REQUEST) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                initMvp();
            } else {
                // Denying either startup permission closes the screen, since the presenter would
                // never be created.
                getActivity().finish();
            }
        } else if (requestCode == 10) {

            // Code 10 requests only record audio, so index 0 is its result, and a grant starts the
            // recording straight away.
            if (grantResults[0]
                    == PackageManager.PERMISSION_GRANTED) {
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
            // On every resume the list is cleared and page 1 is reloaded for the tag, and the
            // title is set to the tag.
            postAdapter.clearPosts();
            homePresenter.getTagPosts(TagPostsActivity.selectedTag,1);
            titletxt.setText(TagPostsActivity.selectedTag);

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(homePresenter!=null)
        {
            homePresenter.detachView();
        }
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
        Toast.makeText(getActivity(), R.string.internet_error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onNewPostsAvailable(List<Post> posts) {
        // stored like the feed's posts, so the success handlers find them in Realm
        posts = PostRepository.getInstance().refreshPostsCache(posts);
        // An empty page on an empty list means the tag has no posts, so only the placeholder is
        // shown. Otherwise an empty page stops further paging, and the page is passed with false
        // after a refresh (onRefresh also uses false to empty the list) and with true for later
        // pages.
        if (posts.size() == 0 && postAdapter.getPosts().size() == 0) {
            nopostsImg.setVisibility(View.VISIBLE);
        } else {
            nopostsImg.setVisibility(View.GONE);
            Log.d("jdoe", "" + posts.size());
            if (posts.size() == 0) {
                endlessRecyclerViewScrollListener.setNoMoreData(true);
            }
            if (isRefresh)
                postAdapter.setPosts(posts, false);
            else
                postAdapter.setPosts(posts, true);
            swipeRefreshLayout.setRefreshing(false);
            // Lets the scroll listener request the next page again.
            endlessRecyclerViewScrollListener.setLoading(false);
            isRefresh = false;
        }

    }

    @Override
    public void onNewSinglePostAvailable(Post post) {

    }

    @Override
    public void onNewSinglePostFailed(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void playOol(Post post, ImageView playBtn) {
        resetPostPlayButton();
        currentPlayedPost = post;
        currentPressedPlayBtn = playBtn;


    }

    @Override
    public void pauseOol() {
    }

    @Override
    public void postComment(int postId, String comment) {
        // The text sent is the ID-tagged form built by addMentionID, together with the users it
        // matched.
        String mentionwithcomment=addMentionID(comment);
        homePresenter.sendComment(postId, mentionwithcomment,mentionedUsers);
        mentionedUsers = new ArrayList<>();
    }

    /**
     * Filled by addMentionID for the comment being sent; postComment starts a new list once that
     * comment is sent, so a later comment carries only its own mentions.
     */
    ArrayList<MyIntegerRealm> mentionedUsers = new ArrayList<>();

    String addMentionID(String comment) {
        if (!comment.contains(" "))
            comment = comment + " ";
        // Each word is re-added with a leading space, so runs of spaces survive as empty words,
        // and the final trim removes the space added before the first word.
        String[] words = comment.split(" ");
        String out = "";
        for (int i = 0; i < words.length; i++) {
            if (words[i].startsWith("@")) {
                out += " " + words[i];
                for (int j = 0; j < postAdapter.names.size(); j++) {
                    if (postAdapter.names.get(j).equals(words[i])) {
                        out += " :" + postAdapter.namesIDs.get(j);
                        mentionedUsers.add(new MyIntegerRealm(postAdapter.namesIDs.get(j), postAdapter.names.get(j)));
                    }

                }
            } else {
                out += " " + words[i];
            }
        }


        return out.trim();

    }

    @Override
    public void onCommentSaveSuccess(int posId, Comment comment) {
        // Redraws both the adapter's comment list and the post list; the comment itself is not
        // inserted here.
        postAdapter.commentAdapter.notifyDataSetChanged();
        postAdapter.notifyDataSetChanged();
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

    /**
     * Here and in the callbacks below, success and failure are handled alike: the whole list is
     * redrawn and nothing else changes.
     */
    @Override
    public void onLikeSuccess(int postId) {
        postAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLikeFailure(int postId) {
        postAdapter.notifyDataSetChanged();
    }

    @Override
    public void onUnLikeSuccess(int postId) {
        postAdapter.notifyDataSetChanged();
    }

    @Override
    public void onUnLikeFailure(int postId) {
        postAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFavoriteSuccess(int postId) {
        postAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFavoriteFailure(int postId) {
        postAdapter.notifyDataSetChanged();
    }

    @Override
    public void onUnFavoriteSuccess(int postId) {
        postAdapter.notifyDataSetChanged();
    }

    @Override
    public void onUnFavoriteFailure(int postId) {
        postAdapter.notifyDataSetChanged();

    }

    @Override
    public void showCommentsDialog(int postId) {
        // The dialog finds its post through the "postId" argument, and CommentDialogFragment is
        // the tag it is shown under in the activity's fragment manager.
        CommentDialog commentDialog = CommentDialog.getInstance();
        Bundle bundle = new Bundle();
        bundle.putInt("postId", postId);
        commentDialog.setArguments(bundle);
        commentDialog.show(getActivity().getSupportFragmentManager(), CommentDialogFragment);
    }

    @Override
    public void startRecordComment(int postId) {
        // postId is unused here. Recording starts after a permission check, and the target post is
        // read from CommentAdapter when recording stops.
        onRecordBtnClicked();
    }

    @Override
    public void stopRecordComment(int postId) {
        currentpostid = postId;
        try {

            // If stopping throws, the presenter's file is dropped and commentErrorFlag blocks the
            // send in onStopRecording.
            homePresenter.stopRecording();
            commentErrorFlag = false;

        } catch (Exception e) {
            e.printStackTrace();
            homePresenter.nullifyFile();
            commentErrorFlag = true;

        }
    }


    /**
     * With a connection, this empties the list, resets paging and reloads page 1 with isRefresh
     * set. Offline, it keeps the list, resets paging and shows a toast. In both cases the spinner
     * is stopped at once, without waiting for the result.
     */
    public void onRefresh() {
        nopostsImg.setVisibility(View.GONE);
        if (Utility.isInternetConnected(getContext())) {
            postAdapter.setPosts(new ArrayList<Post>(), false);
            endlessRecyclerViewScrollListener.reset();
            isRefresh = true;
            nopostsImg.setVisibility(View.GONE);
            homePresenter.getTagPosts(TagPostsActivity.selectedTag,1);
        } else {
            endlessRecyclerViewScrollListener.reset();
            isRefresh = false;
            Toast.makeText(getContext(), "No internet connection!", Toast.LENGTH_SHORT).show();
        }
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Fired when the current post's audio finishes, and puts its play icon back.
        resetPostPlayButton();
    }

    private void resetPostPlayButton() {
        if (currentPressedPlayBtn != null && currentPlayedPost != null) {
            currentPressedPlayBtn.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.play_home));
            currentPressedPlayBtn = null;
            currentPlayedPost = null;
        }
    }

    /**
     * Passes the post through the static SinglePostActivity.postId instead of the intent. Setting
     * it after startActivity still comes before the new activity is created, which happens after
     * this call returns.
     */
    public void getSinglePost(int postId) {
        nopostsImg.setVisibility(View.GONE);
        Intent myintent = new Intent(getActivity(), SinglePostActivity.class);
        startActivity(myintent);
        SinglePostActivity.postId = postId;

    }

    @Override
    public void onListenSuccess(int postId) {

    }

    @Override
    public void onListenFailure(int postId) {

    }

    @Override
    public void postFbShare(int postId) {
        homePresenter.sendFbSahre(postId);
    }

    @Override
    public void getSuggestions(String name) {
        homePresenter.getSuggestions(name);

    }

    ////////////Record stuff..


    @Override
    public void onCountDownTick(long millisUntilFinished) {
        // ignore
    }

    @Override
    public void onStartRecording() {

    }

    @Override
    public void onStopRecording(File file) {
        // The voice comment goes to the post in CommentAdapter.currentVoiceCommentID, with empty
        // text and mentionedUsers as it stands; that list is not cleared here. It is sent only
        // when timstampDiff() is at least 1 and stopping did not fail, and the local file path is
        // then added to the list at once.
        currentpostid = CommentAdapter.currentVoiceCommentID;
        if (OolRecorder.timstampDiff() >= 1 && !commentErrorFlag) {
            homePresenter.sendComment(currentpostid, "", mentionedUsers);
            postAdapter.addcommentManually(file.getAbsolutePath());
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
    public void onSuggestionsSuccess(List<String> names, List<Integer> namesIDs) {
        // Merges the returned names into the adapter's lists. Then, unless the last typed word is
        // a bare "@", it refills the dropdown with the returned names not already typed and wakes
        // any thread waiting on the comment text view's monitor.
        avoidDuplication(names, namesIDs);
        if (postAdapter.names.size() != 0 && checkIfComplete()) {
            // Clearing the dropdown and toShowNames first stops names from an earlier query from
            // lingering.
            if (PostAdapter.viewHolder.adapter.getCount() != 0) {
                PostAdapter.viewHolder.adapter.clear();
                postAdapter.toShowNames.clear();
                PostAdapter.viewHolder.adapter.notifyDataSetChanged();
            }
            removeAlreadyAddedMentions(names);
            PostAdapter.viewHolder.adapter.addAll(postAdapter.toShowNames);
            Log.d("", "onSuggestionsSuccess: " + postAdapter.names.toString());
            PostAdapter.viewHolder.adapter.notifyDataSetChanged();
            synchronized (PostAdapter.viewHolder.binding.newCommentBox.newCommentText) {
                PostAdapter.viewHolder.binding.newCommentBox.newCommentText.notifyAll();
            }
        }
    }

    boolean checkIfComplete() {
        String userText = PostAdapter.viewHolder.binding.newCommentBox.newCommentText.getText().toString();
        String[] slpitedwords = userText.split(" ");
        //check empty
        if (slpitedwords.length > 0) {
            if (slpitedwords[slpitedwords.length - 1].equals("@"))
                return false;
            else
                return true;
        } else {
            return true;
        }
    }


    void removeAlreadyAddedMentions(List<String> names) {
        String userText = PostAdapter.viewHolder.binding.newCommentBox.newCommentText.getText().toString();
        String[] slpitedwords = userText.split(" ");
        ArrayList<String> wordList = new ArrayList<String>(Arrays.asList(slpitedwords));
        postAdapter.toShowNames.clear();
        for (int i = 0; i < names.size(); i++) {
            if (!wordList.contains(names.get(i))) {
                postAdapter.toShowNames.add(names.get(i));
            }
        }
    }

    void avoidDuplication(List<String> names, List<Integer> namesIDs) {
        addDiffrence(names, namesIDs);

    }

    /**
     * names and namesIDs are parallel lists, so both are appended together to keep indexes
     * aligned. A name already present keeps its first ID, and namesIDs must be at least as long
     * as names.
     */
    void addDiffrence(List<String> names, List<Integer> namesIDs) {
        for (int i = 0; i < names.size(); i++) {

            // Each added name counts in later checks, so duplicates inside one incoming list are
            // collapsed too.
            if (!postAdapter.names.contains(names.get(i))) {
                postAdapter.names.add(names.get(i));
                postAdapter.namesIDs.add(namesIDs.get(i));
            }
        }
    }

    /**
     * Asks for record audio only, under code 10. onRequestPermissionsResult then starts recording
     * if granted and shows a toast if not.
     */
    public void onRecordBtnClicked() {
        if (ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{android.Manifest.permission.RECORD_AUDIO}, 10);
        } else {
            homePresenter.startRecording();
        }
    }
}
