package app.popup2;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import app.datalist.ListItemHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Recycler adapter with header views before and footer views after the data rows. Subclasses give
 * the data rows only: positions passed to them count from the first data row.
 */
public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Header i has view type HEADER_TYPE - i, footer i has FOOTER_TYPE - i.
     */
    private static final int HEADER_TYPE = -1000;
    private static final int FOOTER_TYPE = -2000;

    private List<View> headers = new ArrayList<>();
    private List<View> footers = new ArrayList<>();
    private FooterAttachCallback footerAttachCallback;

    /**
     * Told when a footer view comes into the list, so a load-more footer can start loading.
     */
    public interface FooterAttachCallback {

        default void onFooterAttached(View footerView) {
            onAttach(footerView);
        }

        default void onAttach(View footerView) {
        }
    }

    /**
     * Number of data rows, without headers and footers.
     */
    public int getDataCount() {
        return getDataItemCount();
    }

    /**
     * View type of a data row; must not be one of the header/footer types (negative, below -999).
     */
    public int getDataViewType(int position) {
        return getDataItemViewType(position);
    }

    public RecyclerView.ViewHolder onCreateItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        return onCreateDataViewHolder(parent, viewType);
    }

    public void onBindItemViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        onBindDataViewHolder(holder, position);
    }

    /**
     * Older names of the four methods above: a subclass overrides one name of each.
     */
    public int getDataItemCount() {
        return 0;
    }

    public int getDataItemViewType(int position) {
        return 0;
    }

    public RecyclerView.ViewHolder onCreateDataViewHolder(@NonNull ViewGroup parent, int viewType) {
        throw new IllegalStateException(getClass().getName() + " must override onCreateItemViewHolder");
    }

    public void onBindDataViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        throw new IllegalStateException(getClass().getName() + " must override onBindItemViewHolder");
    }

    public void addHeader(View header) {
        headers.add(header);
        notifyDataSetChanged();
    }

    public void addFooter(View footer) {
        footers.add(footer);
        notifyDataSetChanged();
    }

    /**
     * Replaces all headers with this one.
     */
    public void setHeaderView(View header) {
        headers.clear();
        headers.add(header);
        notifyDataSetChanged();
    }

    /**
     * Replaces all footers with this one.
     */
    public void setFooterView(View footer) {
        footers.clear();
        footers.add(footer);
        notifyDataSetChanged();
    }

    public void setFooterAttachCallback(FooterAttachCallback callback) {
        this.footerAttachCallback = callback;
    }

    public void setFooterCallback(FooterAttachCallback callback) {
        this.footerAttachCallback = callback;
    }

    @Override
    public int getItemCount() {
        return headers.size() + getDataCount() + footers.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headers.size()) {
            return HEADER_TYPE - position;
        }
        int dataPosition = position - headers.size();
        int dataCount = getDataCount();
        if (dataPosition < dataCount) {
            return getDataViewType(dataPosition);
        }
        return FOOTER_TYPE - (dataPosition - dataCount);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType <= HEADER_TYPE && viewType > FOOTER_TYPE) {
            return new ListItemHolder(detach(headers.get(HEADER_TYPE - viewType)));
        } else if (viewType <= FOOTER_TYPE && viewType > FOOTER_TYPE - 1000) {
            return new ListItemHolder(detach(footers.get(FOOTER_TYPE - viewType)));
        }
        return onCreateItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int dataPosition = position - headers.size();
        if (dataPosition >= 0 && dataPosition < getDataCount()) {
            onBindItemViewHolder(holder, dataPosition);
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (footerAttachCallback != null && footers.contains(holder.itemView)) {
            footerAttachCallback.onFooterAttached(holder.itemView);
        }
    }

    /**
     * A header or footer view that was shown by an earlier list is taken out of it first.
     */
    private View detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }
}
