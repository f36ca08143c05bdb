/*
 * Lists posts as data-bound mini cards, each showing the post image, or a blue background when
 * there is none, and the caption with words starting with ":" removed. Tapping the image opens the
 * post: inside HomeActivity it asks the first pager fragment to load it, otherwise it starts
 * SinglePostActivity. The post list is held by reference and must be set through setPosts before
 * the RecyclerView asks for its size.
 */
package com.dorroro.oolapp.user_profile.view;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorroro.oolapp.R;
import com.dorroro.oolapp.data.models.Post;
import com.dorroro.oolapp.databinding.PostMiniCardBinding;
import com.dorroro.oolapp.home.view.HomeActivity;
import com.dorroro.oolapp.home.view.HomeFragment;
import com.dorroro.oolapp.util.GlideApp;
import com.dorroro.oolapp.util.GlideUtil;
import com.dorroro.oolapp.util.Utility;

import java.util.List;
import java.util.Random;

public class ProfilePostsAdapter extends RecyclerView.Adapter<ProfilePostsAdapter.ViewHolder> {

    /**
     * Caller-owned list. appPosts and clearPosts change it in place and do not notify the
     * RecyclerView, so callers must do that.
     */
    private List<Post> posts;
    private Random mRandom = new Random();
    /**
     * Static height applied to every bound card's image, 0 until another class sets it.
     */
    public static int minh = 0;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PostMiniCardBinding postMiniCardBinding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.post_mini_card, parent, false);
        return new ViewHolder(postMiniCardBinding);
    }

    private ImageView audio_image;

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.populate(posts.get(position));
        holder.postMiniCardBinding.audioImage.getLayoutParams().height = minh;
    }

    protected int getRandomIntInRange(int max, int min) {
        return mRandom.nextInt((max - min) + min) + min;
    }

    /**
     * Alpha 155 of 255 makes the color semi-transparent. nextInt(361) gives hues 0 to 360
     * inclusive.
     */
    protected int getRandomHSVColor() {
        // Generate a random hue value between 0 to 360
        int hue = mRandom.nextInt(361);
        // We make the color depend on the hue.
        int color = Color.HSVToColor(155, new float[]{hue, 1f, .8f});
        return color; // A random hue with full saturation and 80% brightness.

    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    public List<Post> getPosts() {
        return posts;
    }

    public void setPosts(List<Post> posts) {
        this.posts = posts;
    }

    /**
     * Appends to the list given to setPosts, so it needs a non-null, modifiable list.
     */
    public void appPosts(List<Post> posts) {
        this.posts.addAll(posts);
    }

    public void clearPosts() {
        posts.clear();
    }

    /**
     * Keeps the bound post for the click handler. Only the image has a click listener.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        Post post;
        Context context;
        PostMiniCardBinding postMiniCardBinding;

        public ViewHolder(PostMiniCardBinding binding) {
            super(binding.getRoot());
            postMiniCardBinding = binding;
            context = binding.getRoot().getContext();
            binding.audioImage.setOnClickListener(this);
        }

        /**
         * With a URL, the blue background is shown at once, then Glide loads the S3 address at
         * 180x180. Without one, any pending Glide request is cleared so a recycled card cannot
         * receive an earlier post's image. A null or empty URL ends with the blue background
         * resource.
         */
        void populate(Post post) {
            this.post = post;
            postMiniCardBinding.setPost(post);
            if (post.getPicUrl() != null) {
                postMiniCardBinding.audioImage.setImageDrawable(context.getResources().getDrawable(R.drawable.blue_background));
                GlideUtil.getInstance(GlideApp.with(context)).load(Utility.getS3FileUrl(post.getPicUrl())).placeholder((R.drawable.blue_background)).override(180, 180).into(postMiniCardBinding.audioImage);
            } else {
                GlideUtil.getInstance(GlideApp.with(context)).clear(postMiniCardBinding.audioImage);
                postMiniCardBinding.audioImage.setImageDrawable(null);
            }
            if (post.getPicUrl() == null || post.getPicUrl().equals("")) {
                postMiniCardBinding.audioImage.setImageResource(R.drawable.blue_background);
            }

            filterCaption();
        }

        /**
         * Splits on single spaces and blanks words starting with ":". For example, "hi :smile:
         * there" becomes " hi  there" and then "hi  there" after trim, keeping the double space.
         */
        void filterCaption() {
            String[] words = post.getCaption().split(" ");
            String out = "";
            for (int i = 0; i < words.length; i++) {
                if (words[i].startsWith(":"))
                    words[i] = "";
                out = out + " " + words[i];
            }
            postMiniCardBinding.mediaCaption.setText(out.trim());
        }


        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.audio_image) {
                try {
                    HomeActivity context = (HomeActivity) this.context;
                    HomeFragment hf = (HomeFragment) HomeActivity.fragmentList.get(0);
                    hf.getSinglePost(post.getPostId());
                    HomeActivity.mainViewPager.getAdapter().notifyDataSetChanged();
                } catch (Exception e) {
                    AnotherUserProfileActivity activity = (AnotherUserProfileActivity) this.context;
                    activity.startActivity(new Intent(this.context, SinglePostActivity.class));
                    SinglePostActivity.postId = post.getPostId();
                }
            }
        }
    }


}
