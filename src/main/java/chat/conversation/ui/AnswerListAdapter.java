/*
 * Shows a list of answer items as text rows, one AnswerViewHolder per item, with a single colour
 * choice that applies to every row. Callers hand in a list through setItems or
 * setItemsAndHighlight, and both redraw the whole list. The context given to the constructor is
 * used both to inflate rows and to look up text colours.
 */
package chat.conversation.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.chat.bean.AnswerInfoBean;
import com.gartetor.R;

import java.util.List;

public class AnswerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    public List<AnswerInfoBean.AnswerItemBean> items;
    /**
     * One flag for the whole list, not per item, and it is only changed together with the list in
     * setItemsAndHighlight.
     */
    public boolean highlighted;

    public AnswerListAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<AnswerInfoBean.AnswerItemBean> items) {
        // Going through setItemsAndHighlight means a plain setItems call also turns highlighting
        // off.
        setItemsAndHighlight(items, false);
    }

    public List<AnswerInfoBean.AnswerItemBean> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        // Before any list is set this reports zero rows, so onBindViewHolder is never reached with
        // a null list.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AnswerInfoBean.AnswerItemBean item = items.get(position);
        // The cast holds because onCreateViewHolder ignores viewType and only ever builds
        // AnswerViewHolder.
        AnswerViewHolder h = (AnswerViewHolder) holder;
        h.getAnswerText().setText(item.getContent());
        if (highlighted) {
            h.getAnswerText().setTextColor(context.getResources().getColor(R.color.blue_0099ff));
        } else {
            h.getAnswerText().setTextColor(context.getResources().getColor(R.color.color_333333));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(com.elnoren.mobile.R.layout.view_answer_item, parent, false);
        return new AnswerViewHolder(view);
    }

    /**
     * Keeps the caller's list reference and triggers a full rebind, so every visible row picks up
     * the new text and colour.
     */
    public void setItemsAndHighlight(List<AnswerInfoBean.AnswerItemBean> items, boolean highlighted) {
        this.items = items;
        this.highlighted = highlighted;
        notifyDataSetChanged();
    }

    public class AnswerViewHolder extends RecyclerView.ViewHolder {
        public TextView answerText;

        public AnswerViewHolder(View itemView) {
            super(itemView);
            answerText = itemView.findViewById(com.elnoren.mobile.R.id.tv_answer);
        }

        TextView getAnswerText() {
            return answerText;
        }
    }
}
