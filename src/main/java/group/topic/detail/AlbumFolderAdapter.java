/*
 * Feeds a list view with one row per album bucket, each row showing a cover image, the bucket
 * name, its item count and a selection mark. getView reuses inflated rows through a holder kept in
 * the view tag and takes the cover from the bucket's last image. It reads the static
 * AlbumFragment.currentBucketIndex to decide which row shows the selection mark.
 */
package group.topic.detail;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elnoren.mobile.R;
import com.gartetor.common.AlbumBucket;
import com.elnoren.mobile.dalnetia.bean.AlbumItem;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import app.common.util.StringUtils;

import java.util.List;

public class AlbumFolderAdapter extends BaseAdapter {
    public final String TAG = AlbumFolderAdapter.class.getSimpleName();

    public Context context;
    public List<AlbumBucket> folders;
    public DisplayMetrics displayMetrics;

    /**
     * The context must be an Activity, because it is cast to one to read the default display
     * metrics; any other Context throws ClassCastException here.
     */
    public AlbumFolderAdapter(Context context, List<AlbumBucket> folders) {
        this.context = context;
        this.displayMetrics = new DisplayMetrics();
        ((Activity) this.context).getWindowManager().getDefaultDisplay().getMetrics(
                displayMetrics);
        this.folders = folders;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows no rows instead of failing.
        if (folders == null || folders.isEmpty()) return 0;
        return folders.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AlbumFolderViewHolder viewHolder;
        // Only a new row is inflated and has its child views looked up; a recycled row gets its
        // holder back from the tag, so only the data binding below runs each time.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.plugin_camera_select_folder, null);
            viewHolder = new AlbumFolderViewHolder();
            viewHolder.coverView = (ImageView) convertView.findViewById(R.id.ivFolderCover);
            viewHolder.folderNameView = (TextView) convertView.findViewById(R.id.folderName);
            viewHolder.fileCountView = (TextView) convertView.findViewById(R.id.filenum);
            viewHolder.coverView.setAdjustViewBounds(true);
            viewHolder.coverView.setScaleType(ImageView.ScaleType.FIT_XY);
            viewHolder.selectedTipView = (ImageView) convertView.findViewById(R.id.selected_tip);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AlbumFolderViewHolder) convertView.getTag();
        }
        AlbumBucket folder;
        // coverPath stays empty only when the bucket at this position is null; a bucket with no
        // images gets a fixed non-empty value instead, so the no-pictures drawable is used only
        // for a null bucket.
        String coverPath = "";
        if ((folder = folders.get(position)) != null) {
            List<AlbumItem> images = folder.getImageList();
            if (images != null && !images.isEmpty()) {
                // Uses the last image in the bucket as the cover; with three images, for example,
                // that is the one at index 2.
                coverPath = images.get(images.size() - 1).getMediaPath();
            } else {
                coverPath = "android_hybrid_camera_default";
            }
            viewHolder.folderNameView.setText(folder.getBucketName());
            viewHolder.fileCountView.setText(folder.getCount() + "");
        }
        // The mark is set on every bind, in both directions, so a recycled row never keeps a mark
        // from the position it showed before.
        if (AlbumFragment.currentBucketIndex == position) {
            viewHolder.selectedTipView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.selectedTipView.setVisibility(View.GONE);
        }
        if (StringUtils.isEmpty(coverPath)) {
            viewHolder.coverView.setImageResource(R.drawable.plugin_camera_no_pictures);
        } else {
            // Prefixes the path with the file scheme so Glide loads it as a local file URI.
            final String uri = ImageDownloader.Scheme.FILE.wrap(coverPath);
            Glide.with(context)
                    .load(uri)
                    .into(viewHolder.coverView);
        }
        return convertView;
    }

    public class AlbumFolderViewHolder {
        public ImageView coverView;
        public TextView folderNameView;
        public TextView fileCountView;
        public ImageView selectedTipView;
    }
}
