package app.core.api.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.rss.RssCollectionsInfo;

import java.util.List;

/**
 * Lists the collections that can be kept offline, each with a box checked while it is kept.
 */
public class OfflineCollectionAdapter extends BaseAdapter {

    public interface OnCheckChangedListener {
        void onCheckChanged(RssCollectionsInfo info, boolean checked);
    }

    private final Context context;
    private final List<RssCollectionsInfo> collections;
    private OnCheckChangedListener listener;

    public OfflineCollectionAdapter(Context context, List<RssCollectionsInfo> collections) {
        this.context = context;
        this.collections = collections;
    }

    public void setOnCheckChangedListener(OnCheckChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return collections.size();
    }

    @Override
    public RssCollectionsInfo getItem(int position) {
        return collections.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.rss_offline_collection_item, parent, false);
        }
        final RssCollectionsInfo info = getItem(position);
        TextView nameView = (TextView) convertView.findViewById(R.id.tv_offline_name);
        final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.cb_offline);
        nameView.setText(info.getSiteName());
        checkBox.setChecked(info.getReadOffline() == 1);
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before the listener runs, as the screen expects.
                boolean checked = checkBox.isChecked();
                info.setReadOffline(checked ? 1 : 0);
                if (listener != null) {
                    listener.onCheckChanged(info, checked);
                }
            }
        });
        return convertView;
    }
}
