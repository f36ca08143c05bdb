/*
 * Shows a UserDto's user name in a celebrity_item row and exposes the row's other views as fields
 * for outside code. The constructor finds six views from the inflated root, marks everything dirty
 * and asks for a rebind. setPeople stores the user, sets a dirty bit and schedules another rebind,
 * and executeBindings later writes the name into peopleFName. Dirty state is a bit mask read and
 * written under a lock on the binding: 0x1 means the user changed and 0x2 means a full
 * invalidation. The static inflate and bind helpers create instances, and bind accepts only a view
 * tagged as the celebrity_item root.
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
import com.dorroro.oolapp.data.models.UserDto;

public class CelebrityItemBinding extends ViewDataBinding {

	private static final IncludedLayouts sIncludes = null;
	/**
	 * Maps view ids to their slots in the bindings array. Slots 0 and 1, the root and peopleFName,
	 * are not listed here; they are the views whose tags the constructor clears.
	 */
	private static final SparseIntArray sViewsWithIds = new SparseIntArray();
	static {
		sViewsWithIds.put(R.id.peopleImage, 2);
		sViewsWithIds.put(R.id.follow_state, 3);
		sViewsWithIds.put(R.id.peopleLName, 4);
		sViewsWithIds.put(R.id.followPeople, 5);
	}

	public final ImageView followPeople;
	public final ImageView followState;
	private final RelativeLayout mboundView0;
	public final TextView peopleFName;
	public final ImageView peopleImage;
	public final TextView peopleLName;
	private UserDto mPeople;
	/**
	 * Starts at -1L, so every bit is set until invalidateAll narrows it to 0x2. Any nonzero value
	 * means a rebind is pending.
	 */
	private long mDirtyFlags = -1L;

	public CelebrityItemBinding(DataBindingComponent bindingComponent, View root) {
		super(bindingComponent, root, 0);
		// Walks the root's view tree and returns six views indexed by slot. Each cast below
		// assumes its slot holds that widget type.
		final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
		this.followPeople = ((ImageView) bindings[5]);
		this.followState = ((ImageView) bindings[3]);
		this.mboundView0 = ((RelativeLayout) bindings[0]);
		// Clears the tag these views carried for mapping; setRootTag below then attaches this
		// binding to the root.
		this.mboundView0.setTag(null);
		this.peopleFName = ((TextView) bindings[1]);
		this.peopleFName.setTag(null);
		this.peopleImage = ((ImageView) bindings[2]);
		this.peopleLName = ((TextView) bindings[4]);
		setRootTag(root);
		// Marking the binding fully dirty makes the first pass write peopleFName even if setPeople
		// is never called.
		invalidateAll();
	}

	@Override
	public void invalidateAll() {
		synchronized (this) {
			// Assigns rather than ORs, so a pending 0x1 is replaced. Both bits fall inside the 0x3
			// mask, so either one triggers the same write.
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
		// Returns false for any id other than BR.people so callers can detect an unknown variable.
		// A value that is not a UserDto throws ClassCastException.
		boolean variableSet = true;
		switch (variableId) {
		case BR.people:
			setPeople((UserDto) variable);
			variableSet = true;
			break;
		default:
			variableSet = false;
			break;
		}
		return variableSet;
	}

	public void setPeople(UserDto People) {
		// Only the flag update is synchronized, not this field write. A null user is accepted and
		// later clears the name text.
		this.mPeople = People;
		synchronized (this) {
			mDirtyFlags |= 0x1L;
		}
		notifyPropertyChanged(BR.people);
		super.requestRebind();
	}

	public UserDto getPeople() {
		return mPeople;
	}


	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		// The super constructor was given zero observable fields, so there is no field change to
		// react to.
		return false;
	}

	@Override
	protected void executeBindings() {
		long dirtyFlags = 0;
		synchronized (this) {
			// Snapshots and resets the flags under the lock, so a setPeople that arrives during
			// this pass sets a fresh bit and schedules another rebind.
			dirtyFlags = mDirtyFlags;
			mDirtyFlags = 0;
		}
		java.lang.String peopleUserName = null;
		UserDto People = mPeople;

		// Example: after only setPeople, dirtyFlags is 0x1 and 0x1 & 0x3 is nonzero, so the name
		// is read again. With flags at 0, nothing is touched.
		if ((dirtyFlags & 0x3L) != 0) {

				if (People != null) {
					// read People.userName
					peopleUserName = People.getUserName();
				}
		}
		if ((dirtyFlags & 0x3L) != 0) {

			// When People is null this passes null, so the TextView is cleared rather than keeping
			// a stale name.
			TextViewBindingAdapter.setText(this.peopleFName, peopleUserName);
		}
	}

	public static CelebrityItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
		return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
	}
	public static CelebrityItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
		// The cast assumes DataBindingUtil creates this class for celebrity_item.
		return (CelebrityItemBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, com.dorroro.oolapp.R.layout.celebrity_item, root, attachToRoot, bindingComponent);
	}
	public static CelebrityItemBinding inflate(LayoutInflater inflater) {
		return inflate(inflater, DataBindingUtil.getDefaultComponent());
	}
	public static CelebrityItemBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
		// Inflates with no parent and without attaching, then validates the root and wraps it
		// through bind.
		return bind(inflater.inflate(com.dorroro.oolapp.R.layout.celebrity_item, null, false), bindingComponent);
	}
	public static CelebrityItemBinding bind(View view) {
		return bind(view, DataBindingUtil.getDefaultComponent());
	}
	public static CelebrityItemBinding bind(View view, DataBindingComponent bindingComponent) {
		// Rejects any view whose tag is not the celebrity_item root marker, a null tag included,
		// and puts the actual tag in the message.
		if (!"layout/celebrity_item_0".equals(view.getTag())) {
			throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
		}
		return new CelebrityItemBinding(bindingComponent, view);
	}
}
