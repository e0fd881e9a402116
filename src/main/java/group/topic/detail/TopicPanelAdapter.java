/*
 * Adapter that shows a list of OperationItem entries as rows with an icon and a label. getView
 * inflates topic_panel_item once per new row and keeps the two child views in a
 * TopicPanelViewHolder stored in the row's tag. Recycled rows reuse that holder and only get the
 * icon resource and label of the item at their position.
 */
package group.topic.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;

import app.chat.message.OperationItem;

import java.util.List;

public class TopicPanelAdapter extends BaseAdapter{

	public List<OperationItem> items;
	public Context context;
	public LayoutInflater inflater;
	public TopicPanelAdapter(Context context,List<OperationItem> items){
		this.context = context;
		this.items = items;
		inflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return items.size();
	}
	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so an id follows the position and not the item.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TopicPanelViewHolder holder = null;
		if(convertView == null){
			// A new row is built only when the list has no view to recycle; its holder is stored
			// in the tag, and the else branch reads it back to skip the lookups.
			convertView = inflater.inflate(R.layout.topic_panel_item, null);
			holder = new TopicPanelViewHolder();
			holder.iconView = (ImageView) convertView.findViewById(R.id.btn_image);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_operation);
			convertView.setTag(holder);
		}else{
			holder = (TopicPanelViewHolder) convertView.getTag();
		}
		OperationItem item = items.get(position);
		holder.iconView.setImageResource(item.getIconResId());
		holder.nameView.setText(item.getLabel());
		return convertView;
	}
	
	public class TopicPanelViewHolder {

		public TextView nameView;
		public ImageView iconView;

	}

}
