/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library.adapter.base.provider.BaseItemProvider),
 * which no served registry holds. Written from this app's callers: one row type of a
 * MultipleItemRvAdapter, with its layout, its view type and its binding.
 */
package com.chad.library.adapter.base.provider;

import android.content.Context;

import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public abstract class BaseItemProvider<T, V extends BaseViewHolder> {

    /** The hosting adapter's context, set when the provider is registered. */
    public Context mContext;
    /** The hosting adapter's items. */
    public List<T> mData;

    /** The view type this provider draws; the adapter's getViewType() answers it. */
    public abstract int viewType();

    /** The layout inflated for each row of this type. */
    public abstract int layout();

    /** Binds one item to its row. */
    public abstract void convert(V helper, T data, int position);
}
