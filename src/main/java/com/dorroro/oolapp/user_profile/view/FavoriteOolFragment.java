/*
 * Shows a user's favourite posts as a paged grid and asks the presenter for more pages as the user
 * scrolls to the bottom. onCreateView builds the grid, creates the presenter and requests page 1.
 * Each page arrives in onUserFavPostsAvailable, which drops posts already shown, appends the rest,
 * resizes the list and switches between the loading, error and empty layouts. The scroll listener
 * and that callback share pageNumber, morepages and loading, so scrolling asks for one page at a
 * time. reset clears the list and state back to page 1 and scrolls the profile's outer scroll view
 * to the top.
 */
package com.dorroro.oolapp.user_profile.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dorroro.oolapp.R;
import com.dorroro.oolapp.data.models.Post;
import com.dorroro.oolapp.user_profile.model.AllOolsModel;
import com.dorroro.oolapp.user_profile.presenter.AllOolsPresenter;
import com.dorroro.oolapp.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class FavoriteOolFragment extends Fragment implements TheAllOolsView {
    public int f = 0;
    /**
     * The last page requested: 1 matches the first request in onCreateView, and the scroll
     * listener raises it before each further request.
     */
    private int pageNumber = 1;
    /**
     * Cleared when a page returns fewer than 10 posts, which stops any further scroll requests.
     */
    private boolean morepages = true;
    /**
     * Set while a further page is on its way, so scrolling asks for no other page until it lands.
     */
    private boolean loading = false;
    AllOolsModel allOolsModel;
    AllOolsPresenter allOolsPresenter;
    RecyclerView miniPostsLayout;
    /**
     * -1 means the local user; any other value is passed to the presenter as the other user's id.
     */
    int fragmentUserId;
    ProfilePostsAdapter profilePostsAdapter;
    RelativeLayout connectionErrorImg , nopostsImg , loadinglayout;
    /**
     * The user id is kept by this instance; -1 selects the local user.
     */
    public static  FavoriteOolFragment getInstance(int userId) {
        FavoriteOolFragment fragment = new FavoriteOolFragment();
        fragment.fragmentUserId = userId;
        return fragment;
    }
    /**
     * Goes back to the first page by clearing the adapter, showing the loading layout and asking
     * for page 1 of the local user's favourites. Before onCreateView the adapter is null, so only
     * the connectivity check and the scroll run.
     */
    public void reset(){
        f=0;
        pageNumber = 1;
        morepages = true;
        if(profilePostsAdapter!=null) {
            profilePostsAdapter.setPosts(new ArrayList<Post>());
            profilePostsAdapter.notifyDataSetChanged();
            loadinglayout.setVisibility(View.VISIBLE);
            connectionErrorImg.setVisibility(View.GONE);
            nopostsImg.setVisibility(View.GONE);
            allOolsPresenter.getLocalUserFavOOls(1);
        }

        // With no connection the error layout replaces the loading layout; the null checks cover a
        // call made before the view exists.
        if(!Utility.isInternetConnected(getContext())){
            if(loadinglayout!=null){
                loadinglayout.setVisibility(View.GONE);
            }
            if(connectionErrorImg!=null){
                connectionErrorImg.setVisibility(View.VISIBLE);
            }
        }
        ProfileFragment.mainscrollview.fullScroll(View.FOCUS_UP);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mini_posts_layout, container, false);
        miniPostsLayout = view.findViewById(R.id.mini_posts_wrapper);
        miniPostsLayout.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) {
                    // Recycle view scrolling downwards...
                    // if this is true then we are at the end so load more content
                    int visibleItemCount = miniPostsLayout.getLayoutManager().getChildCount();
                    int totalItemCount = miniPostsLayout.getLayoutManager().getItemCount();
                    // The manager set below is a GridLayoutManager, which extends
                    // LinearLayoutManager, so this cast holds.
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();

                    // Example: 6 items on screen, the first at position 14, and 20 items in all
                    // gives 6 + 14 >= 20, so the next page is requested.
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        if(morepages && !loading) {
                            loading = true;
                            // loading stays set until onUserFavPostsAvailable or
                            // onUserFavPostsFailed clears it.
                            pageNumber++;
                            if (fragmentUserId == -1) {
                                allOolsPresenter.getLocalUserFavOOls(pageNumber);
                            } else{
                                allOolsPresenter.getAnotherUserFavOOls(pageNumber, fragmentUserId);
                            }
                        }
                    }
                }
            }
        });
        connectionErrorImg = view.findViewById(R.id.connectionErrorImg);
        nopostsImg = view.findViewById(R.id.nopostsImg);
        loadinglayout = view.findViewById(R.id.loadinglayout);
        initMvp();

        GridLayoutManager mLayoutManager;
        // Five columns, and the lookup lays each group of five posts out as three rows: spans 2 +
        // 3, then 5, then 3 + 2.
        mLayoutManager = new GridLayoutManager(getContext(), 5);
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                // Example: position 7 gives 7 % 5 = 2, a full-width span of 5.
                switch(position % 5){
                    case 0:
                        return 2;
                    case 1:
                        return 3;
                    case 2:
                        return 5;
                    case 3:
                        return 3;
                    default:
                        return 2;
                }
            }
        });

        profilePostsAdapter = new ProfilePostsAdapter();
        profilePostsAdapter.setPosts(new ArrayList<Post>());
        miniPostsLayout.setAdapter(profilePostsAdapter);
        miniPostsLayout.setLayoutManager(mLayoutManager);
        // The first page is requested here, before onResume attaches this fragment to the
        // presenter.
        if (fragmentUserId == -1) {
            allOolsPresenter.getLocalUserFavOOls(1);
        } else {
            allOolsPresenter.getAnotherUserFavOOls(1 , fragmentUserId);
        }
        return view;
    }

    private void initMvp() {
        allOolsModel = new AllOolsModel();
        allOolsPresenter = new AllOolsPresenter(allOolsModel);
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
    public void onResume() {
        super.onResume();
        // The fragment is attached again on every resume; the presenter exists only after
        // onCreateView, hence the null check.
        if (allOolsPresenter != null) {
            allOolsPresenter.attachView(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        allOolsPresenter.detachView();
    }

    @Override
    public void onUserPostsAvailable(List<Post> posts , int userId) {

    }


    /**
     * Height for size posts is 1000 per full group of five. A partial group of 1–2, 3 or 4 posts
     * adds 330, 640 or 950 for the rows it occupies. The result is capped at the screen height.
     * For example, 7 posts give 1000 + 330 = 1330.
     */
    private int getListHeight(int size){
        int fullGroups = size / 5;
        int extra = size % 5;
        int height = 0;
        height += fullGroups * 1000 ;
        if(extra == 1 || extra == 2){
            height += 330 ;
        }else if (extra == 3){
            height += 640 ;
        }else if( extra == 4){
            height +=950;
        }
        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        if(height > displaymetrics.heightPixels){
            height = displaymetrics.heightPixels;
        }
        return height;
    }

    /**
     * Removes from dposts, in place, every post whose id matches one in oldPosts, and returns that
     * same list; oldPosts is only read. Repeats within dposts itself are kept.
     */
    List<Post> avoidDuplication(List<Post> dposts , List<Post> oldPosts){
        for(int i = 0; i< dposts.size(); i++){
            for(int j = 0 ; j<oldPosts.size(); j++){
                if(dposts.get(i).getPostId() == oldPosts.get(j).getPostId()){
                    dposts.remove(i);
                    // re-check the element that moved into index i
                    i--;
                    break;
                }
            }
        }
        return dposts;
    }
    @Override
    public void onUserPostsFailed() {

    }

    @Override
    public void onUserFavPostsAvailable(List<Post> posts, int userId) {
        // Clearing loading first lets the scroll listener ask for the next page.
        loading = false;
        loadinglayout.setVisibility(View.GONE);
        connectionErrorImg.setVisibility(View.GONE);
        // The empty layout shows only when nothing is displayed yet and this page is empty too.
        if (profilePostsAdapter.getPosts().size() == 0 && posts.size() == 0) {
            nopostsImg.setVisibility(View.VISIBLE);
        } else {
            nopostsImg.setVisibility(View.GONE);
        }
        // A page of fewer than 10 posts is treated as the last one.
        if(posts.size()<10){
            morepages = false;
        }else{
            morepages = true;
        }
        // The counts before and after appending give the inserted range; if every post was a
        // duplicate the range is empty.
        int oldd = profilePostsAdapter.getItemCount();


        profilePostsAdapter.appPosts(avoidDuplication(posts, profilePostsAdapter.getPosts()));

        int neww = profilePostsAdapter.getItemCount();
        ViewGroup.LayoutParams params = miniPostsLayout.getLayoutParams();
        // Height follows the total post count: 12 posts give 2 × 1000 + 330 = 2330, capped at the
        // screen height.
        params.height = getListHeight(profilePostsAdapter.getPosts().size());
        miniPostsLayout.setLayoutParams(params);
        profilePostsAdapter.notifyItemRangeInserted(oldd, neww - oldd);
    }

    @Override
    public void onUserFavPostsFailed() {
        // Only clears loading, so a later scroll can ask again; the layouts stay as they are.
        loading = false;
    }

}
