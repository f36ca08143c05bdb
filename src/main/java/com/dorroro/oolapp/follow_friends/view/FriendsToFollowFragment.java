/*
 * Shows Facebook friends to follow and, for new users only, a horizontal row of celebrities.
 * onCreateView builds the presenter and two adapters. The adapters hold the same list objects as
 * this fragment, so appending and then calling notifyDataSetChanged is all a refresh needs.
 * onResume attaches the presenter and starts loading. Results come back through
 * onCelebrityAvailable and onNormalUsersAvailable. Row taps toggle a per-adapter list of followed
 * ids and call back into this fragment, which forwards each follow or unfollow to the presenter.
 * Leaving goes through sendFirst, which opens home for new users and always finishes the host
 * activity.
 */
package com.dorroro.oolapp.follow_friends.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.dorroro.oolapp.R;
import com.dorroro.oolapp.base.view.TheView;
import com.dorroro.oolapp.data.models.User;
import com.dorroro.oolapp.data.models.UserDto;
import com.dorroro.oolapp.follow_friends.view.model.FriendsToFollowModel;
import com.dorroro.oolapp.follow_friends.view.model.TheFriendsToFollowModel;
import com.dorroro.oolapp.follow_friends.view.presenter.FriendsToFollowPresenter;
import com.dorroro.oolapp.follow_friends.view.presenter.TheFriendsToFollowPresenter;
import com.dorroro.oolapp.home.view.HomeActivity;
import com.dorroro.oolapp.user_profile.model.UserModel;
import com.dorroro.oolapp.util.GlideApp;
import com.dorroro.oolapp.util.GlideUtil;
import com.dorroro.oolapp.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsToFollowFragment extends Fragment implements TheFriendsToFollowView, TheView, View.OnClickListener {
    /**
     * The host activity stores the intent's friends list under this key in the bundle given to
     * getInstance.
     */
    public static final String FACEBOOK_FRIENDS_LIST = "facebook_friends_list";
    /**
     * Must be set before onCreateView runs. It decides whether the celebrity row and continue link
     * show, whether celebrities are filtered out of the friends list, and whether sendFirst opens
     * home.
     */
    public boolean newUser = true;
    /**
     * Set once any list arrives. After that, onResume neither clears nor reloads, so returning to
     * the screen keeps the rows and their followed marks.
     */
    boolean isUsersResumed;
    private TheFriendsToFollowPresenter friendsToFollowPresenter;
    private TheFriendsToFollowModel friendsToFollowModel;
    private RecyclerView celebrities;
    private CelebrityAdapter celebrityAdapter;
    private FriendListAdapter friendAdapter;
    private TextView continueTo, friendsToFollow;
    private RecyclerView friendsList;
    private Button followAllButton;
    private ArrayList<UserDto> celebrityList;
    private ArrayList<UserDto> friendList;
    /**
     * Holds the afterLink string passed with the latest batch of normal users.
     */
    private String afterLink = "";
    /**
     * Set by the follow-all button. While it is true, onFollowSuccess leaves the screen.
     */
    private boolean allFlag = false;
    private RelativeLayout connectionErrorImg;
    /**
     * Rebuilt on each follow-all tap, with one map per friend.
     */
    private ArrayList<Map<String, String>> hashMapArrayList;

    public static FriendsToFollowFragment getInstance(Bundle friendsListBundle) {
        FriendsToFollowFragment friendsToFollowFragment = new FriendsToFollowFragment();
        friendsToFollowFragment.setArguments(friendsListBundle);
        return friendsToFollowFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance and handed by reference to the adapters in
        // onCreateView. Recreating the view therefore keeps whatever rows were already loaded.
        celebrityList = new ArrayList<>();
        friendList = new ArrayList<>();
    }

    @Override
    public void onResume() {
        super.onResume();

        // When offline, the error view is shown and nothing loads. isUsersResumed stays false, so
        // the next onResume with a connection tries again.
        if (Utility.isInternetConnected(getActivity())) {
            connectionErrorImg.setVisibility(RelativeLayout.GONE);
            if (!isUsersResumed) {
                // Clearing first keeps a retried load from appending duplicate rows.
                celebrityList.clear();
                friendList.clear();
                if (friendsToFollowPresenter != null) {
                    // attachView comes before start so the presenter has a view to deliver results
                    // to.
                    friendsToFollowPresenter.attachView(this);
                    friendsToFollowPresenter.start();
                }
            }

        } else {
            connectionErrorImg.setVisibility(RelativeLayout.VISIBLE);
        }


    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_people_to_follow, container, false);
        getArguments();
        celebrities = (RecyclerView) view.findViewById(R.id.celebrity);
        followAllButton = (Button) view.findViewById(R.id.follow_all_button);
        followAllButton.setOnClickListener(this);
        continueTo = (TextView) view.findViewById(R.id.continue_to_home);
        // ORs in the underline flag so the text's other paint flags are kept.
        continueTo.setPaintFlags(continueTo.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        friendsToFollow = (TextView) view.findViewById(R.id.friends_to_follow);
        friendsList = (RecyclerView) view.findViewById(R.id.people_to_follow_list);
        connectionErrorImg = (RelativeLayout) view.findViewById(R.id.connectionErrorImg);

        // Must run before onResume, which uses the presenter. A new presenter is built each time
        // the view is created.
        initMVP();
        if (!newUser) {
            // INVISIBLE hides the link but keeps its space in the layout.
            continueTo.setVisibility(View.INVISIBLE);
        }
        if (newUser) {
            LinearLayoutManager celebrityLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            celebrities.setLayoutManager(celebrityLayoutManager);
            // celebrityAdapter exists only for new users. This is why onCelebrityAvailable checks
            // newUser before touching it.
            celebrityAdapter = new CelebrityAdapter(celebrityList);
            celebrityAdapter.setFriendsToFollowView(this);
            celebrities.setAdapter(celebrityAdapter);
        } else {
            // For returning users the row takes no space, and celebrityAdapter stays null.
            celebrities.setVisibility(View.GONE);
        }


        LinearLayoutManager friendLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        friendsList.setLayoutManager(friendLayoutManager);
        friendAdapter = new FriendListAdapter(friendList);
        friendAdapter.setFriendsToFollowView(this);
        friendsList.setAdapter(friendAdapter);

        continueTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendFirst();
            }
        });
        return view;
    }

    /**
     * Reached from the continue link, from an empty follow-all, and from onFollowSuccess after
     * follow-all. Only new users are sent on to HomeActivity; in every case the host activity is
     * finished.
     */
    void sendFirst() {

        if (newUser) {
                Intent intent = new Intent(getActivity(), HomeActivity.class);
                startActivity(intent);
        }
        getActivity().finish();

    }

    /**
     * The presenter gets the friends model and a UserModel. The view is attached later, in
     * onResume.
     */
    private void initMVP() {
        friendsToFollowModel = new FriendsToFollowModel();
        UserModel userModel = new UserModel();
        friendsToFollowPresenter = new FriendsToFollowPresenter(friendsToFollowModel, userModel);
    }

    /**
     * These three TheView callbacks do nothing. The offline state is shown by onResume's
     * connectivity check instead.
     */
    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showNoInternetConnection() {

    }

    /**
     * Appends rather than replaces, and marks data as loaded so later onResume calls skip
     * reloading.
     */
    @Override
    public void onCelebrityAvailable(List<UserDto> list) {
        connectionErrorImg.setVisibility(RelativeLayout.GONE);
        if (newUser) {
            Log.d("celebritiessizeee", "" + list.size());
            isUsersResumed = true;
            celebrityList.addAll(list);
            celebrityAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCelebrityLoadingFailed() {
        Log.d("onCelebrityLoading", "Failed");
    }

    @Override
    public void followCelebrity(User user) {
        friendsToFollowPresenter.followCelebrity(user);
    }

    @Override
    public void followFbUser(String fbUserId) {
        friendsToFollowPresenter.followFbUser(fbUserId);
    }

    @Override
    public void unFollowUser(User user) {
        friendsToFollowPresenter.unFollowUser(user);
    }

    /**
     * Mutates the list it is given. For new users, celebrities are removed because they already
     * appear in the celebrity row. Example: [A celebrity, B celebrity, C] with i=0 removes A,
     * steps back to 0, removes B, steps back to 0 again, keeps C, and ends with [C]. For returning
     * users nothing is removed.
     */
    @Override
    public void onNormalUsersAvailable(List<UserDto> list, String afterLink) {
        connectionErrorImg.setVisibility(RelativeLayout.GONE);
        isUsersResumed = true;
        this.afterLink = afterLink;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getIsCelebrity() && newUser) {
                list.remove(i);
                // stay on this index, the next element has shifted into it
                i--;
            }
        }
        // Appended after any earlier batch, so friendList accumulates across deliveries.
        friendList.addAll(list);
        friendAdapter.notifyDataSetChanged();
    }

    @Override
    public void onNormalUsersLoadingFailed() {
        Log.d("NormalUsersLoading ", "Failed");
    }

    /**
     * Ordinary single follows also report success here, but they leave the screen only after
     * follow-all has set allFlag.
     */
    @Override
    public void onFollowSuccess() {
        if (allFlag)

        {
            sendFirst();
        }
    }

    /**
     * Only the follow-all button is registered with this listener. The continue link and the row
     * buttons have their own listeners.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.follow_all_button:
                allFlag = true;
                Toast.makeText(getContext(), "All Facebook friends are being followed", Toast.LENGTH_SHORT).show();
                // With no friends the host is finished at once and no request is sent.
                if (friendList.size() == 0) {
                    sendFirst();
                    break;
                }
                // Each friend yields a map whose single "fbId" key holds the user id as a string.
                // For example, id 42 gives {fbId=42}. The list reaches the presenter in friendList
                // order, as a single call.
                JSONArray jsonArray = new JSONArray();
                hashMapArrayList = new ArrayList<>();
                for (int x = 0; x < friendList.size(); x++) {
                    JSONObject jsonObject = new JSONObject();
                    jsonArray.put(jsonObject);
                    try {
                        jsonObject.put("fbId", friendList.get(x).getUserId());
                        Map<String, String> datum = new HashMap<>();
                        datum.put("fbId", String.valueOf(friendList.get(x).getUserId()));
                        hashMapArrayList.add(datum);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                friendsToFollowPresenter.followFbUsers(hashMapArrayList);
                break;
            default:
                break;
        }
    }

    /**
     * Lets the fragment ask its host to close. FriendsToFollowActivity answers by finishing
     * itself.
     */
    public interface CloseParent {
        void finishHim();
    }

    /**
     * Binds friendList rows. Tapping a row's button sends a follow or unfollow request and toggles
     * the row's look.
     */
    public class FriendListAdapter extends RecyclerView.Adapter<FriendListAdapter.FriendViewHolder> {
        /**
         * The fragment's own friendList, not a copy, so getItemCount follows the fragment's
         * appends.
         */
        private ArrayList<UserDto> mFriendsList;
        private TheFriendsToFollowView friendsToFollowView;
        /**
         * One list for the whole adapter, keyed by the user id string, so the followed state
         * belongs to a friend, not to a recycled holder.
         */
        private ArrayList<String> usersToFollowIDs = new ArrayList<>();

        public FriendListAdapter(ArrayList<UserDto> friendsList) {
            mFriendsList = friendsList;
        }

        public void setFriendsToFollowView(TheFriendsToFollowView view) {
            friendsToFollowView = view;
        }

        @Override
        public FriendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);

            // Inflate the custom layout
            View friendView = inflater.inflate(R.layout.cell_friends_to_follow, parent, false);

            // Return a new holder instance
            return new FriendViewHolder(friendView, context);
        }

        @Override
        public void onBindViewHolder(FriendViewHolder viewHolder, int position) {
            // Only the last row gets a 10 top and 80 bottom margin, converted by Utility.toPixels.
            if (mFriendsList != null && position == getItemCount() - 1) {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) viewHolder.wrapperView.getLayoutParams();
                lp.setMargins(0, Utility.toPixels(getContext(), 10), 0, Utility.toPixels(getContext(), 80));
                viewHolder.wrapperView.setLayoutParams(lp);

            }
            // Reads the fragment's friendList, the same object as mFriendsList.
            UserDto facebookFriend = friendList.get(position);

            viewHolder.populate(facebookFriend);
            // The tag holds the user id. onClick turns it back into the string key used by
            // usersToFollowIDs.
            viewHolder.itemView.setTag(facebookFriend.getUserId());
        }

        @Override
        public int getItemCount() {
            return mFriendsList.size();
        }

        /**
         * Each holder listens only on its follow button, so tapping elsewhere in the row does
         * nothing.
         */
        class FriendViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private ImageView friendPhoto, followCheckmark, follow_state;
            private ImageButton followFriendButton;
            private TextView friendName;
            private RelativeLayout wrapperView;

            public FriendViewHolder(View itemView, Context context) {
                super(itemView);
                wrapperView = (RelativeLayout) itemView;
                followFriendButton = (ImageButton) itemView.findViewById(R.id.follow_friend_button);
                friendPhoto = (ImageView) itemView.findViewById(R.id.friends_photo);
                friendName = (TextView) itemView.findViewById(R.id.friend_name);
                followCheckmark = (ImageView) itemView.findViewById(R.id.follow_checkmark);
                follow_state = (ImageView) itemView.findViewById(R.id.follow_state);

                followFriendButton.setOnClickListener(this);
            }

            public void populate(UserDto facebookFriend) {

                // Spaces become line breaks, so "Ann Lee" shows as "Ann" over "Lee". Every space
                // in the first or last name also breaks the line.
                String name = facebookFriend.getFName() + " " + facebookFriend.getLName();
                String image = facebookFriend.getPictureUrl();
                friendName.setText(name.replace(" ", "\n"));

                GlideUtil.getInstance(GlideApp.with(getContext()))
                        .load(image)
                        .into(friendPhoto);

                // follow_state marks friends who are celebrities.
                if (facebookFriend.getIsCelebrity()) {
                    follow_state.setVisibility(View.VISIBLE);
                } else {
                    follow_state.setVisibility(View.GONE);
                }
                // Holders are reused for other friends, so the followed look is reset from the
                // shared id list on every bind.
                follow(usersToFollowIDs.contains(String.valueOf(facebookFriend.getUserId())));
            }

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.follow_friend_button:
                        // Appending "" to the tag gives the same text as String.valueOf(id) in
                        // populate, so contains and remove match the stored key.
                        String userFbId = itemView.getTag() + "";
                        UserDto facebookFriend = friendList.get(getAdapterPosition());
                        Log.d("facebookFriend.getId" , String.valueOf(facebookFriend.getUserId()));
                        // A follow request goes out when the row switches to followed, an
                        // unfollow request when it switches back.
                        if (usersToFollowIDs.contains(userFbId)) {
                            usersToFollowIDs.remove(userFbId);
                            follow(false);
                            // The unfollow request carries a User with only the id set.
                            User friend = new User();
                            friend.setUserId(facebookFriend.getUserId());
                            friendsToFollowView.unFollowUser(friend);
                        } else {
                            usersToFollowIDs.add(userFbId);
                            follow(true);
                            friendsToFollowView.followFbUser(String.valueOf(facebookFriend.getUserId()));
                        }
                        break;
                    default:
                        break;
                }
            }

            /**
             * followed swaps the button for the checkmark (INVISIBLE keeps the layout steady),
             * tints the photo by multiplying it with the color, and colors the name. Unfollowed
             * reverses all three.
             */
            public void follow(boolean follow) {
                if (follow) {
                    followCheckmark.setVisibility(View.VISIBLE);
                    followFriendButton.setVisibility(View.INVISIBLE);
                    friendPhoto.setColorFilter(Color.parseColor("#00a8e1"), android.graphics.PorterDuff.Mode.MULTIPLY);
                    friendName.setTextColor(Color.parseColor("#00a8e1"));
                } else {
                    followFriendButton.setVisibility(View.VISIBLE);
                    followCheckmark.setVisibility(View.INVISIBLE);
                    friendPhoto.setColorFilter(null);
                    friendName.setTextColor(Color.parseColor("#000000"));

                }
            }

            /**
             * opac times 0x1000000 puts opac in the alpha byte with RGB zero, giving black at that
             * opacity. For example, opac 128 gives 0x80000000, half-transparent black. Values from
             * 256 up overflow the byte; 256 wraps to 0, which is fully transparent.
             */
            public void setOverlay(View v, int opac) {
                v.setBackgroundColor(opac * 0x1000000); // 16777216
                v.invalidate();
            }
        }
    }

    /**
     * Keeps its own followed-id list, separate from FriendListAdapter's, so marks in the celebrity
     * row and in the friends list are tracked independently.
     */
    private class CelebrityAdapter extends RecyclerView.Adapter<CelebrityAdapter.CelebrityViewHolder> {

        /**
         * Shadows the fragment's field of the same name but holds the same list object, so the
         * fragment's appends show after notifyDataSetChanged.
         */
        private List<UserDto> celebrityList;
        private TheFriendsToFollowView friendsToFollowView;
        private ArrayList<String> usersToFollowIDs = new ArrayList<>();

        public CelebrityAdapter(List<UserDto> celebrityList) {
            this.celebrityList = celebrityList;

        }

        public void setFriendsToFollowView(TheFriendsToFollowView view) {
            friendsToFollowView = view;
        }

        @Override
        public CelebrityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);

            // Inflate the custom layout
            View celebrityView = inflater.inflate(R.layout.cell_celebrity, parent, false);

            // Return a new holder instance
            return new CelebrityViewHolder(celebrityView, context);
        }

        @Override
        public void onBindViewHolder(CelebrityViewHolder viewHolder, int position) {

            UserDto suggestedFriend = celebrityList.get(position);
            String name = suggestedFriend.getFName() + " " + suggestedFriend.getLName();
            // Celebrities use the picture location and a circle crop, whereas friend rows load the
            // picture URL uncropped.
            String image = suggestedFriend.getPictureLocation();
            Log.d("getPictureLocation", "" + suggestedFriend.getPictureLocation());
            viewHolder.celebrityName.setText(name);
            viewHolder.itemView.setTag(suggestedFriend.getUserId());

            GlideUtil.getInstance(GlideApp.with(getContext()))
                    .load(image)
                    .transform(new CircleCrop())
                    .into(viewHolder.celebrityPhoto);
            // As in the friends list, the followed look is restored from the id list because
            // holders are recycled.
            viewHolder.follow(usersToFollowIDs.contains(String.valueOf(suggestedFriend.getUserId())));
        }


        @Override
        public int getItemCount() {
            return celebrityList.size();
        }

        /**
         * The tap target is the celebrity photo, not a separate button.
         */
        class CelebrityViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public ImageView celebrityPhoto, followingState, followCheckmark;
            public TextView celebrityName;

            public CelebrityViewHolder(View itemView, Context context) {
                super(itemView);
                celebrityPhoto = (ImageView) itemView.findViewById(R.id.cell_celebrity_photo);
                followingState = (ImageView) itemView.findViewById(R.id.follow_state);
                celebrityName = (TextView) itemView.findViewById(R.id.celebrity_name);
                followCheckmark = (ImageView) itemView.findViewById(R.id.follow_checkmark);
                celebrityPhoto.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.cell_celebrity_photo:

                        UserDto suggestedFriend = celebrityList.get(getAdapterPosition());

                        // A User is built with name, picture and id, and that same object goes to
                        // either the follow or the unfollow call.
                        User celebrity = new User();
                        celebrity.setlName(suggestedFriend.getLName());
                        celebrity.setPictureLocation(suggestedFriend.getPictureLocation());
                        celebrity.setfName(suggestedFriend.getFName());
                        celebrity.setUserId(suggestedFriend.getUserId());
                        // The tag was set from the user id in onBindViewHolder, so this string
                        // matches the key stored in usersToFollowIDs.
                        String userFbId = itemView.getTag() + "";
                        // A follow request goes out when the cell switches to followed, an
                        // unfollow request when it switches back.
                        if (usersToFollowIDs.contains(userFbId)) {
                            usersToFollowIDs.remove(userFbId);
                            follow(false);
                            friendsToFollowView.unFollowUser(celebrity);
                        } else {
                            usersToFollowIDs.add(userFbId);
                            follow(true);
                            friendsToFollowView.followCelebrity(celebrity);
                        }

                    // The case above has no break, so control falls into default, which only
                    // breaks.
                    default:
                        break;
                }
            }

            /**
             * Followed shows the checkmark, tints the photo by multiply and colors the whole
             * cell's background. Unfollowed clears the tint and makes the background transparent.
             */
            public void follow(boolean follow) {
                if (follow) {
                    followCheckmark.setVisibility(View.VISIBLE);
                    celebrityPhoto.setColorFilter(Color.rgb(121, 111, 209), android.graphics.PorterDuff.Mode.MULTIPLY);
                    itemView.setBackgroundColor(Color.parseColor("#72d8ff"));
                } else {
                    followCheckmark.setVisibility(View.INVISIBLE);
                    celebrityPhoto.setColorFilter(null);
                    itemView.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        }
    }
}
