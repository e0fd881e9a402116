package app.main.core.channel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.rss.RssCataInfo;

import java.util.List;

/**
 * Rows of content-center categories; the type is the resource type they belong to (3 videos).
 */
public class CataAdapter extends ArrayAdapter<RssCataInfo> {

    private final int layoutId;
    private int type;

    public CataAdapter(Context context, List<RssCataInfo> catas, int layoutId) {
        super(context, layoutId, catas);
        this.layoutId = layoutId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
        }
        TextView nameView = convertView.findViewById(R.id.tvCataName);
        nameView.setText(getItem(position).getCataName());
        return convertView;
    }
}
