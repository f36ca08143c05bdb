package com.dorroro.oolapp.recording.view;

import android.support.v4.app.Fragment;

import java.io.File;

// SKELETON: filled by the screens work (issue 7).
public class RecordOolFragment extends Fragment {
    public static File mainFile;

    public void waveloadFromFile(File file) {
    }

    public void handlePause() {
    }
}
