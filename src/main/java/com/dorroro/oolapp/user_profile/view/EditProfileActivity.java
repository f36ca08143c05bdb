package com.dorroro.oolapp.user_profile.view;

import android.support.v7.app.AppCompatActivity;

// SKELETON: filled by the screens work (issue 7).
public class EditProfileActivity extends AppCompatActivity {
}
