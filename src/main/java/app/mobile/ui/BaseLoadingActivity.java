package app.mobile.ui;

import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.R;

import app.base.lifecycle.BaseActivity;

/**
 * A screen that only shows a loading indicator while it loads what its intent asks for, then
 * goes on to the screen that shows the result. Subclasses load in {@link #handleIntent(Intent)},
 * which {@link #startLoad()} calls with the screen's intent.
 */
public abstract class BaseLoadingActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource_count_loading);
    }

    /**
     * Starts loading what the screen's intent asks for.
     */
    public void startLoad() {
        handleIntent(getIntent());
    }

    /**
     * Loads what the intent asks for; returns 0 when a load was handled.
     */
    public abstract int handleIntent(Intent intent);
}
