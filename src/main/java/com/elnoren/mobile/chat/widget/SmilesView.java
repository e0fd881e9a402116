package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.elnoren.mobile.chat.util.SmileUtils;

import app.util2.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The grid of smileys of the smiley panel: the recently used ones first, then all of them.
 */
public class SmilesView extends GridView {

    public interface SmileClickListener {
        void onSmileClicked(SmileUtils.SmileData smile);
    }

    public List<SmileUtils.SmileData> smiles = new ArrayList<>();
    public SmileClickListener listener;
    public SmileAdapter adapter = new SmileAdapter();

    public SmilesView(Context context) {
        super(context);
        init();
    }

    public SmilesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setNumColumns(7);
        setStretchMode(STRETCH_COLUMN_WIDTH);
        setAdapter(adapter);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onSmileClicked(smiles.get(position));
                }
            }
        });
    }

    /**
     * Shows the recent smileys, then all smileys.
     */
    public void setSmiles(List<SmileUtils.SmileData> recent, List<SmileUtils.SmileData> all) {
        smiles.clear();
        if (recent != null) {
            smiles.addAll(recent);
        }
        if (all != null) {
            smiles.addAll(all);
        }
        adapter.notifyDataSetChanged();
    }

    public void setOnItemClickListener(SmileClickListener listener) {
        this.listener = listener;
    }

    public SmileClickListener getSmileClickListener() {
        return listener;
    }

    public class SmileAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return smiles.size();
        }

        @Override
        public SmileUtils.SmileData getItem(int position) {
            return smiles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                imageView = new ImageView(parent.getContext());
                int size = DensityUtils.dp2px(parent.getContext(), 40.0F);
                imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
                int padding = DensityUtils.dp2px(parent.getContext(), 6.0F);
                imageView.setPadding(padding, padding, padding, padding);
            }
            imageView.setImageResource(getItem(position).resId);
            return imageView;
        }
    }
}
