package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.fanya.ClassPPT;

import java.util.List;

/**
 * Rows of a course's lesson plans (PPT files, notes) and their folders. Folders (type 4 and 7)
 * and files get their own view types, split by whether they are pinned. In selectable mode each
 * row shows a check box whose state the select listener keeps.
 */
public class ClassPPTAdapter extends RecyclerView.Adapter<ClassPPTAdapter.PptHolder> {

    public enum ItemType {
        ITEM_TYPE_FILE_TOP, ITEM_TYPE_FILE_UN_TOP, ITEM_TYPE_FOLDER_TOP, ITEM_TYPE_FOLDER_UN_TOP
    }

    private final Context context;
    private final List<ClassPPT> items;
    private boolean selectable;
    private ItemSelectListener selectListener;

    public ClassPPTAdapter(Context context, List<ClassPPT> items) {
        this.context = context;
        this.items = items;
    }

    public void setSelectListener(ItemSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public ClassPPT getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        ClassPPT item = getItem(position);
        boolean folder = item.getType() == 4 || item.getType() == 7;
        boolean top = item.getTopsign() == 1;
        if (folder) {
            return top ? ItemType.ITEM_TYPE_FOLDER_TOP.ordinal() : ItemType.ITEM_TYPE_FOLDER_UN_TOP.ordinal();
        }
        return top ? ItemType.ITEM_TYPE_FILE_TOP.ordinal() : ItemType.ITEM_TYPE_FILE_UN_TOP.ordinal();
    }

    @Override
    public PptHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        CheckBox checkBox = new CheckBox(context);
        row.addView(checkBox);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(context);
        TextView infoView = new TextView(context);
        texts.addView(titleView);
        texts.addView(infoView);
        row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return new PptHolder(row, checkBox, titleView, infoView);
    }

    @Override
    public void onBindViewHolder(PptHolder holder, int position) {
        final ClassPPT item = getItem(position);
        holder.titleView.setText(item.getTitle());
        int viewType = getItemViewType(position);
        if (viewType == ItemType.ITEM_TYPE_FOLDER_TOP.ordinal() || viewType == ItemType.ITEM_TYPE_FOLDER_UN_TOP.ordinal()) {
            holder.infoView.setText(item.getChildFolderNum() + "个文件夹, " + item.getChildFileNum() + "个文件");
        } else {
            holder.infoView.setText(item.getExtraInfo());
        }
        holder.checkBox.setOnCheckedChangeListener(null);
        if (selectable) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(selectListener != null && selectListener.isSelected(item));
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (selectListener != null) {
                        selectListener.setSelected(isChecked, item);
                    }
                }
            });
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }
    }

    public static class PptHolder extends RecyclerView.ViewHolder {
        public final CheckBox checkBox;
        public final TextView titleView;
        public final TextView infoView;

        public PptHolder(View itemView, CheckBox checkBox, TextView titleView, TextView infoView) {
            super(itemView);
            this.checkBox = checkBox;
            this.titleView = titleView;
            this.infoView = infoView;
        }
    }

    public interface ItemSelectListener {

        boolean isSelected(ClassPPT item);

        void setSelected(boolean isSelect, ClassPPT item);
    }
}
