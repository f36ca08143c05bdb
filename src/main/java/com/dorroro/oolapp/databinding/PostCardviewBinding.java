/*
 * Binds a Post to the post card layout. The constructor maps the inflated view tree into typed
 * view fields and the included comment box binding, and executeBindings writes the post's counts,
 * author name, created-from text, formatted duration and button tints into those views. Pending
 * work is kept as bits in mDirtyFlags: setPost sets 2, invalidateAll sets 4, and a whole-object
 * change reported by the comment box sets 1. The flags are read and cleared under the object's
 * lock, and the views are written after that. The static inflate and bind methods create the
 * binding, and bind refuses any root view whose tag does not match this layout.
 */
package com.dorroro.oolapp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.Converters;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorroro.oolapp.BR;
import com.dorroro.oolapp.R;
import com.dorroro.oolapp.data.models.Post;
import com.dorroro.oolapp.data.models.UserDto;
import com.dorroro.oolapp.util.mywave.soundfile.WaveformView;
import com.dorroro.oolapp.util.voicerecordingvisualizer.VisualizerView;
import com.wang.avi.AVLoadingIndicatorView;

public class PostCardviewBinding extends ViewDataBinding {
    /**
     * Sized to the same 35 binding slots that the constructor passes to mapBindings.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = new ViewDataBinding.IncludedLayouts(35);
    /**
     * Maps layout ids to slots 13 through 34, for views that have an id but no bound expression.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final ImageView audioImage;
    public final ImageButton backButton;
    public final TextView bartxt;
    public final TextView commentsCount;
    public final RecyclerView commentsList;
    public final LinearLayout countersWrapper;
    public final View divider;
    public final ImageView favoriteBtn;
    public final TextView favoritesCount;
    public final RelativeLayout infoSection;
    public final ImageView likeBtn;
    public final TextView likeCount;
    public final AVLoadingIndicatorView loadingind;
    public final RelativeLayout mainContent;
    public final TextView mediaCurrentTime;
    public final TextView mediaDuration;
    public final RelativeLayout mediaSection;
    public final TextView mediaTitle;
    public final Button moreCommentsButton;
    /**
     * Bit 1 means the comment box changed, 2 means a new post and 4 means a full invalidation.
     * executeBindings also sets higher bits in its local copy to record which branches it chose.
     */
    private long mDirtyFlags;
    private Post mPost;
    public final CommentBoxBinding newCommentBox;
    public final TextView notfoundtxt;
    public final ImageView playButton;
    public final TextView playCount;
    public final CardView postCardview;
    public final ProgressBar progressBar;
    public final RelativeLayout recordbob;
    public final ProgressBar seekBar;
    public final TextView shareCount;
    public final ImageView sharebtn;
    public final RelativeLayout topbar;
    public final TextView userFullname;
    public final ImageView userIcon;
    public final TextView userLocation;
    public final VisualizerView visualizer3;
    public final WaveformView waveform;

    static {
        // The comment_box layout sits inside the view at slot 4 (infoSection), and its binding
        // goes into slot 12, which the constructor casts to CommentBoxBinding.
        sIncludes.setIncludes(4, new String[]{"comment_box"}, new int[]{12}, new int[]{R.layout.comment_box});
        sViewsWithIds.put(R.id.topbar, 13);
        sViewsWithIds.put(R.id.backButton, 14);
        sViewsWithIds.put(R.id.bartxt, 15);
        sViewsWithIds.put(R.id.main_content, 16);
        sViewsWithIds.put(R.id.progress_bar, 17);
        sViewsWithIds.put(R.id.media_section, 18);
        sViewsWithIds.put(R.id.audio_image, 19);
        sViewsWithIds.put(R.id.user_icon, 20);
        sViewsWithIds.put(R.id.user_location, 21);
        sViewsWithIds.put(R.id.waveform, 22);
        sViewsWithIds.put(R.id.play_button, 23);
        sViewsWithIds.put(R.id.loadingind, 24);
        sViewsWithIds.put(R.id.notfoundtxt, 25);
        sViewsWithIds.put(R.id.divider, 26);
        sViewsWithIds.put(R.id.counters_wrapper, 27);
        sViewsWithIds.put(R.id.sharebtn, 28);
        sViewsWithIds.put(R.id.media_title, 29);
        sViewsWithIds.put(R.id.comments_list, 30);
        sViewsWithIds.put(R.id.more_comments_button, 31);
        sViewsWithIds.put(R.id.recordbob, 32);
        sViewsWithIds.put(R.id.seek_bar, 33);
        sViewsWithIds.put(R.id.visualizer3, 34);
    }

    /**
     * The 1 passed to super reserves one observed local field, id 0, which onFieldChange uses for
     * newCommentBox.
     */
    public PostCardviewBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        this.mDirtyFlags = -1;
        // Slots 0 to 12 hold the views with expressions or includes, and slots 13 to 34 come from
        // sViewsWithIds; each cast below must match the view type in that slot.
        Object[] bindings = mapBindings(bindingComponent, root, 35, sIncludes, sViewsWithIds);
        this.audioImage = (ImageView) bindings[19];
        this.backButton = (ImageButton) bindings[14];
        this.bartxt = (TextView) bindings[15];
        this.commentsCount = (TextView) bindings[7];
        // Views that carried a binding tag have that tag cleared once they are found.
        this.commentsCount.setTag(null);
        this.commentsList = (RecyclerView) bindings[30];
        this.countersWrapper = (LinearLayout) bindings[27];
        this.divider = (View) bindings[26];
        this.favoriteBtn = (ImageView) bindings[8];
        this.favoriteBtn.setTag(null);
        this.favoritesCount = (TextView) bindings[9];
        this.favoritesCount.setTag(null);
        this.infoSection = (RelativeLayout) bindings[4];
        this.infoSection.setTag(null);
        this.likeBtn = (ImageView) bindings[5];
        this.likeBtn.setTag(null);
        this.likeCount = (TextView) bindings[6];
        this.likeCount.setTag(null);
        this.loadingind = (AVLoadingIndicatorView) bindings[24];
        this.mainContent = (RelativeLayout) bindings[16];
        this.mediaCurrentTime = (TextView) bindings[3];
        this.mediaCurrentTime.setTag(null);
        this.mediaDuration = (TextView) bindings[2];
        this.mediaDuration.setTag(null);
        this.mediaSection = (RelativeLayout) bindings[18];
        this.mediaTitle = (TextView) bindings[29];
        this.moreCommentsButton = (Button) bindings[31];
        this.newCommentBox = (CommentBoxBinding) bindings[12];
        // Registers the included binding as a child, so its changes arrive through onFieldChange
        // with local id 0.
        setContainedBinding(this.newCommentBox);
        this.notfoundtxt = (TextView) bindings[25];
        this.playButton = (ImageView) bindings[23];
        this.playCount = (TextView) bindings[10];
        this.playCount.setTag(null);
        this.postCardview = (CardView) bindings[0];
        this.postCardview.setTag(null);
        this.progressBar = (ProgressBar) bindings[17];
        this.recordbob = (RelativeLayout) bindings[32];
        this.seekBar = (ProgressBar) bindings[33];
        this.shareCount = (TextView) bindings[11];
        this.shareCount.setTag(null);
        this.sharebtn = (ImageView) bindings[28];
        this.topbar = (RelativeLayout) bindings[13];
        this.userFullname = (TextView) bindings[1];
        this.userFullname.setTag(null);
        this.userIcon = (ImageView) bindings[20];
        this.userLocation = (TextView) bindings[21];
        this.visualizer3 = (VisualizerView) bindings[34];
        this.waveform = (WaveformView) bindings[22];
        // setRootTag stores this binding on the root view, and invalidateAll then schedules the
        // first full bind.
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs. Value 4 passes the mask 6 in executeBindings, so every post
            // view is rewritten on the next pass.
            this.mDirtyFlags = 4;
        }
        // The comment box keeps its own flags, so it is invalidated separately.
        this.newCommentBox.invalidateAll();
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            // Work is pending if any local bit is set or if the comment box still has work of its
            // own.
            if (this.mDirtyFlags != 0) {
                return true;
            }
        }
        if (this.newCommentBox.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    /**
     * Accepts only BR.post; any other id returns false. A value that is not a Post under BR.post
     * throws ClassCastException.
     */
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            case BR.post:
                setPost((Post) variable);
                return true;
            default:
                return false;
        }
    }

    public void setPost(Post Post) {
        this.mPost = Post;
        synchronized (this) {
            // Bit 2 marks the post views stale. requestRebind schedules executeBindings instead of
            // running it at once.
            this.mDirtyFlags |= 2;
        }
        notifyPropertyChanged(BR.post);
        super.requestRebind();
    }

    public Post getPost() {
        return this.mPost;
    }

    /**
     * Local id 0 is the newCommentBox registered through setContainedBinding; any other id is
     * ignored.
     */
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeNewCommentBox((CommentBoxBinding) object, fieldId);
            default:
                return false;
        }
    }

    /**
     * Only a whole-object change (BR._all) sets bit 1 and asks for a rebind. Bit 1 does not pass
     * the mask 6, so that rebind only re-executes the comment box.
     */
    private boolean onChangeNewCommentBox(CommentBoxBinding newCommentBox, int fieldId) {
        switch (fieldId) {
            case BR._all:
                synchronized (this) {
                    this.mDirtyFlags |= 1;
                }
                return true;
            default:
                return false;
        }
    }

    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Takes a snapshot and clears the flags under the lock, so changes that arrive during
            // this pass set fresh bits for the next one.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        UserDto postUserDto = null;
        String postLikesCountText = null;
        String postCreatedFrom = null;
        String postShareCountText = null;
        int postVoiceDuration = 0;
        String postListenCountText = null;
        boolean postLiked = false;
        boolean postFavorite = false;
        String postFavoritesCountText = null;
        String postCommentCountText = null;
        String userName = null;
        String likesText = null;
        String shareText = null;
        String listenText = null;
        String favoritesText = null;
        String commentsText = null;
        boolean durationBelowTen = false;
        String zeroPaddedDuration = null;
        String durationText = null;
        int likeColor = 0;
        int favoriteColor = 0;
        Post post = this.mPost;
        // Mask 6 covers a new post (2) or a full invalidation (4). With a null post every getter
        // is skipped and the defaults stand: zero duration, false liked and favorite, and null
        // strings.
        if ((dirtyFlags & 6) != 0) {
            if (post != null) {
                postUserDto = post.getUserDto();
                postLikesCountText = post.getLikesCountText();
                postCreatedFrom = post.getCreatedFrom();
                postShareCountText = post.getShareCountText();
                postVoiceDuration = post.getVoiceDuration();
                postListenCountText = post.getListenCountText();
                postLiked = post.isLiked();
                postFavorite = post.isFavorite();
                postFavoritesCountText = post.getFavoritesCountText();
                postCommentCountText = post.getCommentCountText();
            }
            // Bits 32/64 record the liked branch and 128/256 the favorite branch. They exist only
            // in this local copy and are never written back.
            if ((dirtyFlags & 6) != 0) {
                if (postLiked) {
                    dirtyFlags |= 64;
                } else {
                    dirtyFlags |= 32;
                }
            }
            if ((dirtyFlags & 6) != 0) {
                if (postFavorite) {
                    dirtyFlags |= 256;
                } else {
                    dirtyFlags |= 128;
                }
            }
            if (postUserDto != null) {
                userName = postUserDto.getUserName();
            }
            // Appending an empty string turns a null count into the text "null".
            likesText = postLikesCountText + "";
            shareText = postShareCountText + "";
            // For example, 7 seconds sets durationBelowTen and 42 does not.
            durationBelowTen = postVoiceDuration < 10;
            listenText = postListenCountText + "";
            // Liked posts get like_color and the rest get black_color; favorite works the same way
            // with favorite_color. The colors are resolved through each button view.
            if (postLiked) {
                likeColor = getColorFromResource(this.likeBtn, R.color.like_color);
            } else {
                likeColor = getColorFromResource(this.likeBtn, R.color.black_color);
            }
            if (postFavorite) {
                favoriteColor = getColorFromResource(this.favoriteBtn, R.color.favorite_color);
            } else {
                favoriteColor = getColorFromResource(this.favoriteBtn, R.color.black_color);
            }
            favoritesText = postFavoritesCountText + "";
            commentsText = postCommentCountText + "";
            if ((dirtyFlags & 6) != 0) {
                if (durationBelowTen) {
                    dirtyFlags |= 16;
                } else {
                    dirtyFlags |= 8;
                }
            }
        }
        // Bit 16 is set only when the duration is below ten, so the padded string is built only
        // then: 7 gives "07".
        if ((dirtyFlags & 16) != 0) {
            zeroPaddedDuration = "0" + postVoiceDuration;
        }
        if ((dirtyFlags & 6) != 0) {
            // Seconds below ten get a leading zero
            Object seconds;
            if (durationBelowTen) {
                seconds = zeroPaddedDuration;
            } else {
                seconds = postVoiceDuration;
            }
            // 7 gives "00:07" and 42 gives "00:42". The whole duration goes after "00:" without
            // being split into minutes.
            durationText = "00:" + seconds;
        }
        if ((dirtyFlags & 6) != 0) {
            TextViewBindingAdapter.setText(this.commentsCount, commentsText);
            TextViewBindingAdapter.setText(this.favoritesCount, favoritesText);
            TextViewBindingAdapter.setText(this.likeCount, likesText);
            // mediaCurrentTime shows the formatted duration, while mediaDuration shows the
            // created-from text.
            TextViewBindingAdapter.setText(this.mediaCurrentTime, durationText);
            TextViewBindingAdapter.setText(this.mediaDuration, postCreatedFrom);
            TextViewBindingAdapter.setText(this.playCount, listenText);
            TextViewBindingAdapter.setText(this.shareCount, shareText);
            TextViewBindingAdapter.setText(this.userFullname, userName);
            // setImageTintList exists only from API 21, so on older devices the two buttons keep
            // their layout tint.
            if (getBuildSdkInt() >= 21) {
                this.favoriteBtn.setImageTintList(Converters.convertColorToColorStateList(favoriteColor));
                this.likeBtn.setImageTintList(Converters.convertColorToColorStateList(likeColor));
            }
        }
        // Runs outside any mask check, so the comment box is bound on every pass, including one
        // caused only by bit 1.
        executeBindingsOn(this.newCommentBox);
    }

    public static PostCardviewBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Uses the default component; the four-argument form inflates through DataBindingUtil with
        // a parent.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static PostCardviewBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent component) {
        return (PostCardviewBinding) DataBindingUtil.inflate(inflater, R.layout.post_cardview, root, attachToRoot, component);
    }

    public static PostCardviewBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static PostCardviewBinding inflate(LayoutInflater inflater, DataBindingComponent component) {
        // With no parent the layout is inflated unattached and passed to bind, which checks its
        // root tag.
        return bind(inflater.inflate(R.layout.post_cardview, null, false), component);
    }

    public static PostCardviewBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static PostCardviewBinding bind(View view, DataBindingComponent component) {
        // The root tag identifies this layout. A view from any other layout throws a
        // RuntimeException that names the tag it had.
        if ("layout/post_cardview_0".equals(view.getTag())) {
            return new PostCardviewBinding(component, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
