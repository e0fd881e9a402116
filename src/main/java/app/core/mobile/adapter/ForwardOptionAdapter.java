package app.core.mobile.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.forward.ForwardOption;

import app.swipeback.ResourceUtils;

import java.util.List;

/**
 * 转发方式列表：图标加名称，不可用的方式显示置灰图标和浅色文字
 */
public class ForwardOptionAdapter extends BaseAdapter {

    public Context context;
    public List<ForwardOption> options;

    public ForwardOptionAdapter(Context context, List<ForwardOption> options) {
        this.context = context;
        this.options = options;
    }

    @Override
    public int getCount() {
        return options == null ? 0 : options.size();
    }

    @Override
    public ForwardOption getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_forward_option, parent, false);
            holder = new ViewHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.labelView = (TextView) convertView.findViewById(R.id.tv_label);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ForwardOption option = getItem(position);
        String icon = option.isAvailable() ? option.getIcon() : option.getDisabledIcon();
        holder.iconView.setImageResource(ResourceUtils.getIconResId(context, icon));
        holder.labelView.setText(option.getOption());
        holder.labelView.setTextColor(Color.parseColor(option.isAvailable() ? "#5b5a5b" : "#b3b3b3"));
        return convertView;
    }

    public static class ViewHolder {
        public ImageView iconView;
        public TextView labelView;
    }
}
