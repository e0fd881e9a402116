/*
 * Shows a read-only list of recent records, each row with its data, an optional unit name, an
 * arrow icon and a tag shown only for top sign 2. The adapter owns its list, which starts empty.
 * setRecords copies entries into it, and refreshRecord redraws the single row that equals the
 * given log.
 */
package app.home.api.resource.recent.manage.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceLog;

import home.resource.holder.ResourceViewHolder;
import app.base2.util.StringUtils2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RecentRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<ResourceLog> records;

    public RecentRecordAdapter() {
        this.records = new ArrayList<>();
    }

    /**
     * Returns the default type, so every row shares one type and the single holder built in
     * onCreateViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_recent_record, viewGroup, false);
        RecyclerView.ViewHolder holder = new ResourceViewHolder(view);
        return holder;
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof ResourceViewHolder) {
            ResourceViewHolder resourceViewHolder = (ResourceViewHolder) viewHolder;
            bindRecord(resourceViewHolder, i);
        }
    }

    @Override
    public int getItemCount() {
        if (records == null) return 0;
        return records.size();
    }

    private void bindRecord(ResourceViewHolder viewHolder, int i) {
        ResourceLog record = records.get(i);
        // The holder is reset before binding because RecyclerView reuses holders for other
        // positions.
        viewHolder.reset();
        viewHolder.bind(record, i);
        bindUnitName(viewHolder, record);
        viewHolder.option.setClickable(true);
        viewHolder.option.setVisibility(View.VISIBLE);
        viewHolder.option.setImageResource(R.drawable.ic_main_record_arrow);
        viewHolder.tag2.setImageResource(R.drawable.ic_main_common_record_top);
        // GONE rather than INVISIBLE, so the tag takes no space on rows whose top sign is not 2.
        viewHolder.tag2.setVisibility(record.getTopSign() == 2 ? View.VISIBLE : View.GONE);

    }

    /**
     * Only the two fixed cataid values are parsed. optString returns an empty string when the name
     * key is absent, and in that case the content view is left as bind set it.
     */
    private void bindUnitName(ResourceViewHolder viewHolder, ResourceLog record) {
        if (TextUtils.equals("100000009", record.getCataid())
                || TextUtils.equals("100000015", record.getCataid())) {
            Resource resource = record.getResource();
            if (resource == null || StringUtils2.isEmpty(resource.getContent())) {
                return;
            }
            JSONObject jsonObject = null;
            String unitName = "";
            try {
                jsonObject = new JSONObject(resource.getContent());
                JSONObject unitConfig = jsonObject.optJSONObject("wfwUnitConfig");
                if (unitConfig != null) {
                    unitName = unitConfig.optString("wfwUnitName");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (StringUtils2.isNotEmpty(unitName)) {
                viewHolder.content.setText(unitName);
                viewHolder.content.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setRecords(List<ResourceLog> records) {
        // Null input leaves the list empty. Either way every row is redrawn.
        this.records.clear();
        if (records != null) {
            this.records.addAll(records);
        }
        notifyDataSetChanged();
    }

    public void refreshRecord(ResourceLog log) {
        // indexOf matches by equals. A log not in the list gives -1 and causes no redraw.
        int i = records.indexOf(log);
        if (i >= 0) notifyItemChanged(i);
    }
}
