package com.elnoren.mobile.study.account;

import android.app.Activity;

import com.elnoren.mobile.R;

import app.mooc.course.net.api.ApiUrls;
import app.web.WebLauncher;

/**
 * The login pages a user can pick instead of the one-key login: the account login page and the
 * register page.
 */
public class QuickLoginSelector {

    private static final QuickLoginSelector instance = new QuickLoginSelector();

    public static QuickLoginSelector getInstance() {
        return instance;
    }

    /**
     * Opens the account and password login page.
     */
    public void openLogin(Activity activity) {
        LoginActivity.start(activity, 1);
    }

    /**
     * Opens the register page.
     */
    public void openRegister(Activity activity) {
        WebLauncher.open(activity, activity.getString(R.string.s4crs_register), ApiUrls.registerUrl());
    }

    /**
     * Told the steps of a one-key login or register (registerMode true).
     */
    public interface LoginCallback {
        void onStart(boolean registerMode);

        void onSuccess(boolean registerMode);

        void onFailure(boolean registerMode);
    }
}
