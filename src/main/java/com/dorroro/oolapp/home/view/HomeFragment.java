/*
 * Shows the home feed as a paged, pull-to-refresh list and passes each card action (play, like,
 * favourite, comment, share, listen, mention lookup) to a presenter, whose callbacks update the
 * list and its empty and loading states. The presenter and its model are built only once record
 * and write permissions are granted. It is attached on each resume, detached on each pause, and
 * asked to load posts on the first resume after the view is made. Recorded voice comments go
 * through the presenter's record callbacks, and typed comments have their @mentions tagged with
 * user IDs from the name lists the adapter holds.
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
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.dorroro.oolapp.R;
import com.dorroro.oolapp.base.view.RecordPresenterCallbacks;
import com.dorroro.oolapp.data.models.Comment;
import com.dorroro.oolapp.data.models.Post;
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
import com.dorroro.oolapp.util.voicerecordingvisualizer.RecordingSampler;
import com.dorroro.oolapp.utilclasses.OolRecorder;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HomeFragment extends Fragment implements TheHomeView, HomePresenterCallbacks, MediaPlayer.OnCompletionListener,
        SwipeRefreshLayout.OnRefreshListener, RecordPresenterCallbacks, RecordingSampler.CalculateVolumeListener {
    /**
     * All three are requested together at create time, but only the first two are checked before
     * the presenter is built, and the result handler reads only the first two grant results.
     */
    String[] permissions = {Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,};
    /**
     * Request code for the startup permission request. The single-permission request made before
     * recording a comment uses 10, and onRequestPermissionsResult tells the two apart by this
     * value.
     */
    final int RECORD_PERM_REQUEST = 55;
    ProgressBar progressBar;
    RecyclerView postsRecyclerView;
    LinearLayoutManager linearLayoutManager;
    EndlessRecyclerViewScrollListener endlessRecyclerViewScrollListener;
    //Mvp
    TheHomePresenter homePresenter;
    TheHomeModel homeModel;
    PostAdapter postAdapter;
    //Post Click Listener
    ImageView currentPressedPlayBtn;
    Post currentPlayedPost;
    RelativeLayout connectionErrorImg;
    RelativeLayout nopostsImg;
    SwipeRefreshLayout swipeRefreshLayout;
    ImageButton backButton;
    /**
     * Static, so all instances of this class share one sampler. Each onCreateView replaces it with
     * a new one that has a sampling interval of 120 and this fragment as its volume listener.
     */
    public static RecordingSampler mRecordingSampler;
    CallbackManager callbackManager;
    /**
     * Post that the voice comment being recorded belongs to; set when recording stops and read by
     * onStopRecording.
     */
    int currentpostid;
    /**
     * Set when stopping the recorder throws, so that onStopRecording sends no comment for that
     * recording.
     */
    boolean commentErrorFlag = false;
    public final String CommentDialogFragment = "CommentDialogFragment";

    public HomeFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        postsRecyclerView = view.findViewById(R.id.posts_recycler_view);
        progressBar = view.findViewById(R.id.home_progress_bar);
        connectionErrorImg = view.findViewById(R.id.connectionErrorImg);
        nopostsImg = view.findViewById(R.id.nopostsImg);
        swipeRefreshLayout = view.findViewById(R.id.swipe_to_refresh);

        backButton = view.findViewById(R.id.backButton);
        backButton.setVisibility(View.GONE);

        // Without these permissions the presenter stays null until onRequestPermissionsResult
        // builds it, and onResume skips attaching and loading in the meantime.
        if (ActivityCompat.checkSelfPermission(getActivity(), permissions[0]) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getActivity(), permissions[1]) == PackageManager.PERMISSION_GRANTED) {
            initMvp();
        } else {
            requestPermissions(permissions, RECORD_PERM_REQUEST);
        }

        mRecordingSampler = new RecordingSampler();
        mRecordingSampler.setVolumeListener(HomeFragment.this);
        mRecordingSampler.setSamplingInterval(120);

        List<Post> posts = new ArrayList<>();
        postAdapter = new PostAdapter(getActivity());
        postAdapter.setTheHomeView(this);
        postAdapter.setPosts(posts, false);
        // A new view has a new, empty list and presenter, so its first resume loads the posts.
        isFirstLoad = true;
        callbackManager = CallbackManager.Factory.create();
        postAdapter.setCallbackManager(callbackManager);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        postsRecyclerView.setAdapter(postAdapter);
        postsRecyclerView.setLayoutManager(linearLayoutManager);
        // Threshold of 3 items; onLoadMore asks the presenter for the page after the listener's
        // current page, for example page 2 when currentPage is 1.
        endlessRecyclerViewScrollListener = new EndlessRecyclerViewScrollListener(linearLayoutManager, 3) {
            @Override
            public void onLoadMore(int currentPage) {
                // Triggered only when new data needs to be appended to the list
                homePresenter.getPosts(currentPage + 1);

            }
        };

        // Adds the scroll listener to RecyclerView
        postsRecyclerView.addOnScrollListener(endlessRecyclerViewScrollListener);
        swipeRefreshLayout.setOnRefreshListener(this);
        HorizontalDividerItemDecoration horizontalDividerItemDecoration = new HorizontalDividerItemDecoration.Builder(getContext())
                .drawable(ContextCompat.getDrawable(getContext(), R.drawable.shadowsmall2))
                .build();
        postsRecyclerView.addItemDecoration(horizontalDividerItemDecoration);
        return view;
    }

    /**
     * Registers this fragment for posts, player completion and recording callbacks. The S3 helper
     * is created only when the device is online; when offline, or if creating it throws, the model
     * gets null instead.
     */
    private void initMvp() {
        AmazonS3FileUtil amazonS3FileUtil;
        try {
            if (Utility.isInternetConnected(getContext()))
                amazonS3FileUtil = AmazonS3FileUtil.getInstance(getActivity().getApplicationContext());
            else amazonS3FileUtil = null;
        } catch (Exception e) {
            amazonS3FileUtil = null;
            e.printStackTrace();
        }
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
        if (requestCode == RECORD_PERM_REQUEST) {
            // A denial of either of the first two permissions closes the host activity instead of
            // leaving a feed with no presenter.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                initMvp();
            } else {
                getActivity().finish();
            }
        } else if (requestCode == 10) {
            // Code 10 comes from onRecordBtnClicked: a grant starts the recording the user asked
            // for, while a denial only shows a toast.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                homePresenter.startRecording();
            } else {
                Toast.makeText(getContext(), "Record permission denied", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * start() loads posts only on the first resume after the view is made. Later resumes just
     * reattach the view, so the list already shown is kept.
     */
    public boolean isFirstLoad = true;

    @Override
    public void onResume() {
        super.onResume();
        // Null while the startup permissions are still pending, in which case nothing is attached
        // or loaded.
        if (homePresenter != null) {
            homePresenter.attachView(this);
            if (isFirstLoad) {
                homePresenter.start();
                isFirstLoad = false;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (homePresenter != null) {
            // Paired with attachView in onResume, so the presenter holds this view only while the
            // fragment is resumed.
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

    /**
     * The empty-state image stays visible only when this page and the adapter's list are both
     * empty. Otherwise an empty page tells the scroll listener there is no more data, and setPosts
     * gets false after a refresh and true for a later page. The spinner and the listener's loading
     * flag are then cleared. Example: a refresh followed by a 10-post page passes false, and a
     * later empty page stops further onLoadMore calls.
     */
    @Override
    public void onNewPostsAvailable(List<Post> posts) {
        nopostsImg.setVisibility(View.VISIBLE);
        if (posts.size() == 0 && postAdapter.getPosts().size() == 0) {
            nopostsImg.setVisibility(View.VISIBLE);
        } else {
            nopostsImg.setVisibility(View.GONE);
            Log.d("morgan", "" + posts.size());
            if (posts.size() == 0) {
                endlessRecyclerViewScrollListener.setNoMoreData(true);
            }
            if (isRefresh) {
                postAdapter.setPosts(posts, false);
            } else {
                postAdapter.setPosts(posts, true);
            }
            swipeRefreshLayout.setRefreshing(false);
            endlessRecyclerViewScrollListener.setLoading(false);
            isRefresh = false;
        }
    }

    @Override
    public void onNewSinglePostAvailable(Post post) {

    }

    @Override
    public void onNewSinglePostFailed(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void playOol(Post post, ImageView playBtn) {
        resetPostPlayButton();
        this.currentPlayedPost = post;
        this.currentPressedPlayBtn = playBtn;
    }

    @Override
    public void pauseOol() {
    }

    @Override
    public void postComment(int postId, String comment) {
        // The text sent carries " :id" after each recognised mention, and mentionedUsers holds the
        // matching users.
        String mentionwithcomment = addMentionID(comment);
        homePresenter.sendComment(postId, mentionwithcomment, mentionedUsers);
        // The next comment carries only its own mentions.
        mentionedUsers = new ArrayList<>();
    }

    String addMentionID(String comm) {
        String[] commParts;
        if (!comm.contains(" "))
            comm = comm + " ";
        commParts = comm.split(" ");
        String out = "";
        for (int i = 0; i < commParts.length; i++) {
            if (commParts[i].startsWith("@")) {
                out = out + " " + commParts[i];
                for (int j = 0; j < postAdapter.names.size(); j++) {
                    if (postAdapter.names.get(j).equals(commParts[i])) {
                        out = out + " :" + postAdapter.namesIDs.get(j);
                        mentionedUsers.add(new MyIntegerRealm(postAdapter.namesIDs.get(j), postAdapter.names.get(j)));
                    }
                }
            } else {
                out = out + " " + commParts[i];
            }
        }
        return out.trim();
    }

    @Override
    public void onCommentSaveSuccess(int posId, Comment comment) {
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

    @Override
    public void onLikeSuccess(int postId) {

    }

    /**
     * Redraws every card from the adapter's posts after a failed like; like the other failure
     * callbacks below, it does this while the success callbacks change nothing.
     */
    @Override
    public void onLikeFailure(int postId) {
        postAdapter.notifyDataSetChanged();
    }

    @Override
    public void onUnLikeSuccess(int postId) {

    }

    @Override
    public void onUnLikeFailure(int postId) {
        postAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFavoriteSuccess(int postId) {

    }

    @Override
    public void onFavoriteFailure(int postId) {
        postAdapter.notifyDataSetChanged();
    }

    @Override
    public void onUnFavoriteSuccess(int postId) {

    }

    @Override
    public void onUnFavoriteFailure(int postId) {
        postAdapter.notifyDataSetChanged();
    }

    @Override
    public void showCommentsDialog(int postId) {
        // The post id reaches the dialog through its argument bundle under the key "postId", and
        // the CommentDialogFragment field is used as the fragment tag.
        CommentDialog commentDialog = CommentDialog.getInstance();
        Bundle bundle = new Bundle();
        bundle.putInt("postId", postId);
        commentDialog.setArguments(bundle);
        commentDialog.show(getActivity().getSupportFragmentManager(), CommentDialogFragment);
    }

    @Override
    public void startRecordComment(int postId) {
        // The post id is not used here; stopRecordComment records which post the recording is for.
        onRecordBtnClicked();
    }


    @Override
    public void stopRecordComment(int postId) {
        // Stored before stopping because onStopRecording reads it. If stopping throws, the
        // presenter's file is dropped and the flag blocks sending.
        currentpostid = postId;
        try {
            homePresenter.stopRecording();
            commentErrorFlag = false;
        } catch (Exception e) {
            e.printStackTrace();
            homePresenter.nullifyFile();
            commentErrorFlag = true;
        }
    }

    @Override
    public void onListenSuccess(int thePostId) {

    }

    @Override
    public void onListenFailure(int thePostId) {
    }

    @Override
    public void postFbShare(int postId) {
        homePresenter.sendFbSahre(postId);
    }

    /**
     * True from a pull-to-refresh until the next posts response, which then passes false to
     * setPosts and clears this flag.
     */
    boolean isRefresh;

    @Override
    public void getSuggestions(String subword) {
        homePresenter.getSuggestions(subword);
    }

    @Override
    public void onRefresh() {
        nopostsImg.setVisibility(View.GONE);
        if (Utility.isInternetConnected(getContext())) {
            postAdapter.setPosts(new ArrayList<>(), false);
            endlessRecyclerViewScrollListener.reset();
            isRefresh = true;
            nopostsImg.setVisibility(View.GONE);
            homePresenter.start();
        } else {
            endlessRecyclerViewScrollListener.reset();
            isRefresh = false;
            if (getContext() != null)
                Toast.makeText(getContext(), "No internet connection!", Toast.LENGTH_SHORT).show();
        }
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        resetPostPlayButton();
    }

    private void resetPostPlayButton() {
        // Does nothing unless both a button and a post are remembered, so repeated completions are
        // harmless.
        if (currentPressedPlayBtn != null && currentPlayedPost != null) {
            currentPressedPlayBtn.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.play_home));
            currentPressedPlayBtn = null;
            currentPlayedPost = null;
        }
    }

    public void getSinglePost(int id) {
        nopostsImg.setVisibility(View.GONE);
        // postId is a static field set just after startActivity. The new activity is created later
        // on the main thread, after this method returns, so it sees the value.
        startActivity(new Intent(getActivity(), SinglePostActivity.class));
        SinglePostActivity.postId = id;
    }

    /**
     * Mentions gathered by addMentionID for the comment being sent. It is replaced after each
     * typed comment, while a voice comment sends whatever the list holds at that moment.
     */
    ArrayList<MyIntegerRealm> mentionedUsers = new ArrayList<>();

    @Override
    public void onCountDownTick(long millisUntilFinished) {

    }

    @Override
    public void onStartRecording() {

    }

    @Override
    public void onStopRecording(File recordFile) {
        // A voice comment is sent with empty text only when OolRecorder.timstampDiff() is at least
        // 1 and stopping did not throw.
        if (OolRecorder.timstampDiff() >= 1 && !commentErrorFlag) {
            homePresenter.sendComment(currentpostid, "", mentionedUsers);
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
    public void onSuggestionsSuccess(List<String> names, List<Integer> namesIDs) {
        avoidDuplication(names, namesIDs);
        if (postAdapter.names.size() != 0)
            if (checkIfComplete()) {
                if (PostAdapter.viewHolder.adapter.getCount() != 0) {
                    PostAdapter.viewHolder.adapter.clear();
                    postAdapter.toShowNames.clear();
                    PostAdapter.viewHolder.adapter.notifyDataSetChanged();
                }
                removeAlreadyAddedMentions(names);
                PostAdapter.viewHolder.adapter.addAll(postAdapter.toShowNames);
                Log.d("", "onSuggestionsSuccess: " + postAdapter.names.toString());
                PostAdapter.viewHolder.adapter.notifyDataSetChanged();
            }
    }

    /**
     * Returns false only when the last space-separated word is exactly "@". Because split drops
     * trailing empty words, "hi @ " also returns false, and an empty box splits to one empty word
     * and returns true.
     */
    boolean checkIfComplete() {
        String[] words = PostAdapter.viewHolder.binding.newCommentBox.newCommentText.getText().toString().split(" ");
        if (words.length > 0)
            if (words[words.length - 1].equals("@"))
                return false;
            else return true;
        else return true;
    }

    /**
     * Rebuilds toShowNames from scratch with each suggestion that does not appear as a whole word
     * in the comment box.
     */
    void removeAlreadyAddedMentions(List<String> snames) {
        String[] words = PostAdapter.viewHolder.binding.newCommentBox.newCommentText.getText().toString().split(" ");
        ArrayList<String> wordList = new ArrayList<>(Arrays.asList(words));
        postAdapter.toShowNames.clear();
        for (int i = 0; i < snames.size(); i++)
            if (!wordList.contains(snames.get(i)))
                postAdapter.toShowNames.add(snames.get(i));
    }

    void avoidDuplication(List<String> names, List<Integer> namesIDs) {
        addDiffrence(names, namesIDs);
    }

    /**
     * Keeps names and namesIDs aligned by index: a name already present is skipped along with its
     * ID, so the first ID seen for a name is kept.
     */
    void addDiffrence(List<String> names, List<Integer> namesIDs) {
        for (int i = 0; i < names.size(); i++) {
            if (!postAdapter.names.contains(names.get(i))) {
                postAdapter.names.add(names.get(i));
                postAdapter.namesIDs.add(namesIDs.get(i));
            }
        }
    }

    @Override
    public void onSuggestionsFailed() {

    }

    @Override
    public void onCalculateVolume(int volume) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Facebook share results reach the callback manager that was handed to the adapter in
        // onCreateView.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void onRecordBtnClicked() {
        // Only the record permission is checked here; if it is missing, code 10 routes the result
        // back to onRequestPermissionsResult, which starts recording on a grant.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 10);
        } else {
            homePresenter.startRecording();
        }
    }
}
