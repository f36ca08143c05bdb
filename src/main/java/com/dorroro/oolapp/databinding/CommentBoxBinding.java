package com.dorroro.oolapp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;

import com.dorroro.oolapp.R;

/**
 * Binds the comment_box layout, the text field with its send and record buttons. It has no
 * variables: the views are only looked up, and PostCardviewBinding holds it as newCommentBox.
 */
public class CommentBoxBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    private final LinearLayout mboundView0;
    public final MultiAutoCompleteTextView newCommentText;
    public final ImageView recordComment;
    public final ImageView sendComment;
    /**
     * Bit 1 is a full invalidation, the only change this binding knows.
     */
    private long mDirtyFlags = -1;

    static {
        // Slot 0 is the root; the three id-only views take slots 1 to 3.
        sViewsWithIds.put(R.id.new_comment_text, 1);
        sViewsWithIds.put(R.id.send_comment, 2);
        sViewsWithIds.put(R.id.record_comment, 3);
    }

    public CommentBoxBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.mboundView0 = (LinearLayout) bindings[0];
        // The root's layout tag is cleared once bound, as the other binding classes do.
        this.mboundView0.setTag(null);
        this.newCommentText = (MultiAutoCompleteTextView) bindings[1];
        this.sendComment = (ImageView) bindings[2];
        this.recordComment = (ImageView) bindings[3];
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1;
        }
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0;
        }
    }

    /**
     * No variable belongs to this layout, so every id is reported as unknown.
     */
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    protected void executeBindings() {
        // Nothing is bound to the views; a pass only clears the pending bits.
        synchronized (this) {
            this.mDirtyFlags = 0;
        }
    }

    public static CommentBoxBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static CommentBoxBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent component) {
        return (CommentBoxBinding) DataBindingUtil.inflate(inflater, R.layout.comment_box, root, attachToRoot, component);
    }

    public static CommentBoxBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static CommentBoxBinding inflate(LayoutInflater inflater, DataBindingComponent component) {
        return bind(inflater.inflate(R.layout.comment_box, null, false), component);
    }

    public static CommentBoxBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static CommentBoxBinding bind(View view, DataBindingComponent component) {
        // Only a view still carrying this layout's root tag is accepted.
        if ("layout/comment_box_0".equals(view.getTag())) {
            return new CommentBoxBinding(component, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
