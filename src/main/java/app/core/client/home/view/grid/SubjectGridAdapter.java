package app.core.client.home.view.grid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elnoren.mobile.IResourceInfo;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;

import java.util.List;

/**
 * Grid cells of apps and subjects: the logo with the name under it.
 */
public class SubjectGridAdapter extends BaseAdapter {

    public final Context context;
    public final List<IResourceInfo> resources;

    public SubjectGridAdapter(Context context, List<IResourceInfo> resources) {
        this.context = context;
        this.resources = resources;
    }

    @Override
    public int getCount() {
        return resources == null ? 0 : resources.size();
    }

    @Override
    public IResourceInfo getItem(int position) {
        return resources.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int getLayoutId() {
        return R.layout.item_resource_grid;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(getLayoutId(), parent, false);
        }
        ImageView coverView = convertView.findViewById(R.id.ivCover);
        TextView nameView = convertView.findViewById(R.id.tvName);
        IResourceInfo resource = getItem(position);
        if (resource instanceof AppInfo) {
            AppInfo app = (AppInfo) resource;
            nameView.setText(app.getName());
            Glide.with(context).load(app.getLogoUrl()).into(coverView);
        } else {
            nameView.setText(null);
            coverView.setImageDrawable(null);
        }
        return convertView;
    }
}
