/*
 * Shows one user's posts in a five-column grid and loads them a page at a time through
 * AllOolsPresenter. A fragmentUserId of -1 means the local user. onCreateView builds the views,
 * grid and presenter, then asks for page 1; scrolling down to the last item asks for the next page
 * while morepages is set and no request is pending. Each reply arrives in onUserPostsAvailable,
 * which appends the posts not already shown, resizes the list and passes the new height to the
 * hosting profile fragment. reset starts over from page 1, and the presenter is attached on each
 * onResume and detached in onDestroy.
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
import com.dorroro.oolapp.home.view.HomeActivity;
import com.dorroro.oolapp.user_profile.model.AllOolsModel;
import com.dorroro.oolapp.user_profile.presenter.AllOolsPresenter;
import com.dorroro.oolapp.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class AllOolsFragment extends Fragment implements TheAllOolsView {
    /**
     * The id passed to getInstance. -1 selects the local user's posts.
     */
    int fragmentUserId;
    RecyclerView miniPostsLayout;
    ProfilePostsAdapter profilePostsAdapter;
    AllOolsPresenter allOolsPresenter;
    AllOolsModel allOolsModel;
    RelativeLayout connectionErrorImg, loadinglayout, nopostsImg;

    /**
     * Last page asked for. Scrolling raises it by one before each request, and reset puts it back
     * to 1.
     */
    private int pageNumber = 1;
    /**
     * Cleared when a reply holds fewer than 10 posts, which counts as the last page; scrolling
     * then asks for nothing more.
     */
    private boolean morepages = true;
    /**
     * Set while a further page is on its way, so scrolling asks for no other page until it lands.
     */
    private boolean loading = false;

    /**
     * The user id is put straight on the field, not into an arguments Bundle.
     */
    public static AllOolsFragment getInstance(int userId) {
        AllOolsFragment fragment = new AllOolsFragment();
        fragment.fragmentUserId = userId;
        return fragment;
    }
    /**
     * Empties the adapter, shows the loading layout and asks for page 1 again. The adapter null
     * check skips all of this until onCreateView has run, because the views and the presenter are
     * only built there.
     */
    public void reset(){
        pageNumber=1;
        morepages =true;
        if (profilePostsAdapter!=null) {
            List<Post> posts = new ArrayList<>();
            profilePostsAdapter.setPosts(posts);
            profilePostsAdapter.notifyDataSetChanged();
            loadinglayout.setVisibility(View.VISIBLE);
            connectionErrorImg.setVisibility(View.GONE);
            nopostsImg.setVisibility(View.GONE);
            if(fragmentUserId==-1)
                allOolsPresenter.getLocalUserOOls(1);
            else
                allOolsPresenter.getAnotherUserOOls(1,fragmentUserId);
        }

        // This check runs even before the views exist, hence the null checks. With no connection,
        // the loading layout is replaced by the connection error view.
        if(!Utility.isInternetConnected(getContext())) {
            if (loadinglayout != null){
                loadinglayout.setVisibility(View.GONE);
            }
            if (connectionErrorImg != null) {
                connectionErrorImg.setVisibility(View.VISIBLE);
            }
        }
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mini_posts_layout, container, false);

        miniPostsLayout = (RecyclerView) view.findViewById(R.id.mini_posts_wrapper);
        miniPostsLayout.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only a downward scroll can reach the end of the list.
                if(dy > 0) //check for scroll down
                {
                    int visibleItemCount = miniPostsLayout.getLayoutManager().getChildCount();
                    int totalItemCount = miniPostsLayout.getLayoutManager().getItemCount();
                    // GridLayoutManager extends LinearLayoutManager, so this cast holds for the
                    // grid set in onCreateView.
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();

                    // True once the last item is on screen. For example, with 10 items, the first
                    // visible at position 6 and 4 children shown, 4 + 6 >= 10, so page 2 is asked
                    // for.
                    if ( (visibleItemCount + pastVisiblesItems) >= totalItemCount ) {
                        if (morepages && !loading) {
                            // Set before the request so that later scroll events cannot ask again.
                            // It is cleared in onUserPostsAvailable and onUserPostsFailed.
                            loading = true;
                            pageNumber++;
                            if(fragmentUserId==-1)
                                allOolsPresenter.getLocalUserOOls(pageNumber);
                            else
                                allOolsPresenter.getAnotherUserOOls(pageNumber,fragmentUserId);
                        }
                    }
                }
            }
        });
        // These views are shown and hidden by reset and onUserPostsAvailable, so they must be
        // found here.
        connectionErrorImg = (RelativeLayout) view.findViewById(R.id.connectionErrorImg);
        nopostsImg = (RelativeLayout) view.findViewById(R.id.nopostsImg);
        loadinglayout = (RelativeLayout) view.findViewById(R.id.loadinglayout);
        // The presenter must exist before the page 1 request at the end of this method.
        initMvp();

        // Span sizes repeat every five items as 2+3, 5, 3+2, so each group of five fills three
        // rows of five spans.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getContext(), 5);
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Positions above 5 are reduced mod 5. Position 5 is left as it is and falls to
                // the default span of 2, the same as case 0. For example, position 7 becomes 2 and
                // fills a whole row.
                int pos = position % 5;
                if(position > 5){
                    position = pos;
                }
                switch (position) {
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
        // minh is a static field, so the width from getsubwidth is shared by every
        // ProfilePostsAdapter instance.
        ProfilePostsAdapter.minh = getsubwidth();
        profilePostsAdapter.setPosts(new ArrayList<>());
        miniPostsLayout.setAdapter(profilePostsAdapter);
        miniPostsLayout.setLayoutManager(mLayoutManager);
        if(fragmentUserId==-1)
            allOolsPresenter.getLocalUserOOls(1);
        else
            allOolsPresenter.getAnotherUserOOls(1,fragmentUserId);

        return view;
    }

    /**
     * A third of the screen width in pixels, less 30. For example, a screen 1080 pixels wide gives
     * 330.
     */
    private int getsubwidth() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels/3 - 30  ;
    }
    private void initMvp() {
        allOolsModel = new AllOolsModel();
        allOolsPresenter = new AllOolsPresenter(allOolsModel);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Attached on each resume, so the presenter gets this fragment back whenever it returns to
        // the foreground.
        if(allOolsPresenter!=null)
            allOolsPresenter.attachView(this);

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        allOolsPresenter.detachView();
    }

    /**
     * Estimates the list height in pixels from the post count. Each full group of five counts
     * 1000, and a remainder of 1–2, 3 or 4 posts adds 330, 640 or 950. For example, 12 posts give
     * 2000 + 330 = 2330, which a 1920-pixel-high screen caps to 1920.
     */
    private int getListHeight(int size) {
        int sum  = (size/5)*1000;
        int more = size%5;
        if (more == 1 || more == 2){
            sum += 330;
        } else if (more == 3){
            sum += 640;
        }  else if (more == 4){
            sum += 950;
        }
        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        if (sum > displaymetrics.heightPixels){
            sum = displaymetrics.heightPixels;
        }
        return sum;
    }
    @Override
    public void onUserPostsAvailable(List<Post> posts, int userId) {
        loading = false;
        loadinglayout.setVisibility(View.GONE);
        connectionErrorImg.setVisibility(View.GONE);
        // The empty view shows only when nothing is shown yet and this page brought nothing.
        if(profilePostsAdapter.getPosts().size()==0&&posts.size() == 0)
            nopostsImg.setVisibility(View.VISIBLE);
        else
            nopostsImg.setVisibility(View.GONE);

        if (posts.size()<10)
            morepages = false;
        else
            morepages = true;


        // Counted before appending, so the insert notice covers only the posts that got past the
        // duplicate filter.
        int oldd=profilePostsAdapter.getItemCount();
        profilePostsAdapter.appPosts(avoidDuplication(posts,profilePostsAdapter.getPosts()));
        int neww=profilePostsAdapter.getItemCount();
        ViewGroup.LayoutParams params = miniPostsLayout.getLayoutParams();
        params.height = getListHeight(profilePostsAdapter.getPosts().size());
        miniPostsLayout.setLayoutParams(params);
        // The static isOtherUser flag picks the host: either AnotherUserProfileActivity, or
        // HomeActivity, whose fourth entry in fragmentList is cast to ProfileFragment. The second
        // argument to setViewPagerHeight is true only for the first batch, when the adapter was
        // empty.
        if (ProfileFragment.isOtherUser) {
            AnotherUserProfileActivity anotherActivity = (AnotherUserProfileActivity) getActivity();
            if (oldd == 0)
                anotherActivity.profileFragment.setViewPagerHeight(getListHeight(profilePostsAdapter.getPosts().size()),true);
            else
                anotherActivity.profileFragment.setViewPagerHeight(getListHeight(profilePostsAdapter.getPosts().size()),false);
        } else {
            HomeActivity activity = (HomeActivity) getActivity();
            ProfileFragment profileFragment = (ProfileFragment) HomeActivity.fragmentList.get(3);
            if (oldd == 0)
                profileFragment.setViewPagerHeight(getListHeight(profilePostsAdapter.getPosts().size()), true);
            else
                profileFragment.setViewPagerHeight(getListHeight(profilePostsAdapter.getPosts().size()), false);
        }
        profilePostsAdapter.notifyItemRangeInserted(oldd,neww - oldd);
    }
    // Drops incoming posts that are already in the adapter
    List<Post> avoidDuplication(List<Post> dposts,List<Post> OldPosts){
        // Removes matches from dposts itself and returns that same list; OldPosts is only read.
        // After a removal, i-- makes the post that slid into slot i get checked too. Posts match
        // when their getPostId values compare equal with ==.
        for (int i=0;i<dposts.size();i++)
            for (int j=0;j<OldPosts.size();j++)
                if (dposts.get(i).getPostId()==OldPosts.get(j).getPostId()) {
                    dposts.remove(i);
                    i--;
                    break;
                }

        return dposts;
    }
    @Override
    public void onUserPostsFailed() {
        // Clears the loading guard so that a later scroll to the end can ask for a page again.
        loading = false;
    }

    /**
     * The favourite-post and loading callbacks of the view interface do nothing here.
     */
    @Override
    public void onUserFavPostsAvailable(List<Post> posts, int userId) {

    }

    @Override
    public void onUserFavPostsFailed() {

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


}
