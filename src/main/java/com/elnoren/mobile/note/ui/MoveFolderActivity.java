package com.elnoren.mobile.note.ui;

import android.os.Bundle;

import com.elnoren.mobile.R;

import app.base.lifecycle.BaseActivity;
import note.detail.MoveFolderFragment;

/**
 * Picks the notebook folder that the selected notes and notebooks move into. Each folder level is
 * its own screen; the intent extras ("selNoteList", "selNoteBookList", "pNoteBook") become the
 * fragment's arguments.
 */
public class MoveFolderActivity extends BaseActivity {

    public MoveFolderFragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);
        Bundle args = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        // Some screens put the selection into an "args" bundle of the intent.
        if (args.getBundle("args") != null) {
            args = args.getBundle("args");
        }
        fragment = MoveFolderFragment.newInstance(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.flContainer, fragment).commit();
    }

    /**
     * The fragment steps back within its own state first; the screen closes only when it did not.
     */
    @Override
    public void onBackPressed() {
        if (fragment != null && fragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
