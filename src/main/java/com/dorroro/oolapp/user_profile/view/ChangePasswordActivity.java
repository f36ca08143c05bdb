/*
 * Lets the user change their password. A tap on save checks connectivity and that the new password
 * matches its confirmation, then hands the old and new passwords to LoginPresenter.changePassword.
 * The outcome comes back through static methods that show a toast and, on success, close the
 * screen. They reach the screen through a static field set in onCreate, so they act on the most
 * recently created instance.
 */
package com.dorroro.oolapp.user_profile.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dorroro.oolapp.R;
import com.dorroro.oolapp.authentication.model.LoginModel;
import com.dorroro.oolapp.authentication.presenter.LoginPresenter;
import com.dorroro.oolapp.util.Utility;

public class ChangePasswordActivity extends AppCompatActivity {

    EditText oldpasstxt , newpasstxt , confirmpasstxt ;
    LoginPresenter loginPresenter;
    LoginModel loginModel;
    ImageButton back ;

    static Activity activity;
    TextView save_newpassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        activity = this;

        oldpasstxt = findViewById(R.id.oldpasstxt);
        newpasstxt = findViewById(R.id.newpasstxt);
        confirmpasstxt = findViewById(R.id.confirmpasstxt);

        // Each creation builds its own model and presenter pair.
        loginModel = new LoginModel();
        loginPresenter = new LoginPresenter(loginModel);

        back = findViewById(R.id.backButton);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        save_newpassword = findViewById(R.id.save_newpassword);
        save_newpassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked first, so a tap while offline shows a toast and sends
                // nothing.
                if(!Utility.isInternetConnected(ChangePasswordActivity.this)){
                    Toast.makeText(ChangePasswordActivity.this , "No internet connection" , Toast.LENGTH_SHORT).show();
                    return;
                }

                String newpass = newpasstxt.getText().toString();
                String oldpass = oldpasstxt.getText().toString();
                // String.equals compares exactly, so case and trailing spaces must match too.
                if(newpass.equals(confirmpasstxt.getText().toString())){
                    loginPresenter.changePassword(oldpass , newpass);
                }else{
                    Toast.makeText(ChangePasswordActivity.this , "Wrong password confirmation" , Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Shows the toast, then closes the screen held in activity.
     */
    public static void changeSuccess(){
        Toast.makeText(activity , "Changed Successfully!" , Toast.LENGTH_SHORT).show();
        activity.finish();
    }

    public static void changeFailed(){
        Toast.makeText(activity , "Failed to change password!" , Toast.LENGTH_SHORT).show();
    }

    /**
     * Reports that the current password was rejected. A mismatch with the confirmation is caught
     * earlier, in the save handler, and never reaches the presenter.
     */
    public static void notMatchedPass() {
        Toast.makeText(activity , "Wrong user password" , Toast.LENGTH_SHORT).show();
    }
}
