/*
 * A RecyclerView adapter that lists people from a list of UserDto items, drawing celebrities with
 * one row layout and everyone else with another. getItemViewType returns 0 for celebrities and 1
 * otherwise, onCreateViewHolder inflates the binding for that type, and onBindViewHolder hands the
 * item to the holder's populate. Each holder lets a tap on the picture or a name open a profile
 * through goToProfile, and a tap on the follow button is passed to ThePeopleView. setCurrentUser
 * has to be called before any row binds, because populate and goToProfile read currentUser;
 * setThePeopleView has to be called before the first follow tap.
 */
package com.dorroro.oolapp.search.view.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.dorroro.oolapp.R;
import com.dorroro.oolapp.data.models.User;
import com.dorroro.oolapp.data.models.UserDto;
import com.dorroro.oolapp.databinding.CelebrityItemBinding;
import com.dorroro.oolapp.databinding.PeopleItemBinding;
import com.dorroro.oolapp.home.view.HomeActivity;
import com.dorroro.oolapp.user_profile.view.AnotherUserProfileActivity;
import com.dorroro.oolapp.util.GlideApp;
import com.dorroro.oolapp.util.GlideUtil;
import com.dorroro.oolapp.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class PeopleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Starts empty, so getItemCount is 0 until setPeoples runs. setPeoples stores the caller's
     * list reference, so later changes made by the caller appear the next time rows bind.
     */
    List<UserDto> peoples = new ArrayList<>();
    /**
     * Used to hide the follow button on the viewer's own row and to send taps on that row to the
     * home tab instead of another screen.
     */
    private User currentUser;

    /**
     * Receives follow and unfollow requests together with the adapter position of the tapped row.
     */
    private ThePeopleView thePeopleView;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any viewType other than 0 or 1, but getItemViewType only ever returns
        // those two values.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 0:
                CelebrityItemBinding celebrityItemBinding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.celebrity_item, parent, false);
                holder = new PeopleAdapter.CelebrityViewHolder(celebrityItemBinding);
                break;
            case 1:
                PeopleItemBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.people_item, parent, false);
                holder = new UsersViewHolder(binding);
                break;
        }

        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, a list of [celebrity, regular user] gives view types 0 and 1, which pick
        // the celebrity_item and people_item layouts.
        return (peoples.get(position).getIsCelebrity()) ? 0 : 1;
    }

    void setCurrentUser(User currentUser) {
        this.currentUser = currentUser;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Switches on the holder's own view type rather than reading the list again, so each cast
        // matches the class that onCreateViewHolder built for that type.
        switch (holder.getItemViewType()) {
            case 0:
                CelebrityViewHolder celebrityViewHolder = (CelebrityViewHolder) holder;
                celebrityViewHolder.populate(peoples.get(position));
                break;
            case 1:
                UsersViewHolder usersViewHolder = (UsersViewHolder) holder;
                usersViewHolder.populate(peoples.get(position));
                break;
        }
    }

    public void setThePeopleView(ThePeopleView thePeopleView) {
        this.thePeopleView = thePeopleView;
    }


    public void setPeoples(List<UserDto> peoples) {
        this.peoples = peoples;
    }

    @Override
    public int getItemCount() {
        return peoples.size();
    }

    /**
     * A row for a celebrity item; it is bound to CelebrityItemBinding and behaves like
     * UsersViewHolder apart from the connectivity check on follow.
     */
    public class CelebrityViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        UserDto userDto;
        CelebrityItemBinding binding;
        Context context;

        public CelebrityViewHolder(CelebrityItemBinding dataBinding) {
            super(dataBinding.getRoot());
            // This context comes from the inflated view; goToProfile later casts it to Activity.
            context = dataBinding.getRoot().getContext();
            this.binding = dataBinding;
            // One listener serves all four views, and onClick tells them apart by view id.
            binding.followPeople.setOnClickListener(this);
            binding.peopleFName.setOnClickListener(this);
            binding.peopleLName.setOnClickListener(this);
            binding.peopleImage.setOnClickListener(this);
        }

        public void populate(UserDto user) {
            binding.setPeople(user);
            // The item is kept so that onClick acts on whatever this recycled holder shows now.
            this.userDto = user;
            // On the viewer's own row the follow button is hidden, so that row can never follow
            // itself.
            if (user.getUserId() != currentUser.getUserId()) {
                binding.followPeople.setVisibility(View.VISIBLE);
                if (user.isFriend()) {
                    binding.followPeople.setBackgroundResource(R.drawable.followed_blue);
                    // The tag holds the follow state as text, "1" for followed and "0" for not
                    // followed; onClick reads it to choose whether the tap follows or unfollows.
                    binding.followPeople.setTag("1");
                } else {
                    binding.followPeople.setBackgroundResource(R.drawable.follow_blue);
                    binding.followPeople.setTag("0");
                }
            } else {
                binding.followPeople.setVisibility(View.GONE);
            }

            // Loads the picture cropped to a circle and shows the placeholder icon until the load
            // finishes.
            GlideUtil.getInstance(GlideApp.with(context)).load(user.getPictureUrl()).transform(new CircleCrop()).placeholder(R.drawable.unusericon).into(binding.peopleImage);

        }


        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            // The position is read when the tap happens, so it reflects where the row sits at that
            // moment.
            int position = getAdapterPosition();

            switch (viewId) {
                case R.id.peopleImage:
                    if (Utility.isInternetConnected(context))
                        goToProfile(userDto.getUserId(), context);
                    else
                        Toast.makeText(context, "No internet connection", Toast.LENGTH_SHORT).show();
                    break;
                case R.id.peopleFName:
                    if (Utility.isInternetConnected(context))
                        goToProfile(userDto.getUserId(), context);
                    else
                        Toast.makeText(context, "No internet connection", Toast.LENGTH_SHORT).show();
                    break;
                case R.id.peopleLName:
                    if (Utility.isInternetConnected(context))
                        goToProfile(userDto.getUserId(), context);
                    else
                        Toast.makeText(context, "No internet connection", Toast.LENGTH_SHORT).show();
                    break;
                // Unlike UsersViewHolder, this branch sends the follow or unfollow without
                // checking connectivity first.
                case R.id.followPeople:
                    // Builds a User from the item for the callback. The row position is stored in
                    // postsCount as well as being passed as a separate argument.
                    User user = new User();
                    user.setlName(userDto.getLName());
                    user.setPictureLocation(userDto.getPictureLocation());
                    user.setfName(userDto.getFName());
                    user.setUserId(userDto.getUserId());
                    user.setPostsCount(position);

                    // The button and the item's friend flag are flipped as soon as the callback is
                    // made. Because the item itself is updated, a later rebind shows the same
                    // state, for example "0" becomes followed_blue with tag "1" and isFriend true.
                    if (String.valueOf(binding.followPeople.getTag()).equals("0")) {
                        thePeopleView.followUser(user, position);
                        binding.followPeople.setBackgroundResource(R.drawable.followed_blue);
                        binding.followPeople.setTag("1");
                        userDto.setAFriend(true);

                    } else if (String.valueOf(binding.followPeople.getTag()).equals("1")) {
                        thePeopleView.unfollowUser(user, position);
                        binding.followPeople.setBackgroundResource(R.drawable.follow_blue);
                        binding.followPeople.setTag("0");
                        userDto.setAFriend(false);
                    }

                    break;
            }

        }
    }

    /**
     * A row for a regular user; it is bound to PeopleItemBinding and its layout ids and behaviour
     * match CelebrityViewHolder.
     */
    public class UsersViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        UserDto userDto;
        PeopleItemBinding binding;
        Context context;

        public UsersViewHolder(PeopleItemBinding dataBinding) {
            super(dataBinding.getRoot());
            context = dataBinding.getRoot().getContext();
            this.binding = dataBinding;
            binding.followPeople.setOnClickListener(this);
            binding.peopleFName.setOnClickListener(this);
            binding.peopleLName.setOnClickListener(this);
            binding.peopleImage.setOnClickListener(this);
        }

        public void populate(UserDto user) {
            binding.setPeople(user);
            this.userDto = user;
            // Same own-row rule as the celebrity row: the follow button is shown only for other
            // users.
            if (user.getUserId() != currentUser.getUserId()) {
                binding.followPeople.setVisibility(View.VISIBLE);
                if (user.isFriend()) {
                    binding.followPeople.setBackgroundResource(R.drawable.followed_blue);

                    binding.followPeople.setTag("1");
                } else {
                    binding.followPeople.setBackgroundResource(R.drawable.follow_blue);

                    binding.followPeople.setTag("0");
                }
            } else {
                binding.followPeople.setVisibility(View.GONE);
            }
            GlideUtil.getInstance(GlideApp.with(context)).
                    load(user.getPictureUrl()).
                    transform(new CircleCrop()).placeholder(R.drawable.unusericon).into(binding.peopleImage);
        }


        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            // Read when the tap happens and used for both callbacks below.
            int position = getAdapterPosition();

            switch (viewId) {
                case R.id.peopleImage:
                    if (Utility.isInternetConnected(context))
                        goToProfile(userDto.getUserId(), context);
                    else
                        Toast.makeText(context, "No internet connection", Toast.LENGTH_SHORT).show();
                    break;
                case R.id.peopleFName:
                    if (Utility.isInternetConnected(context))
                        goToProfile(userDto.getUserId(), context);
                    else
                        Toast.makeText(context, "No internet connection", Toast.LENGTH_SHORT).show();
                    break;
                case R.id.peopleLName:
                    if (Utility.isInternetConnected(context))
                        goToProfile(userDto.getUserId(), context);
                    else
                        Toast.makeText(context, "No internet connection", Toast.LENGTH_SHORT).show();
                    break;
                case R.id.followPeople:
                    // A follow tap does nothing but show the toast while offline, so the button
                    // state and the item stay unchanged.
                    if (Utility.isInternetConnected(context)) {
                        User user = new User();
                        user.setlName(userDto.getLName());
                        // Takes the picture from getPictureUrl, while the celebrity row copies
                        // getPictureLocation.
                        user.setPictureLocation(userDto.getPictureUrl());
                        user.setfName(userDto.getFName());
                        user.setUserId(userDto.getUserId());
                        user.setPostsCount(position);

                        // The tag decides the direction: "0" follows and "1" unfollows, and each
                        // branch leaves the opposite tag so the next tap reverses it.
                        if (String.valueOf(binding.followPeople.getTag()).equals("0")) {
                            thePeopleView.followUser(user, position);
                            binding.followPeople.setBackgroundResource(R.drawable.followed_blue);
                            binding.followPeople.setTag("1");
                            userDto.setAFriend(true);

                        } else if (String.valueOf(binding.followPeople.getTag()).equals("1")) {
                            thePeopleView.unfollowUser(user, position);
                            binding.followPeople.setBackgroundResource(R.drawable.follow_blue);
                            binding.followPeople.setTag("0");
                            userDto.setAFriend(false);
                        }
                    } else
                        Toast.makeText(context, "No internet connection", Toast.LENGTH_SHORT).show();
                    break;
            }

        }
    }

    // Own profile is a tab in HomeActivity; other users open in their own screen
    void goToProfile(int userId, Context context) {
        // For the viewer's own id, switches the static home pager to page index 3 and does not
        // start a new screen. For any other id, stores the id in AnotherUserProfileActivity's
        // static userID before starting it, so the id has to be set ahead of the launch. The cast
        // requires the row's context to be an Activity.
        if (userId == currentUser.getUserId()) {
            HomeActivity.mainViewPager.setCurrentItem(3);
        } else {
            Activity activity = (Activity) context;
            AnotherUserProfileActivity.userID = userId;
            activity.startActivity(new Intent(context, AnotherUserProfileActivity.class));
        }

    }
}
