package app.widget.grouped;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashSet;
import java.util.Set;

/**
 * A RecyclerView adapter of groups: each group shows one group row followed by its child rows
 * (the "header" rows of the subclasses). Subclasses give the counts, view types, holders and
 * binding of both kinds of row; this class maps list positions to group and child positions.
 */
public abstract class GroupedAdapter<VH extends GroupedAdapter.GroupViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * The view types handed out for child rows, so that onCreateViewHolder knows which kind of
     * holder a view type asks for.
     */
    private final Set<Integer> headerViewTypes = new HashSet<>();

    public abstract int getGroupCount();

    public abstract int getChildCount(int groupPosition);

    public abstract int getGroupViewType(int groupPosition);

    public abstract int getHeaderViewType(int groupPosition, int childPosition);

    public abstract VH onCreateGroupViewHolder(@NonNull ViewGroup parent, int viewType);

    public abstract void onBindGroupViewHolder(@NonNull VH holder, int groupPosition);

    public abstract VH onCreateHeaderViewHolder(@NonNull ViewGroup parent, int viewType);

    public abstract void onBindHeaderViewHolder(@NonNull VH holder, int groupPosition, int childPosition);

    @Override
    public int getItemCount() {
        int count = 0;
        int groupCount = getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            count += 1 + getChildCount(i);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int[] place = findPosition(position);
        if (place[1] < 0) {
            return getGroupViewType(place[0]);
        }
        int viewType = getHeaderViewType(place[0], place[1]);
        headerViewTypes.add(viewType);
        return viewType;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (headerViewTypes.contains(viewType)) {
            return onCreateHeaderViewHolder(parent, viewType);
        }
        return onCreateGroupViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        int[] place = findPosition(position);
        if (place[1] < 0) {
            onBindGroupViewHolder(holder, place[0]);
        } else {
            onBindHeaderViewHolder(holder, place[0], place[1]);
        }
    }

    /**
     * The group and child position of a list position; the child position is -1 for a group row.
     */
    private int[] findPosition(int position) {
        int groupCount = getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            if (position == 0) {
                return new int[]{i, -1};
            }
            int childCount = getChildCount(i);
            if (position <= childCount) {
                return new int[]{i, position - 1};
            }
            position -= 1 + childCount;
        }
        throw new IndexOutOfBoundsException("No row at position " + position);
    }

    /**
     * A row of a grouped adapter, group row or child row.
     */
    public static class GroupViewHolder extends RecyclerView.ViewHolder {
        public GroupedAdapter adapter;

        public GroupViewHolder(View itemView, GroupedAdapter adapter) {
            super(itemView);
            this.adapter = adapter;
        }
    }
}
