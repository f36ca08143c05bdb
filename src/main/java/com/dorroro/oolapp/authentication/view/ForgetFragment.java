/*
 * Shows the forgotten-password screen, where the user types an email and the send button asks a
 * login presenter to start a reset. onCreateView inflates the layout, wires the views first and
 * sets the listeners second. If the login screen left a static reference in ForgetActivity, its
 * presenter is used, so the result reaches that screen. Otherwise a fresh presenter with no view
 * attached sends the request, and no result is shown. The back image finishes the hosting
 * activity.
 */
package com.dorroro.oolapp.authentication.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorroro.oolapp.R;
import com.dorroro.oolapp.authentication.model.LoginModel;
import com.dorroro.oolapp.authentication.presenter.LoginPresenter;
import com.dorroro.oolapp.util.Utility;

public class ForgetFragment extends Fragment implements View.OnClickListener {

    Button send_temp_button;
    ImageView backButton;
    EditText forget_user_mail_edit_text;
    TextInputLayout login_user_mail_text_input_layout;
    TextView forget_password,forget_password2;


    /**
     * Stores the given activity in forgetActivity; onClick reads the host through getActivity
     * instead.
     */
    public static ForgetFragment getInstance(Activity forgetActivity) {
        ForgetFragment forgetFragment = new ForgetFragment();
        forgetFragment.setForgetActivity(forgetActivity);
        return forgetFragment;
    }

    public void setForgetActivity(Activity forgetActivity) {
        this.forgetActivity = forgetActivity;
    }
    private Activity forgetActivity;

    public ForgetFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forget, container, false);
        setupView(view);
        setListeners();

        return view;
    }

    private void setupView(View view) {
        send_temp_button=(Button) view.findViewById(R.id.send_temp_button);
        backButton = (ImageView) view.findViewById(R.id.backButton);
        forget_user_mail_edit_text = (EditText) view.findViewById(R.id.forget_user_mail_edit_text);
        login_user_mail_text_input_layout = (TextInputLayout) view.findViewById(R.id.login_user_mail_text_input_layout);
        forget_password = (TextView) view.findViewById(R.id.forget_password);
        forget_password2 = (TextView) view.findViewById(R.id.forget_password2);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the whole hosting activity rather than popping a fragment.
                getActivity().finish();
            }
        });
    }


    private void setListeners() {
        send_temp_button.setOnClickListener(this);
    }



    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Any click while offline only shows a toast; the switch runs only when connected.
        if (!Utility.isInternetConnected(getActivity()))
            Toast.makeText(getActivity(), "Please connect to the internet", Toast.LENGTH_SHORT).show();
        else {
            int id = v.getId();
            // The host must be a ForgetActivity, or this cast throws.
            ForgetActivity forgetActivity = (ForgetActivity) getActivity();
            switch (id) {
                case R.id.send_temp_button:
                    // The email is sent exactly as typed, without trimming or a format check.
                    String email=forget_user_mail_edit_text.getText().toString();
                    // After the process was restarted no login screen has set loginActivity yet.
                    if (ForgetActivity.loginActivity != null)
                        ForgetActivity.loginActivity.loginPresenter.forgetPassword(email);
                    else
                        new LoginPresenter(new LoginModel()).forgetPassword(email);
                    // Changes the text at once, before any reply, so it shows even when the
                    // request later fails.
                    setNextText();
                    break;
            }
        }
    }

    /**
     * Relabels the screen for a resend and hides the email field and its input layout; pressing
     * the button again resends the text still held in the hidden field.
     */
    void setNextText() {
        forget_password.setText("Temporary Password Sent?");
        send_temp_button.setText("Resend Temporary Password");
        forget_password2.setText("check your e-mail address and follow the instructions");
        forget_user_mail_edit_text.setVisibility(View.INVISIBLE);
        login_user_mail_text_input_layout.setVisibility(View.INVISIBLE);

    }

    /**
     * True for null or a zero-length string; whitespace counts as content.
     */
    public boolean isEmpty(String string) {
        return string == null || string.length() == 0;
    }
    /**
     * Returns false on null; otherwise reports whether the whole text matches Android's
     * Patterns.EMAIL_ADDRESS.
     */
    public final static boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

}
