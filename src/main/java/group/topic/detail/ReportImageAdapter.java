/*
 * Lists report images in a RecyclerView, where each item is shown as either an add tile or a
 * selected image with a delete button, depending on the item's type. onCreateViewHolder inflates
 * the layout for the type, and onBindViewHolder sets up the clicks. The shared ImageActionListener
 * receives add, open and delete requests by position. The adapter only reports these events;
 * changing the items and notifying the adapter are left to the owner of the list.
 */
package group.topic.detail;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.bean.ReportItem;

import java.util.List;

public class ReportImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context mContext;
    /**
     * Held by reference, so changes the owner makes show up after a notify call.
     */
    public List<ReportItem> items;

    public ReportImageAdapter(Context context, List<ReportItem> mItems) {
        this.mContext = context;
        this.items = mItems;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The item type doubles as the view type: 0 selects the add tile and any other value a
        // selected image, as onCreateViewHolder decides.
        return items.get(position).getItemType();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Clicks read the listener field when they happen, so setListener needs to be called
        // before any tile is tapped.
        if (holder instanceof AddImageHolder) {
            ((AddImageHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAddImage();
                }
            });
        } else {
            SelectedImageHolder selectedImageHolder = (SelectedImageHolder) holder;
            ReportItem reportItem = items.get(position);
            // Loads getData() as a bitmap and shows ic_default_image until it arrives. On a
            // recycled holder, the new request replaces the earlier one on the same ImageView.
            Glide.with(mContext)
                    .asBitmap()
                    .load(reportItem.getData())
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.ic_default_image))
                    .into(selectedImageHolder.image);
            // One ImageClickListener class serves both views and decides what to do by view id.
            // The position is the one at bind time, so if items move without this row being bound
            // again, clicks report the old index.
            selectedImageHolder.image.setOnClickListener(new ImageClickListener(position));
            selectedImageHolder.deleteButton.setOnClickListener(new ImageClickListener(position));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_report_add_image, parent, false);
            return new AddImageHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_report_selected_image, parent, false);
            return new SelectedImageHolder(view);
        }
    }

    public static class SelectedImageHolder extends RecyclerView.ViewHolder {
        public final View itemView;
        public final ImageView image;
        public final Button deleteButton;

        public SelectedImageHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.image = (ImageView) itemView.findViewById(com.gartetor.R.id.ivImage);
            this.deleteButton = (Button) itemView.findViewById(R.id.btnDelete);
        }
    }

    public class ImageClickListener implements View.OnClickListener {
        public int position;

        public ImageClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Ids other than ivImage and btnDelete take no action.
            switch (v.getId()) {
                case com.gartetor.R.id.ivImage:
                    listener.onImageClick(position);
                    break;
                case R.id.btnDelete:
                    listener.onDelete(position);
                    break;
            }
        }
    }

    public static class AddImageHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public final ImageView addImage;

        public AddImageHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.addImage = (ImageView) itemView.findViewById(R.id.ivAdd);
        }
    }

    public ImageActionListener listener;

    public void setListener(ImageActionListener listener) {
        this.listener = listener;
    }

    public interface ImageActionListener {
        void onImageClick(int position);

        void onDelete(int position);

        void onAddImage();
    }
}
