/*
 * Shows a list of images in a RecyclerView. Each row has an image and two markers, cancel and
 * selected, that are visible only while its ImageItem is selected. A click reports the item to the
 * SelectionListener, flips its selected flag and rebinds the whole list. When the listener reports
 * SELECT_MODE_LIMIT, clicks on unselected items are ignored. Without a listener, clicks do
 * nothing.
 */
package app.imagecompare;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.imagecompare.model.ImageItem;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.base2.util.StringUtils2;
import app.util2.CommonUtils2;

import java.util.List;

public class ImageCompareAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // In this mode only already selected items can be toggled.
    public static final int SELECT_MODE_LIMIT = 2;
    /**
     * The adapter keeps the caller's list reference. Selection state lives in each ImageItem, not
     * in the adapter.
     */
    public List<ImageItem> items;
    public SelectionListener listener;
    public Context context;

    public ImageCompareAdapter(Context context, List<ImageItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_image_compare_pic, null);
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final ImageViewHolder viewHolder = (ImageViewHolder) holder;
        final ImageItem item = items.get(position);
        String imageUrl = item.getImageUrl();

        if (StringUtils2.isNotEmpty(imageUrl) && !imageUrl.startsWith("http://") && !imageUrl.startsWith("https://")) {
            if (item.getImageUrl().startsWith("file://")) {
                imageUrl = item.getImageUrl();
            } else {
                imageUrl = "file://" + item.getImageUrl();
            }
        }
        CommonUtils2.loadImage(context, imageUrl, viewHolder.getImageView(), R.drawable.bg_img_default);
        // Both markers are reset before the check because a recycled holder may still show the
        // state of a previous item.
        viewHolder.getCancelView().setVisibility(View.GONE);
        viewHolder.getSelectedView().setVisibility(View.GONE);
        if (item.isSelected()) {
            viewHolder.getCancelView().setVisibility(View.VISIBLE);
            viewHolder.getSelectedView().setVisibility(View.VISIBLE);
        }
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener == null) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                // The mode is read on each click, so the listener can switch it while the list is
                // showing.
                if (listener.getSelectMode() == SELECT_MODE_LIMIT  && !item.isSelected()) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                // The markers are set from the state before the flip: a selected item hides them
                // and an unselected one shows them.
                viewHolder.getCancelView().setVisibility(item.isSelected() ? View.GONE : View.VISIBLE);
                viewHolder.getSelectedView().setVisibility(item.isSelected() ? View.GONE : View.VISIBLE);
                // Called before the flag changes, so the listener sees the item's previous
                // selection state.
                listener.onItemSelected(position, item);
                item.setSelected(!item.isSelected());
                // Rebinds every row so that all markers match the updated flags.
                notifyDataSetChanged();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Finds the image and the two markers once per holder, so binding doesn't search the view tree
     * again.
     */
    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView cancelView;
        public ImageView selectedView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_item);
            cancelView = itemView.findViewById(R.id.tv_cancel);
            selectedView = itemView.findViewById(R.id.iv_selected);
        }

        public ImageView getImageView() {
            return imageView;
        }

        public TextView getCancelView() {
            return cancelView;
        }

        public ImageView getSelectedView() {
            return selectedView;
        }
    }

    public interface SelectionListener {
        void onItemSelected(int position, ImageItem item);

        int getSelectMode();
    }
}
