/*
 * Shows a list of hashtag strings, one text view per row. Tapping a tag with a connection stores
 * it in the static TagPostsActivity.selectedTag and opens that activity from the hosting
 * HomeActivity. With no connection it shows a toast instead.
 */
package com.dorroro.oolapp.search.view.view;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dorroro.oolapp.R;
import com.dorroro.oolapp.home.view.HomeActivity;
import com.dorroro.oolapp.home.view.TagPostsActivity;
import com.dorroro.oolapp.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class TagsAdapters extends RecyclerView.Adapter<TagsAdapters.TagsViewHolder> {
    public List<String> hashtags;
    TextView tagtxt;

    public TagsAdapters() {
        this.hashtags = new ArrayList<>();
    }

    @Override
    public TagsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.taglayout, parent, false);
        return new TagsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TagsViewHolder holder, int position) {
        holder.populate(hashtags.get(position), position);
    }

    @Override
    public int getItemCount() {

        return hashtags.size();
    }

    /**
     * Keeps the caller's list rather than copying it, so later changes to it appear after an
     * adapter notify, and clearTags empties that same list.
     */
    public void setTags(List<String> tags) {
        hashtags = tags;
    }

    public void clearTags() {

        hashtags.clear();
    }

    /**
     * Item ids are just positions, so an id follows the slot rather than the tag in it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // every position gets its own view type
        return position;
    }


    class TagsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        String tag;
        Context context;
        TextView tagtxt;


        public TagsViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();

            tagtxt = (TextView) itemView.findViewById(R.id.tagtxt);
            tagtxt.setOnClickListener(this);

        }

        public void populate(String tag, int pos) {
            this.tag = tag;
            tagtxt.setText(tag);
        }

        @Override
        public void onClick(View v) {
            // The tag is read from the tapped view's text, which populate set to the same string
            // as the tag field.
            if (v.getId() == R.id.tagtxt) {

                if (Utility.isInternetConnected(context)) {

                    String clickedTag = ((TextView) v).getText().toString();
                    goToTagPosts(clickedTag, context);
                } else {
                    Toast.makeText(context, "No internet connection", Toast.LENGTH_SHORT).show();
                }

            }

        }

        void goToTagPosts(String tag, Context context) {
            // The cast requires the list to be shown inside HomeActivity; any other context throws
            // a ClassCastException. selectedTag is set before the start so the new activity can
            // read it.
            HomeActivity homeActivity = (HomeActivity) context;
            TagPostsActivity.selectedTag = tag;
            homeActivity.startActivity(new Intent(context, TagPostsActivity.class));
        }


    }


}
