package com.elnoren.mobile.study.account;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.study.account.sample.SampleLoginActivity;

/**
 * The app's account and password login screen.
 */
public class LoginActivity extends SampleLoginActivity {

    public static final String EXTRA_LOGIN_MODE = "loginMode";

    /**
     * Opens the login screen from activity; loginMode tells how the user got here (3: after a
     * one-key login).
     */
    public static void start(Activity activity, int loginMode) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra(EXTRA_LOGIN_MODE, loginMode);
        activity.startActivity(intent);
    }
}
