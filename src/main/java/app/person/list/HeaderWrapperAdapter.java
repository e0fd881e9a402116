/*
 * Wraps one RecyclerView adapter and places header views before its items and footer views after
 * them, so callers work in wrapped positions while the RecyclerView sees shifted ones. View types
 * are split into ranges starting at Integer.MIN_VALUE for headers, footers and each wrapped
 * adapter class, which lets onCreateViewHolder tell them apart and pass the wrapped type back
 * unshifted. A data observer on the wrapped adapter re-posts its change events offset by the
 * header count, and bindAdapter moves that observer when the adapter is replaced.
 */
package app.person.list;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 支持添加头部的Adapter包装类型
 */
public class HeaderWrapperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Header types are HEADER_TYPE_BASE plus the header index and footer types FOOTER_TYPE_BASE
     * plus the footer index, so the ranges stay apart only while there are at most ten headers and
     * ten footers.
     */
    public static final int HEADER_TYPE_BASE = Integer.MIN_VALUE;
    public static final int FOOTER_TYPE_BASE = Integer.MIN_VALUE + 10;
    public static final int WRAPPED_TYPE_BASE = Integer.MIN_VALUE + 20;
    /**
     * Each wrapped adapter class gets a block of 100 types, so its own view types must lie in
     * 0..99 to stay inside its block.
     */
    public static final int TYPE_STEP = 100;
    public RecyclerView.Adapter wrappedAdapter;
    public List<View> headerViews = new ArrayList<>();
    public List<View> footerViews = new ArrayList<>();
    // 包装的adapter类型
    public Map<Class, Integer> typeOffsets = new HashMap<>();

    /**
     * Forwards the wrapped adapter's notifications with positions shifted by the current header
     * count; for example, an insert at 0 with two headers is reported at 2.
     */
    public RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            super.onItemRangeChanged(positionStart, itemCount);
            notifyItemRangeChanged(positionStart + getHeaderCount(), itemCount);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            notifyItemRangeInserted(positionStart + getHeaderCount(), itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            super.onItemRangeMoved(fromPosition, toPosition, itemCount);
            int headerCount = getHeaderCount();
            notifyItemMoved(fromPosition + headerCount, toPosition + headerCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            notifyItemRangeRemoved(positionStart + getHeaderCount(), itemCount);
        }
    };

    public HeaderWrapperAdapter(RecyclerView.Adapter wrappedAdapter) {
        bindAdapter(wrappedAdapter);
    }

    /**
     * Unboxes the offset registered for the current wrapped class; bindAdapter registers every
     * class it binds, so the entry is present.
     */
    private int getWrappedTypeOffset() {
        return typeOffsets.get(wrappedAdapter.getClass());
    }

    /**
     * 更新列表的Adapter
     */
    public void replaceAdapter(RecyclerView.Adapter adapter) {
        // Existing rows are reported as removed before the swap, because the old count can no
        // longer be read once bindAdapter has run.
        if (wrappedAdapter != null && wrappedAdapter.getItemCount() > 0) {
            notifyItemRangeRemoved(getHeaderCount(), wrappedAdapter.getItemCount());
        }
        bindAdapter(adapter);
        notifyItemRangeInserted(getHeaderCount(), wrappedAdapter.getItemCount());
    }

    /**
     * No change event is sent here, so the caller must refresh the list after adding a header.
     */
    public void addHeaderView(View header) {
        headerViews.add(header);
    }

    public int getFooterCount() {
        return footerViews.size();
    }

    /**
     * 获取Header数量
     */
    public int getHeaderCount() {
        return headerViews.size();
    }

    /**
     * 获取包装Adapter的数据数量
     */
    public int getWrappedItemCount() {
        return wrappedAdapter.getItemCount();
    }

    @Override
    public int getItemCount() {
        // Rows are ordered headers, then wrapped items, then footers.
        return getHeaderCount() + getFooterCount() + getWrappedItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        int headerCount = getHeaderCount();
        // Example with 2 headers, 5 wrapped items from the first registered class and 1 footer:
        // position 1 gives MIN_VALUE+1, position 3 is wrapped index 1 and with its type t gives
        // MIN_VALUE+20+t, and position 7 gives MIN_VALUE+10.
        if (position < headerCount) {
            return position + HEADER_TYPE_BASE;
        } else {
            int wrappedItemCount = wrappedAdapter.getItemCount();
            if (position < headerCount + wrappedItemCount) {
                int wrappedAdapterIndex = position - headerCount;
                int itemViewType = wrappedAdapter.getItemViewType(wrappedAdapterIndex);
                return getWrappedTypeOffset() + itemViewType;
            } else {
                int footerIndex = position + FOOTER_TYPE_BASE - headerCount - wrappedItemCount;
                return footerIndex;
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header and footer holders are not bound because their views are fixed; only wrapped
        // positions are passed on, shifted back by the header count.
        int headerCount = getHeaderCount();
        if (position >= headerCount) {
            int wrappedItemCount = wrappedAdapter.getItemCount();
            if (position < headerCount + wrappedItemCount) {
                int wrappedAdapterIndex = position - headerCount;
                wrappedAdapter.onBindViewHolder(holder, wrappedAdapterIndex);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Ranges are checked in ascending order: a type below MIN_VALUE+headerCount is a header
        // and one below MIN_VALUE+10+footerCount is a footer. Anything higher goes to the wrapped
        // adapter after its class offset is removed.
        if (viewType < HEADER_TYPE_BASE + getHeaderCount()) {
            return new FixedViewHolder(headerViews.get(viewType - HEADER_TYPE_BASE));
        } else if (viewType < FOOTER_TYPE_BASE + getFooterCount()) {
            return new FixedViewHolder(footerViews.get(viewType - FOOTER_TYPE_BASE));
        } else {
            return wrappedAdapter.onCreateViewHolder(parent, viewType - getWrappedTypeOffset());
        }
    }

    // 绑定一个原有的Adapter
    private void bindAdapter(RecyclerView.Adapter adapter) {
        // 销毁监听器
        if (wrappedAdapter != null) {
            wrappedAdapter.unregisterAdapterDataObserver(dataObserver);
        }
        this.wrappedAdapter = adapter;
        // Offsets are keyed by class, so another instance of an already seen class reuses its
        // block instead of taking a new one.
        Class aClass = wrappedAdapter.getClass();
        if (!typeOffsets.containsKey(aClass)) {
            registerTypeOffset(aClass);
        }
        // 监听该Adapter
        wrappedAdapter.registerAdapterDataObserver(dataObserver);
    }

    public void addFooterView(View footer) {
        footerViews.add(footer);
    }

    /**
     * Offsets grow by 100 per new class: the first class gets WRAPPED_TYPE_BASE and the second
     * WRAPPED_TYPE_BASE+100.
     */
    private void registerTypeOffset(Class aClass) {
        // 按已登记的类型数量为该Class分配viewType偏移量
        typeOffsets.put(aClass, TYPE_STEP * typeOffsets.size() + WRAPPED_TYPE_BASE);
    }

    /**
     * Wraps the stored header or footer view itself, so each such view backs its holder as it is.
     */
    public static class FixedViewHolder extends RecyclerView.ViewHolder {
        public FixedViewHolder(View itemView) {
            super(itemView);
        }
    }
}
