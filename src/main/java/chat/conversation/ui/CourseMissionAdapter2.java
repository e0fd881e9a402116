/*
 * Backs a ListView of course missions, each row showing an icon, three name lines and a marker
 * that stays visible until the mission's isLook value is 1. getView recycles rows through a
 * MissionViewHolder kept in the view tag. hideTipAt reads that same tag to hide the marker on an
 * on-screen row without a full rebind. Icons load from a URL template filled with the
 * download-center icon dimensions. After a network load the bitmap is saved as PNG to a cache
 * path, so later loads read the local file.
 */
package chat.conversation.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.chat.bean.MissionStatusBean;
import com.gartetor.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import common.imageloader.ImageLoader2;
import common.imageloader.ImageLoadListener;
import app.common.file.PathUtils;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;

import java.io.File;
import java.util.List;

public class CourseMissionAdapter2 extends BaseAdapter {
    public List<MissionStatusBean.MissionItem> missions;
    public Context context;
    /**
     * Pixel sizes read once in the constructor and substituted into every icon URL.
     */
    public int iconWidth;
    public int iconHeight;
    public int placeholderRes = R.drawable.ic_elnoren_default;

    public CourseMissionAdapter2(Context context, List<MissionStatusBean.MissionItem> missions) {
        this.missions = missions;
        this.context = context;
        iconWidth = context.getResources().getDimensionPixelSize(com.elnoren.mobile.R.dimen.downloadcenter_itemicon_width);
        iconHeight = context.getResources().getDimensionPixelSize(com.elnoren.mobile.R.dimen.downloadcenter_itemicon_height);
    }

    public class MissionViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView from;
        public TextView tag;
        public TextView time;
        public TextView missionTip;

        public MissionViewHolder(View view) {
            icon = (ImageView) view.findViewById(com.elnoren.mobile.R.id.img_icon);
            title = (TextView) view.findViewById(com.elnoren.ocr.R.id.tvTitle);
            from = (TextView) view.findViewById(com.elnoren.mobile.R.id.tvFrom);
            tag = (TextView) view.findViewById(R.id.tvTag);
            time = (TextView) view.findViewById(R.id.tvTime);
            missionTip = (TextView) view.findViewById(com.elnoren.mobile.R.id.tv_mission_tip);

        }
    }

    private void hideMissionTip(MissionViewHolder holder) {
        holder.time.setVisibility(View.GONE);
    }

    @Override
    public int getCount() {
        return missions == null ? 0 : missions.size();
    }

    @Override
    public Object getItem(int position) {
        return missions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MissionViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(com.elnoren.mobile.R.layout.item_coursemission, null);
            holder = new MissionViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MissionViewHolder) convertView.getTag();
        }
        // A recycled view carrying no tag is returned without being bound.
        if (holder == null) {
            return convertView;
        }
        MissionStatusBean.MissionItem item = missions.get(position);
        loadIcon(holder.icon, item.getPicUrl());
        //title
        holder.title.setText(item.getNameOne());
        //from
        holder.from.setText(item.getNameTwo());
        //tag
        String tag = item.getNameThree();
        holder.tag.setText(tag);
        // An isLook of 1 hides the marker and any other value shows it; setting it both ways keeps
        // a recycled row from keeping the previous mission's state.
        holder.missionTip.setVisibility(item.getIsLook() == 1 ? View.GONE : View.VISIBLE);
        return convertView;
    }

    public void hideTipAt(int position, ListView listView) {
        // Only visible rows have child views, and child indexes start at the first visible
        // position; position 12 with the first visible at 10 maps to child 2.
        int start = listView.getFirstVisiblePosition();
        int end = listView.getLastVisiblePosition();
        if (position < start || position > end) {
            return;
        }
        View childView = listView.getChildAt(position - start);
        if (childView == null) {
            return;
        }
        // Only the displayed view changes; the next getView shows the marker again unless that
        // item's isLook is 1.
        MissionViewHolder holder = (MissionViewHolder) childView.getTag();
        if (holder == null) {
            return;
        }
        holder.missionTip.setVisibility(View.GONE);
    }

    private void loadIcon(ImageView icon, String url) {
        // The placeholder is set first so a recycled ImageView does not show the previous row's
        // icon, and it remains when the URL is empty.
        icon.setImageResource(placeholderRes);
        if (StringUtils3.isEmpty(url)) {
            return;
        }
        // With 80 by 80 pixel dimensions, "...?w={WIDTH}&h={HEIGHT}" becomes "...?w=80&h=80"; the
        // cache path is derived from this filled-in URL.
        url = url.replace("{WIDTH}", iconWidth + "").replace("{HEIGHT}", iconHeight + "");
        final String cachePath = PathUtils.getCachePath(url);

        //判断本地缓存文件是否存在，如果不存在则缓存图片
        final File file = new File(cachePath);
        boolean isCached = false;
        // When the cache file exists, the loader receives a file URI instead of the network URL.
        if (file.exists()) {
            //加载磁盘缓存图片
            url = Uri.fromFile(file).toString();
            isCached = true;
        }
        BitmapFactory.Options opts1 = new BitmapFactory.Options();
        // RGB_565 decodes at 2 bytes per pixel instead of 4 and drops alpha.
        opts1.inPreferredConfig = Bitmap.Config.RGB_565;
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .decodingOptions(opts1)
                .cacheInMemory(true).cacheOnDisk(true)
                .build();
        // A final copy is needed for the anonymous listener; saving only on uncached loads avoids
        // rewriting the file that was just read.
        final boolean chache = isCached;
        ImageLoader2.getInstance().displayImage(url, icon, options, new ImageLoadListener() {
                    @Override
                    public void onComplete(String url, View view, Bitmap bitmap) {
                        if (bitmap != null && !chache) {
                            CommonUtils2.saveBitmapAsPng(bitmap, cachePath);
                        }
                    }
                }, null
        );
    }


}
