/*
 * Hosts the notifications list: it creates the model, presenter and adapter when its view is
 * built, attaches the presenter on resume and detaches it on pause, and renders the presenter's
 * results. The list loads page by page. Page 1 is requested on a fresh resume or a
 * pull-to-refresh, later pages come from the endless scroll listener, and each page is appended to
 * the adapter. The hosting HomeActivity's backtonotifications flag, set by row clicks and by
 * onSaveInstanceState, makes the next resume keep the current list. The seen count fetched with
 * the first page goes to HomeActivity.updateNotifications.
 */
package com.dorroro.oolapp.notifications.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dorroro.oolapp.R;
import com.dorroro.oolapp.data.models.Notification;
import com.dorroro.oolapp.data.models.UserDto;
import com.dorroro.oolapp.home.view.HomeActivity;
import com.dorroro.oolapp.notifications.model.NotificationModel;
import com.dorroro.oolapp.notifications.presenter.NotificationPresenter;
import com.dorroro.oolapp.util.EndlessRecyclerViewScrollListener;
import com.dorroro.oolapp.util.Utility;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class NotificationsFragment extends Fragment implements TheNotificationView, SwipeRefreshLayout.OnRefreshListener {

    RecyclerView notificationRecyclerView;
    NotificationsAdapter notificationsAdapter;
    NotificationPresenter notificationPresenter;
    NotificationModel notificationModel;
    ProgressBar notificationProgressBar;
    RelativeLayout connectionErrorImg, nopostsImg;
    SwipeRefreshLayout swipeRefreshLayout;
    EndlessRecyclerViewScrollListener endlessRecyclerViewScrollListener;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_notifications, container, false);

        notificationModel = new NotificationModel();

        notificationPresenter = new NotificationPresenter(notificationModel);

        notificationProgressBar = (ProgressBar) view.findViewById(R.id.notification_progress_bar);

        connectionErrorImg = (RelativeLayout) view.findViewById(R.id.connectionErrorImg);

        nopostsImg = (RelativeLayout) view.findViewById(R.id.nopostsImg);

        notificationRecyclerView = (RecyclerView) view.findViewById(R.id.notifications_recyclerview);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_to_refresh_peope);


        // The spinner shows and the list stays hidden until the first populateNotifications call
        // or the offline check below.
        notificationProgressBar.setVisibility(View.VISIBLE);
        notificationRecyclerView.setVisibility(View.GONE);


        List<Notification> notifications = new ArrayList<>();
        notificationsAdapter = new NotificationsAdapter();

        notificationsAdapter.setNotifications(notifications);
        // Gives row clicks a way back to this fragment for follow requests.
        notificationsAdapter.setNotificationView(this);
        notificationsAdapter.setHasStableIds(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        notificationRecyclerView.setLayoutManager(linearLayoutManager);
        notificationRecyclerView.setAdapter(notificationsAdapter);
        notificationRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .drawable(ContextCompat.getDrawable(getActivity(), R.drawable.horizontal_divider))
                .build());

        swipeRefreshLayout.setOnRefreshListener(this);

        // Asks for the page after the listener's current one. The listener's loading state is
        // cleared again in populateNotifications and loadNotificationFailed.
        endlessRecyclerViewScrollListener = new EndlessRecyclerViewScrollListener(linearLayoutManager, 10) {
            @Override
            public void onLoadMore(int currentPage) {
                notificationPresenter.getNotifications(currentPage + 1);
            }
        };

        notificationRecyclerView.addOnScrollListener(endlessRecyclerViewScrollListener);

        // When offline at creation, the connection error replaces the spinner; loading itself
        // starts in onResume.
        if (!Utility.isInternetConnected(getActivity())) {
            connectionErrorImg.setVisibility(View.VISIBLE);
            notificationProgressBar.setVisibility(View.GONE);
            nopostsImg.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (notificationPresenter != null) {
            // Attaching first lets the page-1 request below reach this view.
            notificationPresenter.attachView(this);

            HomeActivity homeActivity = (HomeActivity) getActivity();

            // A return from a row click or from saved state keeps the list; any other resume
            // clears it, resets paging and requests page 1.
            if (!homeActivity.backtonotifications) {
                endlessRecyclerViewScrollListener.reset();
                notificationsAdapter.notifyDataSetChanged();
                notificationsAdapter.setNotifications(new ArrayList<>());
                notificationPresenter.getNotifications(1);
            }

            // The flag is used once, so the resume after this one reloads again.
            if (homeActivity.backtonotifications) {
                homeActivity.backtonotifications = false;
            }

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (notificationPresenter != null) {
            // While the presenter is detached, it drops load and follow results.
            notificationPresenter.detachView();

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Setting the flag after this call makes the next onResume keep the existing list rather
        // than reload it.
        super.onSaveInstanceState(outState);
        ((HomeActivity) getActivity()).backtonotifications = true;
    }


    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showNoInternetConnection() {

    }

    @Override
    public void populateNotifications(List<Notification> notifications) {

        // An empty adapter means this is the first page after a reset, so the seen count is
        // fetched once per fresh load.
        if (notificationsAdapter.getItemCount() == 0) {

            notificationPresenter.getSeenCount();

        }

        nopostsImg.setVisibility(View.VISIBLE);

        // The empty-state view shows only when both this page and the adapter are empty.
        if (notifications.size() == 0) {
            if (notificationsAdapter.getItemCount() == 0) {
                nopostsImg.setVisibility(View.VISIBLE);
            } else {
                nopostsImg.setVisibility(View.GONE);
            }
        } else {
            nopostsImg.setVisibility(View.GONE);
        }

        notificationsAdapter.appendNotifications(notifications);
        // Clears the scroll listener's loading state so that the next scroll near the end can
        // request another page.
        endlessRecyclerViewScrollListener.setLoading(false);
        notificationProgressBar.setVisibility(View.GONE);
        notificationRecyclerView.setVisibility(View.VISIBLE);
        connectionErrorImg.setVisibility(View.GONE);
    }

    @Override
    public void loadNotificationFailed(Throwable throwable) {
        // throwable.getCause() may be null, and the exception this raises is caught so that the
        // error view is still shown.
        try {
            Log.d("NotificationsFragment", throwable.getCause().getMessage());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The next scroll may ask again.
        endlessRecyclerViewScrollListener.setLoading(false);
        notificationProgressBar.setVisibility(View.GONE);
        connectionErrorImg.setVisibility(View.VISIBLE);
    }

    @Override
    public void followUserFromNotification(UserDto userToFollow, ImageView followBtn) {
        // The button stays disabled until the result arrives. Failure re-enables it; success
        // leaves it disabled with the followed icon.
        followBtn.setEnabled(false);
        notificationPresenter.followUser(userToFollow, followBtn);
    }

    @Override
    public void unFollowUserFromNotification(UserDto userToFollow, ImageView followBtn) {

    }

    @Override
    public void onUserFollowed(ImageView followButton) {
        followButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.followed_blue));

    }

    @Override
    public void onUserUnFollowed(ImageView followButton) {
        followButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.follow_blue));
    }

    @Override
    public void onUserFollowFailed(Throwable throwable, ImageView followButton) {
        followButton.setEnabled(true);
        Toast.makeText(getActivity(), "Something wrong happened. Please try again.", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onUserUnFollowFailed(Throwable throwable, ImageView followButton) {
        followButton.setEnabled(true);
        Toast.makeText(getActivity(), "Something wrong happened. Please try again.", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onloadSeenCountSuccess(int count) {
        HomeActivity homeActivity = (HomeActivity) getActivity();
        // On success the count goes to HomeActivity.updateNotifications; on failure
        // resetNotificationsCount passes 0 instead.
        homeActivity.updateNotifications(count);
    }

    @Override
    public void onloadSeenCountFailed(Throwable throwable) {
        resetNotificationsCount();
    }

    @Override
    public void onResetSeenSuccess() {

    }

    @Override
    public void onResetSeenFailed(Throwable throwable) {

    }


    @Override
    public void resetSeen() {
        // The presenter exists only after onCreateView, so a call made earlier does nothing.
        if (notificationPresenter != null) {
            notificationPresenter.resetSeen();
        }
    }

    void resetNotificationsCount() {

        HomeActivity homeActivity = (HomeActivity) getActivity();
        homeActivity.updateNotifications(0);
    }

    @Override
    public void onRefresh() {

        // Both branches swap in a fresh empty adapter, which still reaches this fragment through
        // the adapter's static view field, and both reset paging.
        if (Utility.isInternetConnected(getActivity())) {
            notificationsAdapter = new NotificationsAdapter();
            notificationRecyclerView.setAdapter(notificationsAdapter);
            notificationsAdapter.setNotifications(new ArrayList<>());
            endlessRecyclerViewScrollListener.reset();
            notificationPresenter.getNotifications(1);
            notificationsAdapter.notifyDataSetChanged();
            // The refresh spinner stops at once, not when page 1 arrives.
            swipeRefreshLayout.setRefreshing(false);
            connectionErrorImg.setVisibility(View.GONE);


        } else {
            notificationsAdapter = new NotificationsAdapter();
            notificationRecyclerView.setAdapter(notificationsAdapter);
            notificationsAdapter.setNotifications(new ArrayList<>());
            endlessRecyclerViewScrollListener.reset();
            notificationsAdapter.notifyDataSetChanged();
            notificationProgressBar.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
            // When offline, no request is made, and the connection error replaces the empty-state
            // view.
            connectionErrorImg.setVisibility(View.VISIBLE);
            nopostsImg.setVisibility(View.INVISIBLE);
        }

    }

}
