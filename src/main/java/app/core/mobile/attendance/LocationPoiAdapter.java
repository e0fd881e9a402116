package app.core.mobile.attendance;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.elnoren.mobile.R;

import java.util.List;

/**
 * The places near the punch location, one row each with name and address; the selected place is
 * drawn in the accent colour.
 */
public class LocationPoiAdapter extends BaseAdapter {
    private final List<PoiInfo> poiInfoList;
    private PoiInfo selectedPoi;

    public LocationPoiAdapter(List<PoiInfo> poiInfoList) {
        this.poiInfoList = poiInfoList;
    }

    public PoiInfo getSelectedPoi() {
        return selectedPoi;
    }

    public void setSelectedPoi(PoiInfo selectedPoi) {
        this.selectedPoi = selectedPoi;
    }

    @Override
    public int getCount() {
        return poiInfoList == null ? 0 : poiInfoList.size();
    }

    @Override
    public PoiInfo getItem(int position) {
        return poiInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        PoiInfo poiInfo = getItem(position);
        TextView nameTv = convertView.findViewById(android.R.id.text1);
        TextView addressTv = convertView.findViewById(android.R.id.text2);
        nameTv.setText(poiInfo.name);
        addressTv.setText(poiInfo.address);
        int color = parent.getContext().getResources().getColor(poiInfo == selectedPoi ? R.color.elnorenBlue : R.color.color_666666);
        nameTv.setTextColor(color);
        return convertView;
    }
}
