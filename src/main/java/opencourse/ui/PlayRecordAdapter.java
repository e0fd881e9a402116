/*
 * Backs a list of video play records whose rows show a title, an episode label, the played time, a
 * cover image and a selection check box. Records are appended with addRecord and appear once the
 * caller notifies the adapter. In edit mode, toggleSelection stores row positions in a sorted set,
 * and deleteRecords turns that set into a confirmed deletion from both the list and PlayRecordDao.
 * The selection listener gets the selected count each time a row is bound, and -1 when edit mode
 * is switched on. Every deletion path ends with notifyDataSetChanged so the list redraws.
 */
package opencourse.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.video.document.VideoPlayRecordInfo;

import app.common.file.PathUtils;
import common.imageloader.ImageLoadListener;
import common.imageloader.ImageLoader2;
import app.util2.CommonUtils2;
import app.swipeback.PopupManager;
import app.mobile.video.dao.PlayRecordDao;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class PlayRecordAdapter extends BaseAdapter {

    public static final String TAG = null;

    /**
     * Backing list, also handed out by getRecords; the fragment clears it directly, so changes
     * made from outside need a notifyDataSetChanged to show.
     */
    public List<VideoPlayRecordInfo> records = new ArrayList<VideoPlayRecordInfo>();
    public Context context;
    public boolean inEditMode;
    /**
     * Holds list positions, not record ids, so they only mean something while the list is
     * unchanged; the TreeSet keeps them sorted, which deleteSelected relies on to delete from the
     * highest position down.
     */
    public TreeSet<Integer> selectedPositions;
    public SelectionListener selectionListener;
    public ImageLoader2 imageLoader = ImageLoader2.getInstance();

    public PlayRecordAdapter(Context context) {
        super();
        this.context = context;
        if (selectedPositions == null) {
            selectedPositions = new TreeSet<Integer>();
        }
    }

    public void addRecord(VideoPlayRecordInfo record) {
        records.add(record);
    }

    /**
     * Removes every play record, from storage through PlayRecordDao.deleteAll and from the list;
     * with an empty list it does nothing, not even the storage call.
     */
    public void clearRecords() {
        if (records.size() > 0) {
            PlayRecordDao playRecordDao = PlayRecordDao.getInstance(context);
            playRecordDao.deleteAll();
            records.clear();
            notifyDataSetChanged();
        }
    }

    public List<VideoPlayRecordInfo> getRecords() {
        return records;
    }

    public boolean isEditMode() {
        return inEditMode;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they change when rows above are deleted.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Rows are recycled: a new row is inflated and its child views are looked up once, and the
        // holder kept in the view tag lets a recycled row skip those lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.item_opencourse_record, null);
            holder.coverView = (ImageView) convertView.findViewById(R.id.ivCover);
            holder.titleView = (TextView) convertView.findViewById(com.elnoren.ocr.R.id.tvTitle);
            holder.nameView = (TextView) convertView.findViewById(R.id.tvName);
            holder.timeView = (TextView) convertView.findViewById(com.gartetor.R.id.tvTime);
            holder.selectBox = (CheckBox) convertView.findViewById(com.gartetor.R.id.cbSelector);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindViewHolder(holder, position);
        return convertView;
    }

    /**
     * A recycled holder may still show an earlier record, so every field, including the cover and
     * the check box, is set on each call.
     */
    private void bindViewHolder(final ViewHolder holder, int position) {
        if (records.size() <= 0)
            return;
        final VideoPlayRecordInfo record = records.get(position);
        holder.titleView.setText(record.getName());
        // Episodes are counted from zero, so episode 0 is shown as 第1讲 followed by the video name.
        holder.nameView.setText("第" + (record.getVideoEpisode() + 1) + "讲" + "   " + record.getVideoName());
        int playTimeSeconds = record.getPlayLength() / 1000;  //从ms 转换为 s
        // Worked example: a play length of 125500 ms gives 125 s, so min = 2 and sec = 5, which
        // fill the two format arguments of video_played_time.
        int min = playTimeSeconds / 60;
        int sec = playTimeSeconds % 60;
        String time = context.getResources().getString(R.string.video_played_time);
        holder.timeView.setText(String.format(time, min, sec));

        // 加载封面
        holder.coverView.setTag(record.getVideoCover());
        // The cover URL is put in the view tag first, so the asynchronous callback below can tell
        // whether this image view has since been rebound to another record.
        final String cachePath = PathUtils.getCachePath(record.getVideoCover());
        final Bitmap cacheBitmap = imageLoader.getCachedBitmap(cachePath);
        if (cacheBitmap != null) {
            holder.coverView.setImageBitmap(cacheBitmap);
        } else {
            // Clears any cover left over from a recycled row while the download runs.
            holder.coverView.setImageDrawable(null);
            imageLoader.loadImage(record.getVideoCover(), new ImageLoadListener() {

                @Override
                public void onComplete(String imageUri, View view, Bitmap loadedBitmap) {
                    if (loadedBitmap != null) {
                        // Sets the bitmap only if the row still belongs to this record; the bitmap
                        // is written to the cache path either way, so a later bind can look it up
                        // by the same path.
                        if (record.getVideoCover() != null
                                && record.getVideoCover().equals(holder.coverView.getTag())) {
                            holder.coverView.setImageBitmap(loadedBitmap);
                        }
                        CommonUtils2.saveBitmapAsPng(loadedBitmap, cachePath);
                    }
                }
            });
        }

        if (inEditMode) {
            holder.selectBox.setVisibility(View.VISIBLE);
        } else {
            holder.selectBox.setVisibility(View.GONE);
        }
        // Check state comes from selectedPositions, never from the recycled check box.
        if (selectedPositions.contains(position)) {
            holder.selectBox.setChecked(true);
        } else {
            holder.selectBox.setChecked(false);
        }
        // The count is reported on every bind, so after each notifyDataSetChanged the listener
        // hears it again as rows redraw.
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(selectedPositions.size());
        }
    }

    /**
     * Asks for confirmation before deleting: deleteAll true targets the whole list, false only the
     * selected positions. With nothing to delete it returns without a dialog. For a partial delete
     * the message takes the selected count, e.g. 3 for three checked rows.
     */
    public void deleteRecords(final boolean deleteAll) {
        String msg = "";
        if (deleteAll) {
            if (records.size() <= 0)
                return;
            msg = context.getString(R.string.sure_to_delete_all_records);
        } else {
            if (selectedPositions.size() <= 0)
                return;
            msg = context.getString(R.string.sure_to_delete_record, selectedPositions.size());
        }
        AlertDialog alertDialog = new AlertDialog.Builder(context).setMessage(msg)
                .setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs only for the positive button; the negative button has no listener
                        // and just closes the dialog.
                        if (deleteAll) {
                            clearRecords();
                        } else {
                            deleteSelected();
                        }
                    }
                })
                .setNegativeButton(context.getString(R.string.no),
                        null).create();
        int phoneVersionCode = Build.VERSION.SDK_INT;
        int type;
        // The window type depends on the SDK level: below Android O it is TYPE_SYSTEM_ALERT, from
        // O on the value 2038. It is set on the window before show() is called.
        if (phoneVersionCode < Build.VERSION_CODES.O) {
            type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        } else {
            type = 2038;
        }
        alertDialog.getWindow().setType(type);
        alertDialog.show();
        PopupManager.getInstance().add(alertDialog);
    }

    /**
     * Leaving edit mode drops every selection; entering it reports -1 to the listener instead of a
     * count. Either way the redraw shows or hides the check boxes.
     */
    public void setEditMode(boolean inEditMode) {
        this.inEditMode = inEditMode;
        if (!inEditMode) {
            selectedPositions.clear();
        } else {
            if (selectionListener != null) {
                selectionListener.onSelectionChanged(-1);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Adds the position if it is absent and removes it if present; the redraw makes bindViewHolder
     * update the boxes and report the new count.
     */
    public void toggleSelection(int position) {
        if (!selectedPositions.contains(position)) {
            selectedPositions.add(position);
        } else {
            selectedPositions.remove(position);
        }
        notifyDataSetChanged();
    }


    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    /**
     * Deletes each selected record from storage by its series id and from the list. Taking the
     * highest position first means no removal shifts a row still waiting: with {1, 4}, row 4 goes
     * first, then row 1. Going upward, removing 1 would move the old row 4 to index 3.
     */
    public void deleteSelected() {
        if (selectedPositions == null || selectedPositions.size() <= 0) {
            return;
        }
        while (!selectedPositions.isEmpty()) {
            int lastPosition = selectedPositions.last();
            PlayRecordDao playRecordDao = PlayRecordDao.getInstance(context);
            playRecordDao.deleteBySeriesId(records.get(lastPosition).getSeriesId());
            // lastPosition is an int here, so this removes by index, while the next line removes
            // the boxed value from the set.
            records.remove(lastPosition);
            selectedPositions.remove(lastPosition);
            notifyDataSetChanged();
        }
    }

    /**
     * Caches one row's child views; getView stores it in the row's tag.
     */
    public class ViewHolder {
        public ImageView coverView;
        public TextView titleView;
        public TextView nameView;
        public TextView timeView;
        public CheckBox selectBox;
    }

    public interface SelectionListener {
        /**
         * Receives the selected count, or -1 when edit mode is entered.
         */
        void onSelectionChanged(int selectedNum);
    }
}
