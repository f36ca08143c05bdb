package com.dorroro.oolapp.user_profile.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;

import com.dorroro.oolapp.data.models.User;

import java.io.File;

// SKELETON: filled by the screens work (issue 7).
public class UserInformationSliderAdapter extends PagerAdapter {
    public File mainFile;
    public int mStartPos;

    public UserInformationSliderAdapter(Context context, int[] layouts, User user) {
    }

    public void setUserInformationListeners(UserInformationListeners listeners) {
    }

    public void waveloadFromFile(File file) {
    }

    public void handlePause() {
    }

    public void showLoading() {
    }

    public void onPlay(int startPosition) {
    }

    public void setPlaybackIcon(Drawable drawable) {
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public interface UserInformationListeners {
        void onPlayBtnClick(View view);
    }
}
