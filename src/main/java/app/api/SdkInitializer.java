package app.api;

import android.app.Application;

import com.elnoren.study.account.AccountManager;

import account.login.StudyCertificationHandler;

/**
 * The start-up work that needs no privacy consent. It runs early in onCreate, before anything
 * reads the current account.
 */
public class SdkInitializer {

    public static void init(Application application) {
        // Creates the account manager singleton; its navigator runs login and certification
        // through the web pages.
        AccountManager.create(application, new StudyCertificationHandler(application));
    }
}
