/*
 * Binds punch records into rows that show either a wifi name or an address, plus the user's name
 * and avatar, the punch time and a clock icon chosen by duty. Every row uses PunchViewHolder,
 * whatever the view type. Tapping a row passes its position to the ItemClickListener set through
 * setListener. Tapping the avatar or the name opens that user's page, unless the current account
 * is a guest.
 */
package attendance.statistics;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.office.bean.PunchRecord;
import com.makeramen.roundedimageview.RoundedImageView;
import com.elnoren.study.account.AccountManager;
import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import app.image3.CollectionUtils;
import app.invitecode.ActivityLauncher;
import app.punch.quick.TimeUtils;
import app.util2.StringUtils3;

import java.util.List;

public class PunchRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The same drawable is used while loading, on a load error and when the address is null.
     */
    public final RequestOptions imageOptions;
    public List<PunchRecord> records;
    /**
     * One listener is shared by all rows. It reads the row position from the view tag set in
     * onBindViewHolder and does nothing if no listener has been set.
     */
    public View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            int position = (int) v.getTag();
            if (listener != null) {
                listener.onItemClick(position);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    public PunchRecordAdapter(List<PunchRecord> records) {
        this.records = records;
        imageOptions = new RequestOptions()
                .placeholder(R.drawable.icon_user_head_portrait)
                .error(R.drawable.icon_user_head_portrait)
                .fallback(R.drawable.icon_user_head_portrait);
    }


    @Override
    public int getItemCount() {
        // A null or empty list yields zero rows.
        return CollectionUtils.isEmpty(records) ? 0 : records.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof PunchViewHolder) {
            PunchViewHolder viewHolder = (PunchViewHolder) holder;
            if (!CollectionUtils.isEmpty(records)) {
                // Text fields are cleared when the record has no value, so a recycled row does
                // not keep the previous record's wifi name, address or user name.
                final PunchRecord record = records.get(position);
                // A non-empty wifi MAC decides the layout: the wifi block is shown and the
                // location block hidden. Otherwise the reverse happens and the punch address is
                // shown instead.
                if (!StringUtils3.isEmpty(record.getWifiMac())) {
                    viewHolder.wifiBlock.setVisibility(View.VISIBLE);
                    viewHolder.locationBlock.setVisibility(View.GONE);
                    if (!StringUtils3.isEmpty(record.getWifiName())) {
                        viewHolder.wifiNameText.setText(record.getWifiName());
                    } else {
                        viewHolder.wifiNameText.setText("");
                    }
                } else {
                    viewHolder.wifiBlock.setVisibility(View.GONE);
                    viewHolder.locationBlock.setVisibility(View.VISIBLE);
                    if (!StringUtils3.isEmpty(record.getClockinAddress())) {
                        viewHolder.locationNameText.setText(record.getClockinAddress());
                    } else {
                        viewHolder.locationNameText.setText("");
                    }
                }
                if (!StringUtils3.isEmpty(record.getUname())) {
                    viewHolder.userNameText.setText(record.getUname());
                } else {
                    viewHolder.userNameText.setText("");
                }
                // The avatar address is built from the record's uid. Glide shows the default head
                // picture until the image loads or if loading fails.
                String url = "http://photo.app.example/p/" + record.getUid() + "_50";
                Glide.with(viewHolder.rootView.getContext()).load(url).apply(imageOptions).into(viewHolder.userHeader);
                viewHolder.clockText.setText(TimeUtils.formatHourMinute(record.getClockinDate()));
                // A duty of 1 gives the blue clock; any other value gives the yellow one.
                viewHolder.clockIcon.setImageResource(record.getDuty() == 1 ? com.elnoren.mobile.R.drawable.as_clock_blue : com.elnoren.mobile.R.drawable.as_clock_yellow);

            }
            // Set on every bind, so a recycled row reports its new position to the shared
            // listener.
            viewHolder.rootView.setTag(position);
            viewHolder.rootView.setOnClickListener(itemClickListener);
            // The per-row listeners are replaced on each bind, so they capture the position being
            // bound now.
            bindClickListeners(viewHolder, position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater
                .from(viewGroup.getContext())
                .inflate(com.elnoren.mobile.R.layout.item_daily_statistics_adapter, viewGroup, false);
        return new PunchViewHolder(view);
    }
    /**
     * Looks up each child view once, when the row is created, so that binding only sets values.
     */
    public static class PunchViewHolder extends RecyclerView.ViewHolder{
        public View rootView;
        public TextView wifiNameText;
        public RoundedImageView userHeader;
        public TextView userNameText;
        public ImageView clockIcon;
        public TextView clockText;
        public TextView locationNameText;
        public LinearLayout wifiBlock;
        public LinearLayout locationBlock;

        public PunchViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            wifiNameText = itemView.findViewById(com.elnoren.mobile.R.id.wifiNameTv);
            userHeader = itemView.findViewById(com.elnoren.mobile.R.id.userHeaderIcon);
            userNameText = itemView.findViewById(com.elnoren.mobile.R.id.userNameTv);
            clockIcon = itemView.findViewById(com.elnoren.mobile.R.id.clockIcon);
            clockText = itemView.findViewById(com.elnoren.mobile.R.id.clockTv);
            locationNameText = itemView.findViewById(com.elnoren.mobile.R.id.locationNameTv);
            wifiBlock = itemView.findViewById(com.elnoren.mobile.R.id.wifiBlock);
            locationBlock = itemView.findViewById(com.elnoren.mobile.R.id.locationBlock);
        }
    }

    /**
     * The avatar and the name both open the profile of the record at the position captured at bind
     * time.
     */
    private void bindClickListeners(final PunchViewHolder holder, final int position){
        holder.userHeader.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                openProfile(view.getContext(), records.get(position).getUid());
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        holder.userNameText.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                openProfile(view.getContext(), records.get(position).getUid());
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * The page is launched from the clicked view's context with the record's uid.
     */
    private void openProfile(Context context, String puid){
        // guests cannot open a user's page
        if (!AccountManager.getInstance().isGuest()) {
            ActivityLauncher.launchPageWithExtraAlt(context,null, puid);
        }
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Null until setListener is called; the shared row listener checks for null before calling it.
     */
    public ItemClickListener listener;

    public interface ItemClickListener{
        void onItemClick(int position);

    }
}
