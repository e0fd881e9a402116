package app.group.listing;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.bean.ImageCloudItem;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.base2.util.StringUtils2;
import app.util2.CommonUtils2;

import java.util.List;

public class ImageCloudAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int ITEM_VIEW_TYPE = 0x2;
    public Context context;
    public List<ImageCloudItem> items;
    /**
     * Starts at 0, so the first item shows the border until another position is set.
     */
    public int selectedPosition = 0;
    public ItemClickListener itemClickListener;

    public ImageCloudAdapter(Context context, List<ImageCloudItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        CoverViewHolder viewHolder = (CoverViewHolder) holder;
        final ImageCloudItem item = items.get(position);
        String url = item.getThumbnails();
        if (StringUtils2.isNotEmpty(url) && !url.startsWith("http://") && !url.startsWith("https://")) {
            url = item.getThumbnails().startsWith("file://") ? item.getThumbnails() : "file://" + item.getThumbnails();
        }
        CommonUtils2.loadImage(context, url, CoverViewHolder.getCoverImage(viewHolder), R.drawable.bg_img_default);
        CoverViewHolder.getBorderView(viewHolder).setVisibility(View.GONE);
        // Visibility is set on every bind because recycled holders keep the state of the item they
        // showed before.
        if (selectedPosition == position) {
            CoverViewHolder.getBorderView(viewHolder).setVisibility(View.VISIBLE);
        } else {
            CoverViewHolder.getBorderView(viewHolder).setVisibility(View.GONE);
        }
        // position and item are captured at bind time, so a click reports the values from the last
        // bind of this holder.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                // Without a listener, clicks do nothing. onClickEventExit runs on both paths so
                // that each enter call is paired with an exit.
                if (itemClickListener == null) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                itemClickListener.onItemClick(position, item);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with a null parent means the layout_ attributes on the item root are not
        // applied.
        View mView = LayoutInflater.from(context).inflate(R.layout.item_image_cover, null);
        return new CoverViewHolder(mView);
    }

    /**
     * The adapter itself calls only onItemClick; getCurrentPosition is left for the implementer.
     */
    public interface ItemClickListener {
        int getCurrentPosition();

        void onItemClick(int position, ImageCloudItem item);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public static class CoverViewHolder extends RecyclerView.ViewHolder {
        public ImageView coverImage;
        public ImageView borderView;

        public CoverViewHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.iv_item);
            borderView = itemView.findViewById(R.id.tv_border_bg);
        }

        public static ImageView getCoverImage(CoverViewHolder viewHolder) {
            return viewHolder.coverImage;
        }

        public static ImageView getBorderView(CoverViewHolder viewHolder) {
            return viewHolder.borderView;
        }
    }
}
