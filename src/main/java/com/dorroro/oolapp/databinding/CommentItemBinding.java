/*
 * Shows a Comment in a comment_item row: the creation text goes to commentDatetime, and the user
 * name, reached through the Comment's UserDto, goes to commenterName. The constructor maps seven
 * views, marks everything dirty and asks for a rebind. setComment sets dirty bit 0x1 and schedules
 * another rebind, and executeBindings snapshots and clears the bits, reads the model and writes
 * both TextViews. commentBody, the waveform, the play button and the loading indicator are only
 * exposed as fields; no binding here writes to them. bind accepts only a view tagged as the
 * comment_item root.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorroro.oolapp.BR;
import com.dorroro.oolapp.R;
import com.dorroro.oolapp.data.models.Comment;
import com.dorroro.oolapp.data.models.UserDto;
import com.dorroro.oolapp.util.mywave.soundfile.WaveformView;
import com.wang.avi.AVLoadingIndicatorView;

public class CommentItemBinding extends ViewDataBinding {

	private static final IncludedLayouts sIncludes = null;
	/**
	 * Slots 3 to 6 are found by id. Slots 0 to 2 are the root, commenterName and commentDatetime,
	 * whose tags the constructor clears.
	 */
	private static final SparseIntArray sViewsWithIds = new SparseIntArray();
	static {
		sViewsWithIds.put(R.id.comment_body, 3);
		sViewsWithIds.put(R.id.commentwaveform, 4);
		sViewsWithIds.put(R.id.playbtn, 5);
		sViewsWithIds.put(R.id.loadingind, 6);
	}

	public final TextView commentBody;
	public final TextView commentDatetime;
	public final TextView commenterName;
	public final WaveformView commentwaveform;
	public final AVLoadingIndicatorView loadingind;
	private final RelativeLayout mboundView0;
	public final ImageView playbtn;
	private Comment mComment;
	/**
	 * Starts with every bit set. Any nonzero value is reported as a pending rebind.
	 */
	private long mDirtyFlags = -1L;

	public CommentItemBinding(DataBindingComponent bindingComponent, View root) {
		super(bindingComponent, root, 0);
		// Returns seven slots, 0 through 6. Each cast below assumes the declared type, including
		// WaveformView and AVLoadingIndicatorView.
		final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
		this.commentBody = ((TextView) bindings[3]);
		this.commentDatetime = ((TextView) bindings[2]);
		this.commentDatetime.setTag(null);
		this.commenterName = ((TextView) bindings[1]);
		this.commenterName.setTag(null);
		this.commentwaveform = ((WaveformView) bindings[4]);
		this.loadingind = ((AVLoadingIndicatorView) bindings[6]);
		this.mboundView0 = ((RelativeLayout) bindings[0]);
		this.mboundView0.setTag(null);
		this.playbtn = ((ImageView) bindings[5]);
		setRootTag(root);
		// Forces a first pass, so both TextViews are written even if setComment is never called.
		invalidateAll();
	}

	@Override
	public void invalidateAll() {
		synchronized (this) {
			// Assigns 0x2 rather than OR-ing it, which drops a pending 0x1. Either bit passes the
			// 0x3 test in executeBindings.
			mDirtyFlags = 0x2L;
		}
		requestRebind();
	}

	@Override
	public boolean hasPendingBindings() {
		synchronized (this) {
			return mDirtyFlags != 0;
		}
	}

	@Override
	public boolean setVariable(int variableId, Object variable) {
		// Any id other than BR.comment returns false. A value that is not a Comment throws
		// ClassCastException.
		boolean variableSet = true;
		switch (variableId) {
		case BR.comment:
			setComment((Comment) variable);
			variableSet = true;
			break;
		default:
			variableSet = false;
			break;
		}
		return variableSet;
	}

	public void setComment(Comment Comment) {
		// Only the reference change is tracked. Later edits inside the Comment or its UserDto show
		// only after setComment or invalidateAll.
		this.mComment = Comment;
		synchronized (this) {
			mDirtyFlags |= 0x1L;
		}
		notifyPropertyChanged(BR.comment);
		super.requestRebind();
	}

	public Comment getComment() {
		return mComment;
	}


	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		// Zero observable fields were registered in the constructor, so this always reports no
		// change.
		return false;
	}

	@Override
	protected void executeBindings() {
		long dirtyFlags = 0;
		synchronized (this) {
			// Taking and clearing the flags under the lock lets a concurrent setComment set a
			// fresh bit for the next pass.
			dirtyFlags = mDirtyFlags;
			mDirtyFlags = 0;
		}
		java.lang.String commentCreatedFrom = null;
		Comment Comment = mComment;
		java.lang.String commentUserDtoUserName = null;
		// Each value stays null unless its parent is non-null, so a missing Comment or UserDto
		// leaves a null instead of throwing.
		UserDto commentUserDto = null;

		if ((dirtyFlags & 0x3L) != 0) {

				if (Comment != null) {
					// read Comment.createdFrom
					commentCreatedFrom = Comment.getCreatedFrom();
					// read Comment.userDto
					commentUserDto = Comment.getUserDto();
				}


				// Example: if the Comment is present but getUserDto returns null, the name stays
				// null and commenterName is cleared, while commentDatetime still gets the creation
				// text.
				if (commentUserDto != null) {
					// read Comment.userDto.userName
					commentUserDtoUserName = commentUserDto.getUserName();
				}
		}
		if ((dirtyFlags & 0x3L) != 0) {

			// Both views are written in the same pass from one Comment snapshot, so they never
			// show values from two different comments.
			TextViewBindingAdapter.setText(this.commentDatetime, commentCreatedFrom);
			TextViewBindingAdapter.setText(this.commenterName, commentUserDtoUserName);
		}
	}

	public static CommentItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
		return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
	}
	public static CommentItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
		// The cast assumes DataBindingUtil creates this class for comment_item.
		return (CommentItemBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, com.dorroro.oolapp.R.layout.comment_item, root, attachToRoot, bindingComponent);
	}
	public static CommentItemBinding inflate(LayoutInflater inflater) {
		return inflate(inflater, DataBindingUtil.getDefaultComponent());
	}
	public static CommentItemBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
		// Inflates detached, with no parent, then checks and wraps the root through bind.
		return bind(inflater.inflate(com.dorroro.oolapp.R.layout.comment_item, null, false), bindingComponent);
	}
	public static CommentItemBinding bind(View view) {
		return bind(view, DataBindingUtil.getDefaultComponent());
	}
	public static CommentItemBinding bind(View view, DataBindingComponent bindingComponent) {
		// A wrong or null tag throws a RuntimeException naming the tag that was found.
		if (!"layout/comment_item_0".equals(view.getTag())) {
			throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
		}
		return new CommentItemBinding(bindingComponent, view);
	}
}
