/*
 * Lists map search results (PoiInfo) as rows showing a name, an address and a selection mark.
 * setSelected stores the chosen place and getSelected returns it. getView shows the mark on the
 * row whose PoiInfo is that same object. Row views are reused, with a PoiViewHolder kept in each
 * view's tag.
 */
package chat.conversation.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.elnoren.mobile.R;

import java.util.List;

public class PoiAdapter extends BaseAdapter {
    public List<PoiInfo> pois;
    public PoiInfo selectedPoi;

    public PoiAdapter(List<PoiInfo> list) {
        pois = list;
    }

    public void setSelected(PoiInfo poi) {
        selectedPoi = poi;
    }

    @Override
    public int getCount() {
        return pois == null ? 0 : pois.size();
    }

    @Override
    public Object getItem(int i) {
        return pois.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            view = inflater.inflate(R.layout.item_map_adress, null);
            // The holder is attached only when a row is inflated; reused views already carry it.
            view.setTag(new PoiViewHolder(view));
        }
        PoiViewHolder holder = (PoiViewHolder) view.getTag();
        PoiInfo poi = pois.get(i);

        holder.nameView.setText(poi.name);
        holder.addressView.setText(poi.address);
        // Compared by reference, so setSelected must receive an element of pois itself; an equal
        // copy marks no row.
        if (poi == selectedPoi) {
            holder.selectedIcon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the icon's space, so the text stays in the same place on every row.
            holder.selectedIcon.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    public PoiInfo getSelected() {
        return selectedPoi;
    }

    public class PoiViewHolder {
        public TextView nameView;
        public TextView addressView;
        public ImageView selectedIcon;

        public PoiViewHolder(View view) {
            nameView = view.findViewById(R.id.tvName);
            addressView = view.findViewById(R.id.tvAddress);
            selectedIcon = view.findViewById(R.id.ivSelected);
        }
    }
}
