/*
 * Shows the comments of one post in a dialog and lets the user add text or voice comments to it.
 * The post id comes from the fragment arguments. The dialog builds its own CommentModel and
 * CommentPresenter and registers itself as both view and recording callback target. Page 1 loads
 * on the first resume and later pages load as the list is scrolled to its end. Text comments pass
 * through addMentionID, which appends cached user ids after typed @names, while a TextWatcher
 * fetches suggestions for the last typed @word. A voice comment records while the record button is
 * held, for up to 15 seconds, and is sent with an empty body once the presenter reports the
 * stopped recording.
 */
package com.dorroro.oolapp.home.view;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dorroro.oolapp.R;
import com.dorroro.oolapp.base.view.RecordPresenterCallbacks;
import com.dorroro.oolapp.data.models.Comment;
import com.dorroro.oolapp.home.model.CommentModel;
import com.dorroro.oolapp.home.model.TheCommentModel;
import com.dorroro.oolapp.home.presenter.CommentPresenter;
import com.dorroro.oolapp.home.presenter.TheCommentPresenter;
import com.dorroro.oolapp.util.AmazonS3FileUtil;
import com.dorroro.oolapp.util.MyIntegerRealm;
import com.dorroro.oolapp.util.SpaceTokenizer;
import com.dorroro.oolapp.util.Utility;
import com.dorroro.oolapp.util.voicerecordingvisualizer.RecordingSampler;
import com.dorroro.oolapp.util.voicerecordingvisualizer.VisualizerView;
import com.dorroro.oolapp.utilclasses.OolRecorder;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The touch handler, the timer and the presenter's record callbacks coordinate through recording,
 * rec and commentErrorFlag, and the dialog borrows HomeFragment's static mRecordingSampler for the
 * volume visualizer.
 */
public class CommentDialog extends DialogFragment implements TheCommentView, View.OnClickListener, RecordingSampler.CalculateVolumeListener, RecordPresenterCallbacks {
    /**
     * Points at this dialog from onCreateView until onDestroy; being static, it is shared by every
     * instance.
     */
    static CommentDialog currentDialogOpened;

    private ProgressBar commentsProgressBar;
    private RecyclerView commentsRecyclerView;
    private List<Comment> comments;
    private boolean showed;
    private int postId;
    private ImageView sendCommentBtn;
    private CommentAdapter commentAdapter;
    private ImageView backButton;
    private TheCommentModel commentModel;
    private TheCommentPresenter commentPresenter;
    private ImageView recordCommentBtn;
    private VisualizerView mVisualizerView3;
    private MultiAutoCompleteTextView newCommentText;
    /**
     * Set true only by onStartRecording and false by onStopRecording or onPrepareFileFailed, so it
     * follows the presenter's state, not the button's.
     */
    boolean recording = false;
    /**
     * Set on touch down and cleared after the presenter's stopRecording call succeeds; it gates
     * that call in stopAndSendVoiceComment.
     */
    boolean rec = false;
    /**
     * Raised when stopping the recording throws, so onStopRecording then skips sending the voice
     * comment.
     */
    private boolean commentErrorFlag = false;
    /**
     * True when the last page held 10 or more comments; the scroll listener only asks for another
     * page while it is set.
     */
    private boolean morepages;
    private int pageNumber = 1;
    /**
     * Blocks further page requests from the scroll listener until onCommentsAvailable or
     * onCommentsLoadingFailed answers.
     */
    private boolean loadingPage;
    /**
     * Static, so every instance sees it; it makes onResume fetch page 1 once per dialog life and
     * is reset in onDestroy.
     */
    static boolean loaded = false;
    private RelativeLayout recordbob;
    CountDownTimer countDownTimer;
    ProgressBar seekBar;

    /**
     * The returned dialog has no arguments; the caller must set a Bundle with an int under
     * "postId" before showing it, since onCreateView reads it from getArguments().
     */
    public static CommentDialog getInstance() {
        return new CommentDialog();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Window features must be requested before the dialog's content is set, so these run
        // first.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = inflater.inflate(R.layout.comment_dialog,container);
        commentsProgressBar = (ProgressBar) view.findViewById(R.id.comments_progress_bar);
        sendCommentBtn = (ImageView) view.findViewById(R.id.send_comment);
        mVisualizerView3 = (VisualizerView) view.findViewById(R.id.visualizer3);
        recordCommentBtn = (ImageView) view.findViewById(R.id.record_comment);
        newCommentText = (MultiAutoCompleteTextView) view.findViewById(R.id.new_comment_text);

        recordbob = (RelativeLayout) view.findViewById(R.id.recordbob);
        seekBar=(ProgressBar) view.findViewById(R.id.seek_bar) ;


        AmazonS3FileUtil amazonS3FileUtil = AmazonS3FileUtil.getInstance(this.getActivity().getApplicationContext());
        // The presenter reports results back through attachView in onResume and through these
        // record callbacks.
        commentModel = new CommentModel(amazonS3FileUtil);
        commentPresenter = new CommentPresenter(commentModel);
        commentPresenter.setRecordPresenterCallbacks(this);
        comments = new ArrayList<>();
        commentAdapter = new CommentAdapter(getActivity());
        // The dialog appends to comments and then calls notifyDataSetChanged on the adapter.
        commentAdapter.setComments(comments);
        commentsRecyclerView = (RecyclerView) view.findViewById(R.id.comments_list);
        commentsRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .drawable(ContextCompat.getDrawable(getActivity(), R.drawable.horizontal_divider)).build());
        commentsRecyclerView.setAdapter(commentAdapter);
        commentsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Item changes redraw at once instead of with the default change animation.
        commentsRecyclerView.getItemAnimator().setChangeDuration(0);
        commentsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls are checked. The next page is requested when the last item
                // comes into view and no page is on its way: 4 visible plus first visible position
                // 6 against 10 items gives 10 >= 10.
                if (dy > 0) {
                    int visibleItemCount = commentsRecyclerView.getLayoutManager().getChildCount();
                    int totalItemCount = commentsRecyclerView.getLayoutManager().getItemCount();
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        if (morepages && !loadingPage) {
                            loadingPage = true;
                            pageNumber++;
                            commentPresenter.retrieveComments(postId, pageNumber);
                        }
                    }
                }
            }
        });
        backButton = (ImageView) view.findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommentDialog.this.dismiss();
            }
        });

        // Read before any presenter call uses it; the scroll listener and button handlers all send
        // this id.
        postId = getArguments().getInt("postId");

        sendCommentBtn.setOnClickListener(this);
        recordCommentBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        // A new press is ignored while the presenter still reports a recording in
                        // progress.
                        if (!recording) {
                            if (!HomeFragment.mRecordingSampler.isRecording())
                                HomeFragment.mRecordingSampler.startRecording();
                            rec = true;
                            // Marks which item's voice comment is current in CommentAdapter's
                            // static state.
                            CommentAdapter.currentVoiceCommentID = postId;
                            recordCommentBtn.setImageDrawable(ContextCompat.getDrawable(CommentDialog.this.getContext(), R.drawable.record_comment_active));
                            recordbob.setVisibility(View.VISIBLE);
                            onRecordBtnClicked();
                            // Start time for OolRecorder.timstampDiff(), which onStopRecording
                            // checks before sending.
                            OolRecorder.fTimestamp = System.currentTimeMillis();

                            setTimer();
                        }
                        // Returning true claims the gesture, so the matching ACTION_UP is
                        // delivered to this listener.
                        return true;

                    case MotionEvent.ACTION_UP:
                        stopAndSendVoiceComment();

                        return true;

                    case MotionEvent.ACTION_BUTTON_RELEASE:
                        Toast.makeText(CommentDialog.this.getContext(), "released", Toast.LENGTH_SHORT).show();
                        return true;
                }
                // Other actions, such as moves and cancels, are not handled and return false.
                return false;
            }
        });
        // Feeds the shared sampler's output into this dialog's visualizer.
        HomeFragment.mRecordingSampler.link(mVisualizerView3);
        setCommentionMentionConfig();
        currentDialogOpened = this;
        return view;
    }
    /**
     * Ends a voice recording, either when the finger lifts or when the 15 s timer finishes. The
     * sampler is stopped in every case, but the rest runs only while recording is true: it stamps
     * the end time, asks the presenter to stop, and resets the timer, progress counter and button
     * image. The presenter then calls onStopRecording, which does the actual sending.
     */
    void stopAndSendVoiceComment(){


        if (HomeFragment.mRecordingSampler.isRecording()) {
            HomeFragment.mRecordingSampler.stopRecording();
        }
        if (recording) {
                recordbob.setVisibility(View.INVISIBLE);
                OolRecorder.lTimestamp = System.currentTimeMillis();

                try {
                    if (rec)
                        commentPresenter.stopRecording();
                    rec = false;
                    commentErrorFlag = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    commentPresenter.nullifyFile();
                    commentErrorFlag = true;
                }
                countDownTimer.cancel();
                counter=0;
                recordCommentBtn.setImageDrawable(ContextCompat.getDrawable(CommentDialog.this.getContext(), R.drawable.record_comment));
            }

    }

    /**
     * Each call creates a new 15 s timer that ticks every 150 ms and replaces the previous
     * countDownTimer. Each tick adds one to counter and shows it on seekBar, so a full run reaches
     * about 100 (15000 / 150). onFinish stops and sends the recording just as a finger release
     * would.
     */
    void setTimer(){
        countDownTimer = new CountDownTimer(15000, 150) {

            public void onTick(long millisUntilFinished) {
                long seconds = 15 - (millisUntilFinished / 1000);
              int diff=  (int) (seconds*1000/15);

                counter++;
                seekBar.setProgress(counter);
                Log.d("Tick", " SEC: " + seconds);
            }

            public void onFinish() {
                counter=0;
               Log.d("Tick"," Done ");
                stopAndSendVoiceComment();
            }
        }.start();
    }
    /**
     * The view is attached here on every resume, but the first page is requested only while the
     * static loaded flag is false.
     */
    @Override
    public void onResume() {
        super.onResume();
        commentPresenter.attachView(this);
        if(!loaded) {
            commentPresenter.retrieveComments(postId, 1);
            loaded=true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        commentPresenter.detachView();
        // A voice comment's time limit would stop the recording on a closed dialog.
        if (countDownTimer != null)
            countDownTimer.cancel();
        loaded=false;
        currentDialogOpened=null;
    }

    @Override
    public void onCommentsAvailable(List<Comment> loadedComments) {
        loadingPage = false;
        if (loadedComments.size() < 10) {
            morepages = false;
        } else {
            morepages = true;
        }
        comments.addAll(loadedComments);
        commentAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCommentsLoadingFailed() {
        loadingPage = false;
        if(pageNumber<=2)
        Toast.makeText(getActivity(), "Loading comments failed.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCommmentAdded(Comment comment) {
        comments.add(comment);
        commentAdapter.notifyDataSetChanged();
        newCommentText.setText("");
        Toast.makeText(getActivity(), R.string.comment_posted, Toast.LENGTH_SHORT).show();
        commentsRecyclerView.scrollToPosition(comments.size() - 1);
    }

    @Override
    public void onCommentAddFailed() {
        newCommentText.setText("");
    }

    @Override
    public void postLike(int postId) {
        commentPresenter.sendLike(postId);
    }

    @Override
    public void onLikeSuccess(int postId) {

    }

    @Override
    public void onLikeFailure(int postId) {

    }

    @Override
    public void onUnLikeSuccess(int postId) {

    }

    @Override
    public void onUnLikeFailure(int postId) {

    }

    @Override
    public void showLoading() {
        if (!showed) {
            commentsProgressBar.setVisibility(View.VISIBLE);
            commentsRecyclerView.setVisibility(View.GONE);
            showed = true;
        }
    }

    @Override
    public void hideLoading() {
        commentsProgressBar.setVisibility(View.GONE);
        commentsRecyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showNoInternetConnection() {
    }

    public RecyclerView getCommentsRecyclerView() {
        return commentsRecyclerView;
    }

    public void setCommentsRecyclerView(RecyclerView commentsRecyclerView) {
        this.commentsRecyclerView = commentsRecyclerView;
    }

    public CommentAdapter getCommentAdapter() {
        return commentAdapter;
    }

    public void setCommentAdapter(CommentAdapter commentAdapter) {
        this.commentAdapter = commentAdapter;
    }

    /**
     * A send with no text, or with only spaces, posts nothing. Otherwise the text goes through
     * addMentionID, and the field is cleared before the request goes out.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_comment:
                String commentBody=addMentionID(newCommentText.getText().toString().trim());
                if (commentBody.length() > 0) {
                    newCommentText.setText("");
                        commentPresenter.sendComment(postId, commentBody,mentionedUsers);
                        // Cleared after each text send, so mentions are not attached to the next
                        // text comment.
                        mentionedUsers.clear();
                }

                break;
            case R.id.like_btn:
                postLike(postId);
                break;
        }
    }
/**
 * Filled by addMentionID with an id and name for each matched mention; it is passed along with
 * both text and voice comments.
 */
ArrayList<MyIntegerRealm> mentionedUsers=new ArrayList<>();

    String addMentionID(String comment ){
        if(!comment.contains(" "))
            comment=comment+" ";
       String[] words=comment.split(" ");
       String out="";
        for(int i=0 ;i<words.length; i++){
            if(words[i].startsWith("@")) {
                out=out+" "+words[i];
                for(int j=0; j<names.size();j++) {

                    if (names.get(j).equals(words[i])){
                         out = out + " :"+String.valueOf(namesIDs.get(j));
                        mentionedUsers.add(new MyIntegerRealm(namesIDs.get(j),names.get(j)));

                    }
                }
            }
            else {
                out=out+" "+words[i] ;
            }
        }
        return out.trim();

    }

    @Override
    public void onCalculateVolume(int volume) {
        Log.d("Comment Fragment",String.valueOf(volume));
    }

    @Override
    public void onCountDownTick(long millisUntilFinished) {
    }

    @Override
    public void onStartRecording() {
        recording = true;
    }


    /**
     * Sends the recording as an empty-bodied comment only when OolRecorder.timstampDiff() is at
     * least 1 and stopping did not throw.
     */
    @Override
    public void onStopRecording(File recordFile) {
        recording = false;
        if (OolRecorder.timstampDiff() >= 1 && !commentErrorFlag) {

            commentPresenter.sendComment(postId, "",mentionedUsers);
        }
    }

    @Override
    public void onStartPlayback() {

    }

    @Override
    public void onStopPlayback() {

    }

    /**
     * Clears the state set on touch down so that a new press can start again.
     */
    @Override
    public void onPrepareFileFailed() {
        recording = false;
        recordbob.setVisibility(View.INVISIBLE);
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

    /**
     * Any playback still running is stopped through Utility.stopPlaying() when the dialog pauses.
     */
    @Override
    public void onPause() {
        super.onPause();
        Utility.stopPlaying();
    }

    /**
     * Builds the mention autocomplete for the comment field. The watcher asks for suggestions when
     * the last word starts with "@", and the adapter shows the filtered names from toShowNames.
     */
    void setCommentionMentionConfig(){
        newCommentText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
if (s.toString().length()>0){
                // Newlines count as spaces, so "hi\n@an" gives the last word "@an" and
                // getSuggestions("@an") runs; a bare "@" does not trigger a request.
                String words[] = s.toString().replaceAll("\n"," ").split(" ");
                String subword;
                // Text made only of spaces splits into an empty array, so the last-word lookup is
                // skipped.
                if(words.length!=0){
                    subword=words[words.length-1];
                    if (subword.startsWith("@") && !subword.equals("@")){
                        getSuggestions(subword);
                    }
                }
}

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The adapter starts from toShowNames and is refilled by onSuggestionsSuccess.
        adapter = new ArrayAdapter<String>(getContext(),
                R.layout.mycustomdropdownlayout,
                toShowNames.toArray(new String[toShowNames.size()]));

        adapter.addAll(toShowNames);
        adapter.notifyDataSetChanged();
        newCommentText.setTokenizer(new SpaceTokenizer());
        // The dropdown filters once the current token has at least two characters, such as "@a".
        newCommentText.setThreshold(2);
        newCommentText.setAdapter(adapter);
    }
    private ArrayAdapter<String> adapter;
/**
 * namesIDs runs parallel to names: the id at index i belongs to the name at index i, and both only
 * grow for the dialog's life.
 */
ArrayList<Integer> namesIDs=new ArrayList<>();
ArrayList<String> toShowNames=new ArrayList<>();
    ArrayList<String> names=new ArrayList<>();
     /**
      * Tick count shown on seekBar; it is reset when a recording stops or the timer finishes.
      */
     int counter=0;
    void getSuggestions(String subword){
        commentPresenter.getSuggestions(subword);

    }

    @Override
    public void onSuggestionsSuccess(List<String> names,List<Integer> namesIDs) {
        avoidDuplication(names,namesIDs);

        if (names.size()!=0&&checkIfComplete()) {

            if (adapter.getCount() != 0) {
                adapter.clear();
                toShowNames.clear();
                adapter.notifyDataSetChanged();
            }

            removeAlreadyAddedMentions(names);
            adapter.addAll(toShowNames);
            Log.d("", "onSuggestionsSuccess: " + names.toString());
            adapter.notifyDataSetChanged();

        }
    }

    /**
     * Returns false when the last space-separated word is just "@", as in "hi @"; empty text
     * splits to [""] and gives true.
     */
    boolean checkIfComplete(){
        //means if somebody is typing a new mention
       String[] words= newCommentText.getText().toString().split(" ");
        if(words.length>0) {

            if(words[words.length-1].equals("@"))
                return false;
        }

         return true;
    }


    void removeAlreadyAddedMentions(List<String> snames){
        String[] words=newCommentText.getText().toString().split(" ");
        List<String> mylist = new ArrayList<String>(Arrays.asList(words));
        toShowNames.clear();
        for(int i=0; i<snames.size();i++){
            if(!mylist.contains(snames.get(i)))
                toShowNames.add(snames.get(i));
        }
    }

    void avoidDuplication(List<String>names1,List<Integer>names1IDs){

        addDiffrence(names1,names1IDs);

    }

    /**
     * Appends only names not yet cached, together with the id at the same index, so a name keeps
     * the first id it arrived with. names1IDs must be at least as long as names1.
     */
    void addDiffrence(List<String>names1,List<Integer>names1IDs){
        for (int i=0;i<names1.size();i++){
            if(!names.contains(names1.get(i))){
                names.add(names1.get(i));
                namesIDs.add(names1IDs.get(i));
            }
        }}

    /**
     * Without RECORD_AUDIO the permission is requested under code 10, and recording then starts
     * from onRequestPermissionsResult instead of here.
     */
    public void onRecordBtnClicked() {
        if (ActivityCompat.checkSelfPermission(this.getContext(), Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    10);

        } else
            commentPresenter.startRecording();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 10 from onRecordBtnClicked is handled; a denial shows a toast and starts no
        // recording.
        if (requestCode == 10) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                commentPresenter.startRecording();
            } else {
                Toast.makeText(this.getContext(), "Record permission denied", Toast.LENGTH_SHORT).show();
            }

        }
    }


}
