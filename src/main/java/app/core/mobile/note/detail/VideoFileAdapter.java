package app.core.mobile.note.detail;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elnoren.mobile.R;

import java.io.File;
import java.util.List;

/**
 * List adapter of local video files: each row shows a frame of the video, its name and its size.
 */
public class VideoFileAdapter extends BaseAdapter {
    public List<File> files;
    public Context context;
    public LayoutInflater inflater;

    /**
     * The list is kept, not copied, so changes to it show after notifyDataSetChanged.
     */
    public VideoFileAdapter(List<File> files, Context context) {
        this.files = files;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return files == null ? 0 : files.size();
    }

    @Override
    public File getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_video_file, parent, false);
            holder = new ViewHolder();
            holder.ivThumb = (ImageView) convertView.findViewById(R.id.iv_video_thumb);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_video_name);
            holder.tvSize = (TextView) convertView.findViewById(R.id.tv_video_size);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        File file = getItem(position);
        holder.tvName.setText(file.getName());
        holder.tvSize.setText(Formatter.formatFileSize(context, file.length()));
        // Glide decodes a frame of the local video as its thumbnail.
        Glide.with(context).load(file).into(holder.ivThumb);
        return convertView;
    }

    public static class ViewHolder {
        public ImageView ivThumb;
        public TextView tvName;
        public TextView tvSize;
    }
}
