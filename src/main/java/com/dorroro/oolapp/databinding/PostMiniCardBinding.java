/*
 * Binds a Post to the mini card layout, where the only bound value is the voice duration, shown in
 * mediaDuration as "00:" followed by the seconds. setPost sets bit 1 and invalidateAll sets bit 2.
 * executeBindings takes a snapshot of the flags and clears them under the lock, then rewrites the
 * text when either bit is set. The static inflate and bind methods create the binding, and bind
 * accepts only a root tagged for this layout.
 */
package com.dorroro.oolapp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import carbon.widget.CardView;

import com.dorroro.oolapp.BR;
import com.dorroro.oolapp.R;
import com.dorroro.oolapp.data.models.Post;

public class PostMiniCardBinding extends ViewDataBinding {
    /**
     * There are no included layouts. The four slots are the card (0), the duration text (1), and
     * the id-only image and caption (2 and 3).
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final ImageView audioImage;
    public final TextView mediaCaption;
    public final TextView mediaDuration;
    private long mDirtyFlags;
    private Post mPost;
    public final CardView minicard;

    static {
        sViewsWithIds.put(R.id.audio_image, 2);
        sViewsWithIds.put(R.id.media_caption, 3);
    }

    public PostMiniCardBinding(DataBindingComponent bindingComponent, View root) {
        // Zero observed fields, so no child ever reports to onFieldChange, which returns false.
        super(bindingComponent, root, 0);
        this.mDirtyFlags = -1;
        Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.audioImage = (ImageView) bindings[2];
        this.mediaCaption = (TextView) bindings[3];
        this.mediaDuration = (TextView) bindings[1];
        this.mediaDuration.setTag(null);
        this.minicard = (CardView) bindings[0];
        this.minicard.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Value 2 passes the mask 3 in executeBindings, so a full invalidation rewrites the
            // duration just as a new post does.
            this.mDirtyFlags = 2;
        }
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    /**
     * Accepts only BR.post; other ids return false and leave the binding unchanged.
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
            // Bit 1 marks the duration stale, and requestRebind schedules executeBindings for
            // later.
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(BR.post);
        super.requestRebind();
    }

    public Post getPost() {
        return this.mPost;
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        String zeroPaddedDuration = null;
        String durationText = null;
        boolean durationBelowTen = false;
        int voiceDuration = 0;
        Post post = this.mPost;
        // A null post leaves voiceDuration at 0, which shows as "00:00".
        if ((3 & dirtyFlags) != 0) {
            if (post != null) {
                voiceDuration = post.getVoiceDuration();
            }
            durationBelowTen = voiceDuration < 10;
            if ((3 & dirtyFlags) != 0) {
                // Bit 8 records the below-ten branch, so the padded string is built only when it
                // is needed.
                if (durationBelowTen) {
                    dirtyFlags |= 8;
                } else {
                    dirtyFlags |= 4;
                }
            }
        }
        if ((8 & dirtyFlags) != 0) {
            // Duration 5 gives "05" and then "00:05"; 30 skips this step and gives "00:30".
            zeroPaddedDuration = "0" + voiceDuration;
        }
        if ((3 & dirtyFlags) != 0) {
            // Seconds below ten get a leading zero
            Object seconds;
            if (durationBelowTen) {
                seconds = zeroPaddedDuration;
            } else {
                seconds = voiceDuration;
            }
            durationText = "00:" + seconds;
        }
        if ((3 & dirtyFlags) != 0) {
            // Only mediaDuration is written here; mediaCaption and audioImage are looked up but
            // never set by this binding.
            TextViewBindingAdapter.setText(this.mediaDuration, durationText);
        }
    }

    public static PostMiniCardBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static PostMiniCardBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent component) {
        return (PostMiniCardBinding) DataBindingUtil.inflate(inflater, R.layout.post_mini_card, root, attachToRoot, component);
    }

    public static PostMiniCardBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static PostMiniCardBinding inflate(LayoutInflater inflater, DataBindingComponent component) {
        return bind(inflater.inflate(R.layout.post_mini_card, null, false), component);
    }

    public static PostMiniCardBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static PostMiniCardBinding bind(View view, DataBindingComponent component) {
        // A root without this layout's tag throws a RuntimeException that names the tag it
        // carried.
        if ("layout/post_mini_card_0".equals(view.getTag())) {
            return new PostMiniCardBinding(component, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
