package com.dorroro.oolapp.util;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.dorroro.oolapp.home.view.CommentAdapter;
import com.dorroro.oolapp.home.view.HomeActivity;
import com.dorroro.oolapp.home.view.PostAdapter;

public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {
    // The minimum amount of items to have below your current scroll position
    // before loading more.
    private int visibleThreshold;
    // Sets the starting page index
    private int page = 1;
    // True if we are still waiting for the last set of data to load.
    private boolean loading, noMoreData;
    // Store a member reference to the LayoutManager

    private LinearLayoutManager linearLayoutManager;

    public EndlessRecyclerViewScrollListener(LinearLayoutManager linearLayoutManager, int visibleThreshold) {
        this.linearLayoutManager = linearLayoutManager;
        this.visibleThreshold = visibleThreshold;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {

        // Only downward scrolls (positive dy) pause media or trigger loading.
        if(dy >= 1) {
            // Pause playing media when scrolling down quickly
            if(dy > 37){

                if(PostAdapter.viewHolder!=null)
                {
                    PostAdapter.viewHolder.handlePause();
                }
                if(CommentAdapter.viewHolder!=null)
                {
                    CommentAdapter.viewHolder.handlePause();
                }

            }

            int totalItemCount = linearLayoutManager.getItemCount();
            int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

            // If we've scrolled to bottom, call onLoadMore
            if (!loading && !noMoreData && (totalItemCount <= (lastVisibleItem + visibleThreshold))) {
                // Passes the current page, then advances it: the first load gets 1 and the next
                // gets 2.
                onLoadMore(page++);
                // Blocks further loads until the caller calls setLoading(false).
                loading = true;
            }

            HomeActivity.homerefreshcounter = 0;
        }


    }

    public void setLoading(boolean state) {
        this.loading = state;
    }

    public void setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
    }

    /**
     * Call when the list is reloaded from the start so paging restarts at page 1.
     */
    public void reset() {
        noMoreData = false;
        page = 1;
        loading = false;
    }

    public abstract void onLoadMore(int page);
}
