/*
 * Feeds a TopicGridView with tiles for a discussion post's images. Each DiscussImage is either an
 * "add" tile, showing a fixed plus image without a delete button, or a real image loaded with
 * Glide from its URL or its Uri. Tiles reuse a holder stored in the view's tag, and a tap on a
 * delete button reports the tile's position to the listener.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.course.bean.DiscussImage;
import com.elnoren.mobile.group.widget.TopicGridView;

import app.base2.util.StringUtils2;
import com.bumptech.glide.Glide;

import java.util.List;

public class TopicDiscussionImageAdapter implements TopicGridView.GridAdapter {


    /**
     * A tile's selectType is compared with these ordinals, so SELECT_TYPE_ADD must keep index 1.
     */
    public enum SELECT_TYPE {
        SELECT_TYPE_IMAGE,
        SELECT_TYPE_ADD
    }

    private Context context;
    private LayoutInflater inflater;
    private List<DiscussImage> images;
    private OnImageDeleteListener listener;

    public TopicDiscussionImageAdapter(Context context, List<DiscussImage> images) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.images = images;
    }

    public void setListener(OnImageDeleteListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid shows no tiles.
        return images == null ? 0 : images.size();
    }

    public DiscussImage getImage(int position) {
        if (images != null) {
            return images.get(position);
        }
        return null;
    }


    @Override
    public View getView(View convertView, int position) {
        ImageViewHolder holder;
        View itemView;
        // A new view stores its holder in its tag, and a reused view reads the holder back, so
        // each layout is inflated only once.
        if (convertView == null) {
            holder = new ImageViewHolder();
            itemView = inflater.inflate(R.layout.item_activity_select_img, null);
            holder.imageView = (ImageView) itemView.findViewById(R.id.item_grid_image);
            holder.deleteView = itemView.findViewById(R.id.ivDelete);
            itemView.setTag(holder);
        } else {
            itemView = convertView;
            holder = (ImageViewHolder) itemView.getTag();
        }

        DiscussImage image = images.get(position);

        if (image.getSelectType() == SELECT_TYPE.SELECT_TYPE_ADD.ordinal()) {
            holder.deleteView.setVisibility(View.GONE);
            holder.imageView.setImageResource(R.drawable.topic_img_add);
        } else {
            holder.deleteView.setVisibility(View.VISIBLE);
            bindImage(image, holder, position);
        }
        return itemView;
    }

    private void bindImage(DiscussImage image, ImageViewHolder holder, final int position) {
        // A non-empty URL wins over the Uri, and a tile with neither skips loading.
        if (StringUtils2.isNotEmpty(image.getImageUrl())) {
            Glide.with(context).load(image.getImageUrl()).into(holder.imageView);
        } else if (image.getUri() != null) {
            Glide.with(context).load(image.getUri()).into(holder.imageView);
        }

        holder.imageView.setBackgroundResource(R.drawable.ic_topic_image_border);

        // The position is captured when the tile is bound, so after a deletion the grid must be
        // bound again for later tiles to report their new positions.
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDeleteClick(position);
                }
            }
        });
    }


    class ImageViewHolder {
        ImageView imageView;
        View deleteView;
    }


    public interface OnImageDeleteListener {
        void onDeleteClick(int position);
    }
}
