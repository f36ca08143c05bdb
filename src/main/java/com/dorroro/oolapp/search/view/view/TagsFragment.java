/*
 * Shows tag strings in a paged RecyclerView that a TagsPresenter fills. onCreateView finds the
 * views, builds the presenter and then the adapter, and onResume attaches the fragment as the
 * presenter's view and starts the first load. Scrolling down to the last row asks for the next
 * page. onTagsAvailable appends each page, and a page of fewer than 10 tags ends paging, while
 * onSearchTagsAvailable replaces the whole list. Pull to refresh empties the list and resets
 * pageNumber, morepages and toastF, which the scroll listener reads.
 */
package com.dorroro.oolapp.search.view.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dorroro.oolapp.R;
import com.dorroro.oolapp.search.view.model.TagsModel;
import com.dorroro.oolapp.search.view.model.TheTagsModel;
import com.dorroro.oolapp.search.view.presenter.TagsPresenter;
import com.dorroro.oolapp.search.view.presenter.TheTagsPresenter;
import com.dorroro.oolapp.user_profile.model.UserModel;
import com.dorroro.oolapp.util.Utility;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class TagsFragment extends Fragment implements TheTagsView, SwipeRefreshLayout.OnRefreshListener{

    TheTagsModel tagsModel;
    TheTagsPresenter tagsPresenter;


    LinearLayoutManager linearLayoutManager;
    private TagsAdapters tagsAdapter;
    boolean isUsersResumed;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Static, so it is shared by every instance of this fragment and stays set after a fragment is
     * recreated; onResume therefore also checks whether the list is empty.
     */
    public static boolean loaded=false;
    RecyclerView tagsRecyclerView;
    ProgressBar progressBar;
    RelativeLayout searchErrorImg;
    RelativeLayout connectionErrorImg;

    /**
     * Incremented before each scroll request, so the first scroll asks for page 2; onRefresh puts
     * it back to 1.
     */
    int pageNumber=1;
    /**
     * Cleared the first time the user scrolls past the end with no more pages, and set again by
     * onRefresh.
     */
    boolean toastF=true;
    /**
     * Written by onTagsAvailable from the size of each page; while false, reaching the bottom
     * requests nothing.
     */
    boolean morepages=true;
    /**
     * Set when a scroll requests a page and cleared when its reply or failure arrives
     * (hideLoading), so one page is asked for at a time.
     */
    boolean loading=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_tags, container,false);

        // Order matters: initData uses the RecyclerView and SwipeRefreshLayout found by setUpView,
        // and onResume later needs both the presenter and the adapter to exist.
        setUpView(v);
        initMvp();
        initData();

        return v;
    }


    private void initData()
    {
        tagsAdapter = new TagsAdapters();
        // Starts the adapter with an empty list, so rows can be appended and its size checked in
        // onResume before any reply arrives.
        tagsAdapter.setTags(new ArrayList<>());
        linearLayoutManager=new LinearLayoutManager(getActivity());
        tagsRecyclerView.setAdapter(tagsAdapter);
        tagsRecyclerView.setLayoutManager(linearLayoutManager);

        tagsRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .drawable(ContextCompat.getDrawable(getActivity(),R.drawable.horizontal_divider))
                .margin(18,18)
                .build());

        // A change duration of zero turns off the cross-fade when a row is rebound.
        tagsRecyclerView.getItemAnimator().setChangeDuration(0);
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    private void setUpView(View view)
    {
        progressBar = (ProgressBar) view.findViewById(R.id.tags_progress_bar);
        searchErrorImg = (RelativeLayout) view.findViewById(R.id.searchErrorImg);
        connectionErrorImg = (RelativeLayout) view.findViewById(R.id.connectionErrorImg);
        swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipe_to_refresh_tags);
        tagsRecyclerView = (RecyclerView) view.findViewById(R.id.tags_recycler_view);
        swipeRefreshLayout.setOnRefreshListener(this);
        tagsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                //getting more tags when reaching last item in list
                if (dy > 0) {
                    int visibleItemCount = tagsRecyclerView.getLayoutManager().getChildCount();
                    int totalItemCount = tagsRecyclerView.getLayoutManager().getItemCount();
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();

                    // True once the last item is on screen. For example, first visible 5 plus 6
                    // visible children gives 11, which is at least 11 items. While a page is
                    // loading, further scroll events ask for nothing.
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount && !loading) {
                        if(morepages) {
                            loading=true;
                            pageNumber++;
                            // The reply or failure comes back through the TheTagsView callbacks,
                            // and hideLoading clears the loading flag.
                            tagsPresenter.getTags(pageNumber);
                        } else
                        {
                            if(toastF)
                            {
                                toastF=false;
                            }

                        }
                    }


                }
            }
        });

        // The connection is checked only once here, at setup; onTagsAvailable,
        // onSearchTagsAvailable and onRefresh hide this panel again later.
        if (!Utility.isInternetConnected(getActivity())) {
            connectionErrorImg.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Only builds the model and presenter; the fragment is attached as the presenter's view in
     * onResume, not here.
     */
    private void initMvp() {

        tagsModel = new TagsModel();
        UserModel userModel = new UserModel();


        tagsPresenter = new TagsPresenter(tagsModel,userModel);

    }

    @Override
    public void onTagsAvailable(List<String> tags) {

        Log.d("Tags", " : " + tags.size());

        searchErrorImg.setVisibility(View.GONE);
        connectionErrorImg.setVisibility(View.GONE);
        isUsersResumed = true;

        int startpos;
        int endpos;

        // For example, a reply of 7 tags is taken as the last page, while a reply of exactly 10
        // keeps paging on.
        if(tags.size()<10)
        {
            morepages=false;
        }
        else
        {
            morepages=true;
        }


        // Only the new rows are announced. For example, with 10 rows shown and 10 tags received,
        // this calls notifyItemRangeInserted(10, 10).
        startpos=tagsAdapter.hashtags.size();
        tagsAdapter.hashtags.addAll(tags);
        endpos=tagsAdapter.hashtags.size();

        tagsAdapter.notifyItemRangeInserted(startpos,endpos - startpos);



    }
    @Override
    public void onSearchTagsAvailable(List<String> tags) {
        connectionErrorImg.setVisibility(View.GONE);

        // An empty search result hides the list and shows the not-found panel instead.
        if (tags.size() == 0) {
            searchErrorImg.setVisibility(View.VISIBLE);

            tagsRecyclerView.setVisibility(View.GONE);

        } else {
            searchErrorImg.setVisibility(View.GONE);
            connectionErrorImg.setVisibility(View.GONE);
            tagsRecyclerView.setVisibility(View.VISIBLE);

            Log.d("SearchUsersAvailable", "" + tags.size());

            isUsersResumed = true;
            // Search results replace the list instead of being appended; pageNumber and morepages
            // are left unchanged.
            tagsAdapter.clearTags();
            tagsAdapter.hashtags.addAll(tags);
            tagsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onTagsLoadingFailed() {
        searchErrorImg.setVisibility(View.GONE);
        connectionErrorImg.setVisibility(View.VISIBLE);
    }

    @Override
    public void searchTag(String tag,int page) {
        // Passes the query and page number straight to the presenter.
        tagsPresenter.searchTags(tag,page);
    }


    @Override
    public void showLoading() {
        // The list is hidden while the progress bar shows; hideLoading reverses this and also
        // releases the scroll paging lock.
        progressBar.setVisibility(View.VISIBLE);
        tagsRecyclerView.setVisibility(View.GONE);
    }

    @Override
    public void hideLoading() {
        loading=false;
        progressBar.setVisibility(View.GONE);
        tagsRecyclerView.setVisibility(View.VISIBLE);

    }

    @Override
    public void showNoInternetConnection() {
        Toast.makeText(getActivity(), getString(R.string.noInternetConnection), Toast.LENGTH_SHORT).show();

    }

    /**
     * When online, it restarts the presenter, empties the list, stops the spinner at once and
     * resets the paging state. When offline, it empties the list and shows the connection error
     * panel.
     */
    @Override
    public void onRefresh() {
        if (Utility.isInternetConnected(getActivity())) {
            tagsPresenter.start();

            tagsAdapter.clearTags();
            tagsAdapter.notifyDataSetChanged();

            swipeRefreshLayout.setRefreshing(false);
            searchErrorImg.setVisibility(View.GONE);
            connectionErrorImg.setVisibility(View.GONE);

            // After this reset the next scroll request asks for page 2 again, and the end-of-list
            // flags start over.
            pageNumber=1;
            morepages=true;
            toastF=true;
        } else {
            swipeRefreshLayout.setRefreshing(false);
            searchErrorImg.setVisibility(View.GONE);
            connectionErrorImg.setVisibility(View.VISIBLE);

            tagsAdapter.clearTags();
            tagsAdapter.notifyDataSetChanged();
        }

    }



    @Override
    public void onResume() {
        super.onResume();
        if (tagsPresenter != null) {
            tagsPresenter.attachView(this);
            // For example, with loaded already set and 15 rows shown, resuming loads nothing; with
            // loaded set but an empty list, as in a new instance, it loads again.
            if (Utility.isInternetConnected(getActivity()) && (!loaded || tagsAdapter.hashtags.size() == 0)) {
                tagsPresenter.start();
                loaded=true;
                Log.d("TagsFragment","loaded "+loaded);
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (tagsPresenter != null) {
            // Pairs with attachView in onResume; the view is attached again on every resume but
            // detached only here.
            tagsPresenter.detachView();
        }
    }

    /**
     * Hides both error panels; this is package-private and not called within this class.
     */
    void hideNotFound() {
        searchErrorImg.setVisibility(View.GONE);
        connectionErrorImg.setVisibility(View.GONE);
    }
}
