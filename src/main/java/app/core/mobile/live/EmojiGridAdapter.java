package app.core.mobile.live;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.elnoren.mobile.R;

import java.util.List;

import app.live.push.DanmakuTextUtils;

/**
 * One page of the large emoji panel: the pictures of its emoji in a grid.
 */
public class EmojiGridAdapter extends BaseAdapter {
    public Context context;
    public List<DanmakuTextUtils.Emoji> emojis;

    public EmojiGridAdapter(Context context, List<DanmakuTextUtils.Emoji> emojis) {
        this.context = context;
        this.emojis = emojis;
    }

    @Override
    public int getCount() {
        return emojis == null ? 0 : emojis.size();
    }

    @Override
    public DanmakuTextUtils.Emoji getItem(int position) {
        return emojis.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_live_big_emoji, parent, false);
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_emoji);
        imageView.setImageResource(getItem(position).getResId());
        return convertView;
    }
}
