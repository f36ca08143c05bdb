/*
 * Shows another user's posts in a five-column grid and loads them a page at a time through
 * AnotherAllOolsPresenter. onCreateView builds the views, grid and presenter and asks for page 1
 * for fragmentUserId. Scrolling down to the last item asks for the next page while morepages is
 * set and no request is pending. Replies land in onUserPostsAvailable, which appends the posts not
 * already shown, resizes the list to an estimated height and, after the first batch, scrolls the
 * host profile to the top. The presenter is attached in onResume and detached in onDestroy.
 */
package com.dorroro.oolapp.user_profile.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dorroro.oolapp.R;
import com.dorroro.oolapp.data.models.Post;
import com.dorroro.oolapp.user_profile.model.AnotherAllOolsModel;
import com.dorroro.oolapp.user_profile.presenter.AnotherAllOolsPresenter;

import java.util.ArrayList;
import java.util.List;

public class AnotherAllOolsFragment extends Fragment implements TheAnotherAllOolsView{
    /**
     * The id passed to getInstance.
     */
    int fragmentUserId;
    RecyclerView miniPostsLayout;
    ProfilePostsAdapter profilePostsAdapter;
    AnotherAllOolsPresenter allOolsPresenter;
    AnotherAllOolsModel allOolsModel;
    RelativeLayout connectionErrorImg, loadinglayout, nopostsImg;
    boolean loaded = false;
    /**
     * Cleared when a reply holds fewer than 10 posts, which ends paging.
     */
    private boolean morepages = true;
    /**
     * Page last asked for; it is raised by one before each request made by scrolling.
     */
    private int pageNumber = 1;
    /**
     * Set while a further page is on its way, so scrolling asks for no other page until it lands.
     */
    private boolean loading = false;
    public static AnotherAllOolsFragment getInstance(int userId) {
        AnotherAllOolsFragment fragment = new AnotherAllOolsFragment();
        fragment.fragmentUserId = userId;
        return fragment;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.mini_posts_layout, container, false);
        miniPostsLayout = (RecyclerView) view.findViewById(R.id.mini_posts_wrapper);
        // Loads the next page when a downward scroll brings the last item into view. For example,
        // 4 children shown from position 16 of 20 items gives 4 + 16 >= 20.
        miniPostsLayout.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                //check for scroll down
                if(dy > 0) {

                    int visibleItemCount = miniPostsLayout.getLayoutManager().getChildCount();
                    int totalItemCount = miniPostsLayout.getLayoutManager().getItemCount();
                    // GridLayoutManager extends LinearLayoutManager, so this cast holds for the
                    // grid set below.
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();

                    if ( (visibleItemCount + pastVisiblesItems) >= totalItemCount ) {
                        if (morepages && !loading) {
                            // Set before the request so that further scroll events wait for the
                            // reply.
                            loading = true;
                            pageNumber++;
                            Log.d("AnotherAllOolsFragment", "onScrolled: " + pageNumber);
                            // A fragmentUserId of -1 asks for the local user's posts instead.
                            if(fragmentUserId==-1)
                                allOolsPresenter.getLocalUserOOls(pageNumber);
                            else
                                allOolsPresenter.getAnotherUserOOls(pageNumber,fragmentUserId);
                        }
                    }
                }
            }
        });
        connectionErrorImg = (RelativeLayout) view.findViewById(R.id.connectionErrorImg);
        nopostsImg = (RelativeLayout) view.findViewById(R.id.nopostsImg);
        loadinglayout = (RelativeLayout) view.findViewById(R.id.loadinglayout);
        // The loading layout stays invisible from the start, and onUserPostsAvailable later sets
        // it to GONE.
        loadinglayout.setVisibility(View.INVISIBLE);
        initMvp();
        // Span sizes repeat every five items as 2+3, 5, 3+2, so each group of five fills three
        // rows.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getContext(), 5);
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Positions above 5 are reduced mod 5. For example, position 12 becomes 2 and
                // fills a whole row; position 5 falls to the default span of 2.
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
        // This class does not set ProfilePostsAdapter.minh, so that static field keeps whatever
        // value it already has.
        profilePostsAdapter = new ProfilePostsAdapter();
        profilePostsAdapter.setPosts(new ArrayList<>());
        miniPostsLayout.setAdapter(profilePostsAdapter);
        miniPostsLayout.setLayoutManager(mLayoutManager);
        // Page 1 is always asked for through getAnotherUserOOls; later pages come from the scroll
        // listener.
        allOolsPresenter.getAnotherUserOOls(1,fragmentUserId);

        return view;
    }


    private void initMvp() {
        allOolsModel = new AnotherAllOolsModel();
        allOolsPresenter = new AnotherAllOolsPresenter(allOolsModel);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Attached on each resume, so the presenter gets this fragment back after it returns to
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
     * Height estimate in pixels, capped at the screen height: 1000 per five posts, plus 330, 640
     * or 950 for a remainder of 1–2, 3 or 4. For example, 7 posts give 1330.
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

        // The empty view shows only when the adapter is still empty and this page brought nothing.
        if(profilePostsAdapter.getPosts().size()==0&&posts.size() == 0)
            nopostsImg.setVisibility(View.VISIBLE);
        else
            nopostsImg.setVisibility(View.GONE);

        // A page of fewer than 10 posts counts as the last one.
        if (posts.size()<10)
            morepages = false;
        else
            morepages = true;


        // Counted before appending, so the insert notice covers only the posts kept by
        // avoidDuplication.
        int oldd=profilePostsAdapter.getItemCount();
        profilePostsAdapter.appPosts(avoidDuplication(posts,profilePostsAdapter.getPosts()));
        int neww=profilePostsAdapter.getItemCount();

        ViewGroup.LayoutParams params = miniPostsLayout.getLayoutParams();
        params.height = getListHeight(profilePostsAdapter.getPosts().size());
        miniPostsLayout.setLayoutParams(params);
        AnotherUserProfileActivity activity = (AnotherUserProfileActivity) getActivity();
        AnotherProfileFragment profileFragment = activity.profileFragment;
        // Scrolls the profile's static main scroll view to the top after the first page only.
        if (oldd == 0)
            AnotherProfileFragment.mainscrollview.fullScroll(View.FOCUS_UP);
        profilePostsAdapter.notifyItemRangeInserted(oldd,neww - oldd);
    }
    // Drops incoming posts that are already in the adapter
    List<Post> avoidDuplication(List<Post> dposts,List<Post> OldPosts){
        // Removes matches from dposts itself and returns that same list. After a removal, i--
        // rechecks the post that moved into slot i.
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
        // Clears the loading guard so that a later scroll can ask for a page again.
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
