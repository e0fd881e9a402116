package app.mobile.main.note.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;

import app.base.lifecycle.BaseActivity;
import note.detail.NoteListFragment;

/**
 * The user's note list as a screen of its own. The intent's extras (such as "choiceModel" for
 * picking notes) become the list's arguments; a pick is returned as this screen's result.
 */
public class NoteListActivity extends BaseActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            NoteListFragment fragment = new NoteListFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(android.R.id.content, fragment)
                    .commit();
        }
    }
}
