/*
 * Shows album items as thumbnails in a RecyclerView and highlights one selected item with a blue
 * border. selectedItems holds the selection and is shared by select, bind and the click handler.
 * Each of them clears it before marking a position, so at most one position is marked at a time.
 * Both select and a click call notifyDataSetChanged, so every visible thumbnail is rebound and the
 * previous highlight is removed. A click changes the selection only when a listener is set, and it
 * reports the chosen position and item to that listener.
 */
package group.topic.detail;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.bean.AlbumItem;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.core.base.util.DisplayUtils;
import app.util2.CommonUtils2;

import java.util.List;

public class PicPreviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    public List<AlbumItem> items;
    public OnItemSelectListener listener;
    /**
     * Maps positions to true for the selected item; positions without an entry read as false.
     */
    public SparseBooleanArray selectedItems;

    public PicPreviewAdapter(Context context, List<AlbumItem> items) {
        selectedItems = new SparseBooleanArray();
        this.context = context;
        this.items = items;
    }

    /**
     * No bounds check is made; for example, select(5) on three items clears the highlight and
     * marks no visible thumbnail.
     */
    public void select(int index){
        selectedItems.clear();
        selectedItems.put(index, true);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final ImageViewHolder viewHolder=(ImageViewHolder) holder;
        final AlbumItem item=items.get(position);
        String path=item.getMediaPath();
        CommonUtils2.loadImage(context,path,viewHolder.imageView, R.drawable.ic_default_image);
        // Only the border colour marks the selection. The width is set to 2dp in both states, so
        // selected and unselected thumbnails get the same border width.
        if(selectedItems.get(position)){
            viewHolder.imageView.setBorderColor(ContextCompat.getColor(context,R.color.elnoren_blue));
        }else{
            viewHolder.imageView.setBorderColor(ContextCompat.getColor(context,R.color.transparent));
        }
        // dpToPx converts 2dp into pixels for the current screen; adding 0f turns the result into
        // a float.
        viewHolder.imageView.setBorderWidth(DisplayUtils.dpToPx(context,2f) + 0f);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                OnItemSelectListener listener = PicPreviewAdapter.this.listener;
                // With no listener, a click leaves the selection and borders unchanged.
                if (listener == null) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                // position was captured when the row was bound; the full refresh below rebinds
                // every row, so each handler gets a fresh position.
                selectedItems.clear();
                selectedItems.put(position, true);
                if (selectedItems.get(position)) {
                    viewHolder.imageView.setBorderColor(ContextCompat.getColor(context, R.color.elnoren_blue));
                } else {
                    viewHolder.imageView.setBorderColor(ContextCompat.getColor(context, R.color.transparent));
                }
                viewHolder.imageView.setBorderWidth(DisplayUtils.dpToPx(context, 2f) + 0f);
                // The listener is told before the refresh that repaints the other thumbnails'
                // borders.
                listener.onSelect(position, item);
                notifyDataSetChanged();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view is inflated without a parent, so it is not attached here; RecyclerView attaches
        // the holder's view itself.
        View view= LayoutInflater.from(context).inflate(R.layout.item_image_preview_pic,null);
        return new ImageViewHolder(view);
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        public RoundedImageView imageView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_item);
        }
    }

    /**
     * Receives the position and item of a thumbnail the user tapped.
     */
    public interface OnItemSelectListener {
        void onSelect(int position,AlbumItem item);
    }

    public void setListener(OnItemSelectListener listener) {
        this.listener = listener;
    }
}
