/*
 * Shows a UserDto's user name in a people_item row and exposes the row's other views as fields.
 * The constructor maps five views, marks everything dirty and asks for a rebind. setPeople stores
 * the user, sets dirty bit 0x1 and schedules another rebind, and executeBindings snapshots and
 * clears the bits, then writes the name into peopleFName. The dirty mask is read and written while
 * holding the binding's lock. The static inflate and bind helpers create instances, and bind
 * accepts only a view tagged as the people_item root.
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

public class PeopleItemBinding extends ViewDataBinding {

	private static final IncludedLayouts sIncludes = null;
	/**
	 * Slots 2 to 4 are found by id. Slots 0 and 1, the root and peopleFName, are the views whose
	 * tags the constructor clears.
	 */
	private static final SparseIntArray sViewsWithIds = new SparseIntArray();
	static {
		sViewsWithIds.put(R.id.peopleImage, 2);
		sViewsWithIds.put(R.id.peopleLName, 3);
		sViewsWithIds.put(R.id.followPeople, 4);
	}

	public final ImageView followPeople;
	private final RelativeLayout mboundView0;
	public final TextView peopleFName;
	public final ImageView peopleImage;
	public final TextView peopleLName;
	private UserDto mPeople;
	/**
	 * Starts with all bits set. Any nonzero value reports a pending rebind.
	 */
	private long mDirtyFlags = -1L;

	public PeopleItemBinding(DataBindingComponent bindingComponent, View root) {
		super(bindingComponent, root, 0);
		// Returns five slots, 0 through 4. Each cast below assumes its slot holds that widget
		// type.
		final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
		this.followPeople = ((ImageView) bindings[4]);
		this.mboundView0 = ((RelativeLayout) bindings[0]);
		this.mboundView0.setTag(null);
		this.peopleFName = ((TextView) bindings[1]);
		this.peopleFName.setTag(null);
		this.peopleImage = ((ImageView) bindings[2]);
		this.peopleLName = ((TextView) bindings[3]);
		setRootTag(root);
		// Forces an initial pass, so peopleFName is written even without setPeople.
		invalidateAll();
	}

	@Override
	public void invalidateAll() {
		synchronized (this) {
			// Assigns rather than ORs, so a pending 0x1 is replaced. Either bit passes the 0x3
			// test.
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
		// Any id other than BR.people returns false. A value that is not a UserDto throws
		// ClassCastException.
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
		// A null user is accepted, and the next pass clears peopleFName.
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
		// No observable fields are registered, so this always returns false.
		return false;
	}

	@Override
	protected void executeBindings() {
		long dirtyFlags = 0;
		synchronized (this) {
			// Snapshot-and-reset under the lock means a setPeople that arrives mid-pass sets a
			// fresh bit for the next rebind.
			dirtyFlags = mDirtyFlags;
			mDirtyFlags = 0;
		}
		java.lang.String peopleUserName = null;
		UserDto People = mPeople;

		// Example: with flags 0x2 from invalidateAll, 0x2 & 0x3 is nonzero, so the name is read
		// even though setPeople never ran.
		if ((dirtyFlags & 0x3L) != 0) {

				if (People != null) {
					// read People.userName
					peopleUserName = People.getUserName();
				}
		}
		if ((dirtyFlags & 0x3L) != 0) {

			// A null user or a null name clears the TextView rather than leaving old text.
			TextViewBindingAdapter.setText(this.peopleFName, peopleUserName);
		}
	}

	public static PeopleItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
		return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
	}
	public static PeopleItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
		// The cast assumes DataBindingUtil creates this class for people_item.
		return (PeopleItemBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, com.dorroro.oolapp.R.layout.people_item, root, attachToRoot, bindingComponent);
	}
	public static PeopleItemBinding inflate(LayoutInflater inflater) {
		return inflate(inflater, DataBindingUtil.getDefaultComponent());
	}
	public static PeopleItemBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
		// Inflates detached, with no parent, and relies on bind to check the root's tag.
		return bind(inflater.inflate(com.dorroro.oolapp.R.layout.people_item, null, false), bindingComponent);
	}
	public static PeopleItemBinding bind(View view) {
		return bind(view, DataBindingUtil.getDefaultComponent());
	}
	public static PeopleItemBinding bind(View view, DataBindingComponent bindingComponent) {
		// A missing or different tag throws a RuntimeException naming the tag that was found.
		if (!"layout/people_item_0".equals(view.getTag())) {
			throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
		}
		return new PeopleItemBinding(bindingComponent, view);
	}
}
