package com.elnoren.imageeditlibrary.editimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;

import app.base.lifecycle.BaseActivity;
import image.edit.fragment.AddTextFragment;

/**
 * Text input screen of the image editor. It hosts the text page, which puts "text", "textcolor",
 * "textBgColor" and "operationType" into the result and closes the screen.
 */
public class AddTextEditActivity extends BaseActivity {

    private static final String KEY_CONTAINER_ID = "container_id";

    private int mContainerId;

    public static void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, AddTextEditActivity.class), requestCode);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        mContainerId = savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTAINER_ID)
                ? savedInstanceState.getInt(KEY_CONTAINER_ID)
                : View.generateViewId();
        container.setId(mContainerId);
        container.setBackgroundColor(Color.parseColor("#CC000000"));
        setContentView(container);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(container.getId(), AddTextFragment.newInstance())
                    .commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_CONTAINER_ID, mContainerId);
    }
}
