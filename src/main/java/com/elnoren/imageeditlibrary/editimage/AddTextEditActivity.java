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

    public static void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, AddTextEditActivity.class), requestCode);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(View.generateViewId());
        container.setBackgroundColor(Color.parseColor("#CC000000"));
        setContentView(container);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(container.getId(), AddTextFragment.newInstance())
                    .commit();
        }
    }
}
