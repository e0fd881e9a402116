package app.files;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

/**
 * The "by category" page of FilesActivity: a stack whose root is the category list, with the files
 * of an opened category pushed on top.
 */
public class FileListFragment extends StackedFragment {

    public static FileListFragment newInstance() {
        return new FileListFragment();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Like the path hub, the stack always starts at the category list.
        showFragment(CategoryFragment.newInstance(), false, true);
    }
}
