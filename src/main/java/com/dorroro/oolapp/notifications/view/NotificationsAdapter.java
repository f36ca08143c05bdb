/*
 * Shows notifications in a RecyclerView, highest id first, with one row per notification built by
 * the inner holder. setNotifications replaces the list, and appendNotifications merges another
 * page into it and re-sorts the whole list. A row click either passes a follow request to the
 * notifications view held in a static field, or uses the hosting HomeActivity to open a single
 * post or the action taker's profile. Before either, it sets the activity's backtonotifications
 * flag so the fragment keeps its list on return.
 */
package com.dorroro.oolapp.notifications.view;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.dorroro.oolapp.R;
import com.dorroro.oolapp.data.models.Notification;
import com.dorroro.oolapp.home.view.HomeActivity;
import com.dorroro.oolapp.home.view.HomeFragment;
import com.dorroro.oolapp.user_profile.view.AnotherUserProfileActivity;
import com.dorroro.oolapp.util.GlideApp;
import com.dorroro.oolapp.util.GlideUtil;
import com.dorroro.oolapp.util.Utility;

import java.util.Collections;
import java.util.List;

public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.NotificationViewHolder> {

    private List<Notification> notifications;
    /**
     * This field is static, so every adapter instance shares the view set last, and adapters built
     * later reach it without their own setNotificationView call.
     */
    private static TheNotificationView notificationView;

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_item, parent, false);

        return new NotificationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NotificationViewHolder holder, int position) {
        holder.populate(notifications.get(position));
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    public void setNotifications(List<Notification> notifications) {

        // Sorts ascending by id and then reverses, so the highest id comes first: ids 3, 7, 5
        // become 7, 5, 3. The caller's list is sorted in place and kept as the backing list.
        Collections.sort(notifications, (notification, notification2) -> notification.getNotificationId() - notification2.getNotificationId());
        Collections.reverse(notifications);
        this.notifications = notifications;

    }

    public void appendNotifications(List<Notification> notifications) {
        // Does nothing until setNotifications has supplied a list. Each new page is merged and the
        // whole list is re-sorted, so the order follows ids rather than the order in which pages
        // arrive.
        if (this.notifications != null) {
            this.notifications.addAll(notifications);
            Collections.sort(this.notifications, (notification, notification2) -> notification.getNotificationId() - notification2.getNotificationId());
            Collections.reverse(this.notifications);
            notifyItemRangeChanged(0, this.notifications.size());
            notifyDataSetChanged();

        }
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id; together with setHasStableIds(true) in the fragment, an id
        // names a row slot, not a particular notification.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position has its own view type, so RecyclerView reuses a holder only for the row at
        // that same position.
        return position;
    }

    class NotificationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        Notification notification;
        Context context;
        private RelativeLayout notificationlayout;
        private TextView body, notification_datetime;
        private ImageView userPhoto, actionBtn;

        public NotificationViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            notificationlayout = (RelativeLayout) itemView.findViewById(R.id.notificationlayout);
            body = (TextView) itemView.findViewById(R.id.notification_body);
            notification_datetime = (TextView) itemView.findViewById(R.id.notification_datetime);
            userPhoto = (ImageView) itemView.findViewById(R.id.user_photo);
            actionBtn = (ImageView) itemView.findViewById(R.id.notification_action);

            actionBtn.setOnClickListener(this);
            body.setOnClickListener(this);
            notificationlayout.setOnClickListener(this);

        }

        public void populate(Notification notification) {
            this.notification = notification;

            body.setText(Html.fromHtml(getBoldSpanned(notification.getActionTaker().getUserName(), notification.getBody())));

            notification_datetime.setText(notification.getCreationDate());

            //load their image
            GlideUtil.getInstance(GlideApp.with(context)).load(notification.getActionTaker().getPictureUrl())
                    .transform(new CircleCrop())
                    .placeholder(R.drawable.unusericon)
                    .into(userPhoto);

            // The follow button shows only for non-friends. The tag check below runs afterwards
            // and hides it on comment, like and mention notifications even when the taker is not a
            // friend.
            if (!notification.isFriend()) {
                actionBtn.setVisibility(View.VISIBLE);
            } else {
                actionBtn.setVisibility(View.GONE);
            }
            if (notification.getTag().equals("COMMENT") ||  notification.getTag().equals("LIKE") || notification.getTag().equals("FRIEND_HAS_MENTIONED_YOU")) {
                actionBtn.setVisibility(View.GONE);
            }

            // Unseen rows get the real_white background.
            if (!notification.isSeen()) {
                notificationlayout.setBackgroundColor(ContextCompat.getColor(context, R.color.real_white));
            }


        }

        private String getBoldSpanned(String userName, String text) {

            // Builds HTML for Html.fromHtml with the name in bold: ("u1", "liked your post") gives
            // "<b>u1</b> liked your post".
            return "<b>" + userName + "</b> " + text;
        }

        @Override
        public void onClick(View v) {

            // The row's context must be a HomeActivity. The flag is set before any navigation so
            // that the fragment's next onResume keeps the current list instead of reloading page
            // 1.
            HomeActivity homeActivity = ((HomeActivity) context);
            homeActivity.backtonotifications = true;
            if (v.getId() == R.id.notification_action) {
                if (notificationView != null) {
                    notificationView.followUserFromNotification(notification.getActionTaker(), (ImageView) v);
                }
            } else if (v.getId() == R.id.notification_body || v.getId() == R.id.notificationlayout || v.getId() == R.id.user_photo) {


                // Post-related tags open the post through the first fragment in HomeActivity's
                // list and refresh the pager; all other tags open the action taker's profile.
                if (notification.getTag().equals("COMMENT") ||  notification.getTag().equals("LIKE") || notification.getTag().equals("FRIEND_HAS_MENTIONED_YOU")) {

                    HomeFragment fragment = (HomeFragment) ((HomeActivity) context).fragmentList.get(0);
                    fragment.getSinglePost(notification.getPostId());
                    ((HomeActivity) context).mainViewPager.getAdapter().notifyDataSetChanged();

                } else {

                    if (Utility.isInternetConnected(context)) {

                        // The id is stored in the profile activity's static field before that
                        // activity is started.
                        AnotherUserProfileActivity.userID = notification.getActionTaker().getUserId();
                        ((HomeActivity) context).startActivity(new Intent(context, AnotherUserProfileActivity.class));
                    } else {
                        Toast.makeText(context, "No internet connection!", Toast.LENGTH_SHORT).show();
                    }
                }
            }

        }
    }

    public TheNotificationView getNotificationView() {
        return notificationView;
    }

    public void setNotificationView(TheNotificationView notificationView) {
        // Writes the static field, so the change applies to every adapter instance.
        NotificationsAdapter.notificationView = notificationView;
    }
}
