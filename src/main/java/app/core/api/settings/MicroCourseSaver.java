package app.core.api.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.rss.RssDownloadCollectionsInfo;

import java.util.List;

/**
 * Lists the offline download queue: each collection's name and how far its download has come.
 */
public class MicroCourseSaver extends BaseAdapter {

    private final Context context;
    private final List<RssDownloadCollectionsInfo> collections;

    public MicroCourseSaver(Context context, List<RssDownloadCollectionsInfo> collections) {
        this.context = context;
        this.collections = collections;
    }

    @Override
    public int getCount() {
        return collections.size();
    }

    @Override
    public RssDownloadCollectionsInfo getItem(int position) {
        return collections.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.rss_download_item, parent, false);
        }
        RssDownloadCollectionsInfo info = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_download_name)).setText(info.getSiteName());
        ((TextView) convertView.findViewById(R.id.tv_download_progress)).setText(info.getProgress() + "%");
        return convertView;
    }
}
