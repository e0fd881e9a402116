package app.core.api.v2;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

/**
 * A fragment showing an expandable list, the way ListFragment shows a list: the content view
 * holds a progress container (id 0x00FF0002), a list container (0x00FF0003) with the list
 * (android.R.id.list) and an empty view (0x00FF0001).
 */
public class BaseExpandableListFragment extends Fragment implements ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupCollapseListener, ExpandableListView.OnGroupExpandListener {

    public static final int INTERNAL_EMPTY_ID = 0x00FF0001;
    public static final int INTERNAL_PROGRESS_CONTAINER_ID = 0x00FF0002;
    public static final int INTERNAL_LIST_CONTAINER_ID = 0x00FF0003;

    private ExpandableListView listView;
    private View progressContainer;
    private View listContainer;
    private View emptyView;
    private ExpandableListAdapter adapter;
    private CharSequence emptyText;

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ensureList();
    }

    @Override
    public void onDestroyView() {
        listView = null;
        progressContainer = null;
        listContainer = null;
        emptyView = null;
        super.onDestroyView();
    }

    private void ensureList() {
        if (listView != null || getView() == null) {
            return;
        }
        View root = getView();
        listView = root.findViewById(android.R.id.list);
        progressContainer = root.findViewById(INTERNAL_PROGRESS_CONTAINER_ID);
        listContainer = root.findViewById(INTERNAL_LIST_CONTAINER_ID);
        emptyView = root.findViewById(INTERNAL_EMPTY_ID);
        if (emptyView != null) {
            listView.setEmptyView(emptyView);
            if (emptyText != null && emptyView instanceof TextView) {
                ((TextView) emptyView).setText(emptyText);
            }
        }
        listView.setOnChildClickListener(this);
        listView.setOnGroupCollapseListener(this);
        listView.setOnGroupExpandListener(this);
        if (adapter != null) {
            listView.setAdapter(adapter);
        }
    }

    public ExpandableListView getListView() {
        ensureList();
        return listView;
    }

    public void setListAdapter(ExpandableListAdapter adapter) {
        this.adapter = adapter;
        ensureList();
        if (listView != null) {
            listView.setAdapter(adapter);
        }
    }

    public ExpandableListAdapter getExpandableListAdapter() {
        return adapter;
    }

    public void setEmptyText(CharSequence text) {
        emptyText = text;
        ensureList();
        if (emptyView instanceof TextView) {
            ((TextView) emptyView).setText(text);
        }
    }

    /**
     * Shows the list (true) or the progress container (false) at once.
     */
    public void setListShownNoAnimation(boolean shown) {
        ensureList();
        if (progressContainer != null) {
            progressContainer.setVisibility(shown ? View.GONE : View.VISIBLE);
        }
        if (listContainer != null) {
            listContainer.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        return false;
    }

    @Override
    public void onGroupCollapse(int groupPosition) {
    }

    @Override
    public void onGroupExpand(int groupPosition) {
    }
}
