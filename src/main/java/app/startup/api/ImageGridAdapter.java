package app.startup.api;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.bean.AlbumItem;
import com.elnoren.mobile.group.widget.TopicGridView;

import java.util.List;

/**
 * Grid of the pictures picked for a forward: each cell shows the picture with a delete control;
 * a tap on the picture asks for a preview, a tap on delete for its removal.
 */
public class ImageGridAdapter implements TopicGridView.GridAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<AlbumItem> images;
    private ImageGridListener gridListener;

    public ImageGridAdapter(Context context, List<AlbumItem> images) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.images = images;
    }

    public void setGridListener(ImageGridListener gridListener) {
        this.gridListener = gridListener;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public View getView(View convertView, final int position) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_activity_select_img, null);
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.item_grid_image);
        View deleteView = convertView.findViewById(R.id.ivDelete);
        AlbumItem item = images.get(position);
        Glide.with(context).load(item.getMediaPath()).into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gridListener != null) {
                    gridListener.onPreview(position);
                }
            }
        });
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gridListener != null) {
                    gridListener.onRemove(position);
                }
            }
        });
        return convertView;
    }

    public interface ImageGridListener {

        void onRemove(int position);

        void onPreview(int position);
    }
}
