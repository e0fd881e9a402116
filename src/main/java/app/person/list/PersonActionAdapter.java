/*
 * Shows a list of DynamicDataInfo items in RecyclerView rows, each inflated from
 * item_person_action and wrapped in a PersonActionHolder. Binding sets the holder's display flags
 * and hands it the current action helper and view listener. Row taps go to an optional
 * OnItemClickListener along with the bound item.
 */
package app.person.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.DynamicDataInfo;

import app.attachment.menu.BaseDynamicHandler;

import java.util.List;

public class PersonActionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private OnItemClickListener itemClickListener;
    private List<DynamicDataInfo> dataList;
    private BaseDynamicHandler actionHelper;
    private PersonActionHolder.ActionListener viewListener;


    public PersonActionAdapter(Context context, List<DynamicDataInfo> dataList) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.dataList = dataList;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty rather than failing.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates only PersonActionHolder instances,
        // whatever the view type.
        PersonActionHolder actionHolder = (PersonActionHolder) holder;
        actionHolder.setShowAvatar(false);
        actionHolder.setShowArrow(false);
        actionHolder.setType("note_topic");
        final DynamicDataInfo info = dataList.get(position);
        actionHolder.bind(info);
        // The helper and listener are read at bind time, so setters called later reach only rows
        // bound afterwards.
        actionHolder.setActionHelper(actionHelper);
        actionHolder.setViewListener(viewListener);
        // The click handler captures this position's item and is replaced each time the recycled
        // view is rebound.
        actionHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener registered, taps are ignored.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(info);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_person_action, parent, false);
        PersonActionHolder actionHolder = new PersonActionHolder(context, view);
        return actionHolder;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setActionHelper(BaseDynamicHandler actionHelper) {
        this.actionHelper = actionHelper;
    }

    public void setViewListener(PersonActionHolder.ActionListener viewListener) {
        this.viewListener = viewListener;
    }

    public interface OnItemClickListener {
        void onItemClick(DynamicDataInfo info);
    }

}
