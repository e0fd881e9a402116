/*
 * Renders a vertical timeline of punch records, one row per list entry, showing the scheduled work
 * or off-work time, the actual punch time and its result, the WiFi or address used, and in
 * read-only mode any remark and photo. onBindViewHolder runs a fixed sequence of bind steps on a
 * recycled holder, and each step first resets the views it owns because recycled rows keep what
 * the previous record set. The mode, showMissingPunch, readOnly and highlightIndex fields steer
 * colors, the missing-punch text and icons; setters only store them, so rows change on the next
 * bind. Clicks go to an optional listener by position.
 */
package app.attendance;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.office.bean.PunchRecord;

import com.bumptech.glide.Glide;
import app.punch.quick.TimeUtils;
import app.util2.StringUtils3;
import app.image3.CollectionUtils;

import java.util.List;

public class PunchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The bind code only tells zero from non-zero: zero keeps punched text dark and hides
     * unpunched rows' text, non-zero colors punches by result and shows missing punches.
     */
    private int mode;
    private OnPunchRecordListener listener;
    private final List<PunchRecord> records;
    /**
     * When true, the missing-punch label only appears before highlightIndex and the highlighted
     * row's icon follows its punch state.
     */
    private boolean showMissingPunch;
    /**
     * One-way switch: once set, remarks and photos are shown and the update-punch action is
     * hidden.
     */
    private boolean readOnly;
    /**
     * With -1 no row is highlighted, and under showMissingPunch no row shows the missing label,
     * since no position is below -1.
     */
    private int highlightIndex = -1;//高亮位置， 只能有一个，默认记录为-1。

    /**
     * Keeps the caller's list by reference, so changes to it appear once the adapter is notified.
     */
    public PunchAdapter(final List<PunchRecord> records) {
        this.records = records;
    }

    public void setShowMissingPunch(boolean showMissingPunch) {
        this.showMissingPunch = showMissingPunch;
    }

    public void setReadOnly() {
        this.readOnly = true;
    }

    public void setHighlightIndex(int highlightIndex) {
        this.highlightIndex = highlightIndex;
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PunchRecordViewHolder viewHolder = (PunchRecordViewHolder) holder;
        // An empty list returns before any bind step, leaving the row untouched.
        if (CollectionUtils.isEmpty(records)) {
            return;
        }
        // Order matters: bindLastItemAction resets the circle icon, then bindIconHighlight may
        // overwrite it for the highlighted row.
        bindTimeline(viewHolder, position);
        bindRecordInfo(viewHolder, position);
        bindRemarkAndPicture(viewHolder, position);
        bindLastItemAction(viewHolder, position);
        bindIconHighlight(viewHolder, position);
    }

    private void bindRemarkAndPicture(PunchRecordViewHolder viewHolder, int position) {
        // Hidden first so a recycled row doesn't keep an earlier record's remark; only read-only
        // rows with a remark or picture reopen it, and each part inside shows only if its own
        // value is non-empty.
        PunchRecordViewHolder.getRemarkLayout(viewHolder).setVisibility(View.GONE);
        PunchRecord record = records.get(position);
        if (readOnly && (StringUtils3.isNotEmpty(record.getPicture()) || StringUtils3.isNotEmpty(record.getRemark()))) {
            PunchRecordViewHolder.getRemarkLayout(viewHolder).setVisibility(View.VISIBLE);
            PunchRecordViewHolder.getRemarkTextLayout(viewHolder).setVisibility(View.GONE);
            PunchRecordViewHolder.getRemarkIcon(viewHolder).setVisibility(View.GONE);
            if (StringUtils3.isNotEmpty(record.getRemark())) {
                PunchRecordViewHolder.getRemarkTextLayout(viewHolder).setVisibility(View.VISIBLE);
                PunchRecordViewHolder.getRemarkText(viewHolder).setText(record.getRemark());
            }
            if (StringUtils3.isNotEmpty(record.getPicture())) {
                PunchRecordViewHolder.getRemarkIcon(viewHolder).setVisibility(View.VISIBLE);
                // Glide loads the record's picture into the icon using the row's context; the
                // click lambda below captures this bind's position.
                Glide.with(PunchRecordViewHolder.getRoot(viewHolder).getContext()).load(record.getPicture()).into(PunchRecordViewHolder.getRemarkIcon(viewHolder));
                PunchRecordViewHolder.getRemarkIcon(viewHolder).setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onPictureClick(position);
                    }
                });
            }
        }
    }

    private void bindLastItemAction(PunchRecordViewHolder viewHolder, int position) {
        // Every row starts with the plain icon and no update action; only the last row of an
        // editable list gets the update-punch text and the last-record icon, e.g. position 3 of 4
        // records.
        PunchRecordViewHolder.getUpdatePunchText(viewHolder).setVisibility(View.GONE);
        PunchRecordViewHolder.getCircleIcon(viewHolder).setImageResource(R.drawable.punch_record_icon);
        if (position == records.size() - 1 && !readOnly) {
            PunchRecordViewHolder.getUpdatePunchText(viewHolder).setVisibility(View.VISIBLE);
            PunchRecordViewHolder.getUpdatePunchText(viewHolder).setOnClickListener(v -> {
                if (listener != null) {
                    listener.onUpdatePunchClick(position);
                }
            });
            PunchRecordViewHolder.getCircleIcon(viewHolder).setImageResource(R.drawable.punch_wifi_last);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates item_user_punch_card for every view type, as getItemViewType is not overridden.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_punch_card, parent, false);
        return new PunchRecordViewHolder(itemView);
    }

    //设置模式
    public void setMode(int mode) {
        this.mode = mode;
    }

    private void bindIconHighlight(PunchRecordViewHolder viewHolder, int position) {
        PunchRecord record = records.get(position);
        // Acts only when showMissingPunch is on and this is the highlighted row: a punched row
        // (clockinDate not 0) gets the plain icon, an unpunched one the last-record icon. Running
        // after bindLastItemAction, this choice wins.
        if (showMissingPunch && highlightIndex == position) {
            if (record.getClockinDate() != 0) {
                PunchRecordViewHolder.getCircleIcon(viewHolder).setImageResource(R.drawable.punch_record_icon);
            } else {
                PunchRecordViewHolder.getCircleIcon(viewHolder).setImageResource(R.drawable.punch_wifi_last);
            }
        }
    }

    /**
     * First row has no upper connecting line, last row no bottom divider; a single-row list loses
     * both, and middle rows show both.
     */
    private void bindTimeline(PunchRecordViewHolder viewHolder, int position) {
        if (position == 0) {
            PunchRecordViewHolder.getUpLine(viewHolder).setVisibility(View.GONE);
            PunchRecordViewHolder.getDividerBottom(viewHolder).setVisibility(View.VISIBLE);
        } else {
            PunchRecordViewHolder.getUpLine(viewHolder).setVisibility(View.VISIBLE);
            PunchRecordViewHolder.getDividerBottom(viewHolder).setVisibility(View.VISIBLE);
        }
        if (position == records.size() - 1) {
            PunchRecordViewHolder.getDividerBottom(viewHolder).setVisibility(View.GONE);
        }
    }

    private void bindRecordInfo(PunchRecordViewHolder viewHolder, int position) {
        PunchRecord record = records.get(position);
        // Reset the time text and both source layouts, and fill the address and WiFi texts before
        // visibility is decided.
        PunchRecordViewHolder.getPunchTimeText(viewHolder).setVisibility(View.GONE);
        PunchRecordViewHolder.getLocationLayout(viewHolder).setVisibility(View.GONE);
        PunchRecordViewHolder.getWifiLayout(viewHolder).setVisibility(View.GONE);
        PunchRecordViewHolder.getLocationText(viewHolder).setText(record.getClockinAddress());
        PunchRecordViewHolder.getWifiNameText(viewHolder).setText(record.getWifiName());
        //设置时间轴
        bindTimeline(viewHolder, position);
        // An empty WiFi MAC means the punch is shown by address, and the address row appears only
        // if the address is non-empty; otherwise the WiFi row is shown and the address row hidden.
        if (StringUtils3.isEmpty(record.getWifiMac())) {
            PunchRecordViewHolder.getWifiLayout(viewHolder).setVisibility(View.GONE);
            if (StringUtils3.isNotEmpty(record.getClockinAddress())) {
                PunchRecordViewHolder.getLocationLayout(viewHolder).setVisibility(View.VISIBLE);
            }
        } else {
            PunchRecordViewHolder.getLocationLayout(viewHolder).setVisibility(View.GONE);
            if (StringUtils3.isNotEmpty(record.getWifiMac())) {
                PunchRecordViewHolder.getWifiLayout(viewHolder).setVisibility(View.VISIBLE);
            }
        }
        // An empty punch-time string selects the scheduled-slot layout; a non-empty one takes the
        // duty-based layout in the last branch.
        if (!StringUtils3.isNotEmpty(record.getPunchTimeStr())) {
            PunchRecordViewHolder.getPunchTimeText(viewHolder).setVisibility(View.VISIBLE);
            // Rows alternate start and end of work: position 0 gives (0+1)%2 = 1, the work-time
            // label; position 1 gives 2%2 = 0, the off-work label; both format
            // record.getSettingTime().
            if ((position + 1) % 2 == 0) {
                PunchRecordViewHolder.getClockDateText(viewHolder).setText(String.format(PunchRecordViewHolder.getRoot(viewHolder).getContext().getResources().getString(R.string.off_work_time), record.getSettingTime()));
            } else {
                PunchRecordViewHolder.getClockDateText(viewHolder).setText(String.format(PunchRecordViewHolder.getRoot(viewHolder).getContext().getResources().getString(R.string.work_time), record.getSettingTime()));
            }
            // A non-zero clockinDate means a punch exists; punchResult 1, 2 and 3 pick the normal,
            // late and leave-early texts with the hour and minute of clockinDate, and any other
            // value leaves the text as it was.
            if (record.getClockinDate() != 0) {
                // In mode 0 every punched row uses the dark color; in other modes result 1 gets
                // the normal color and results 2 and 3 share the leave-early color.
                if (mode == 0) {
                    PunchRecordViewHolder.getPunchTimeText(viewHolder).setTextColor(PunchRecordViewHolder.getRoot(viewHolder).getContext().getResources().getColor(com.gartetor.R.color.color_333333));
                }
                if (record.getPunchResult() == 1) {
                    if (mode != 0) {
                        PunchRecordViewHolder.getPunchTimeText(viewHolder).setTextColor(PunchRecordViewHolder.getRoot(viewHolder).getContext().getResources().getColor(R.color.normal_punch_color));
                    }
                    PunchRecordViewHolder.getPunchTimeText(viewHolder).setText(String.format(PunchRecordViewHolder.getRoot(viewHolder).getContext().getResources().getString(R.string.punch_time), TimeUtils.formatHourMinute(record.getClockinDate())));
                } else if (record.getPunchResult() == 2) {
                    if (mode != 0) {
                        PunchRecordViewHolder.getPunchTimeText(viewHolder).setTextColor(PunchRecordViewHolder.getRoot(viewHolder).getContext().getResources().getColor(R.color.leave_early_punch_color));
                    }
                    PunchRecordViewHolder.getPunchTimeText(viewHolder).setText(String.format(PunchRecordViewHolder.getRoot(viewHolder).getContext().getResources().getString(R.string.late_punch), TimeUtils.formatHourMinute(record.getClockinDate())));
                } else if (record.getPunchResult() == 3) {
                    if (mode != 0) {
                        PunchRecordViewHolder.getPunchTimeText(viewHolder).setTextColor(PunchRecordViewHolder.getRoot(viewHolder).getContext().getResources().getColor(R.color.leave_early_punch_color));
                    }
                    PunchRecordViewHolder.getPunchTimeText(viewHolder).setText(String.format(PunchRecordViewHolder.getRoot(viewHolder).getContext().getResources().getString(R.string.leave_early_punch), TimeUtils.formatHourMinute(record.getClockinDate())));
                }
            } else {// 未打卡
                // Unpunched rows: mode 0 hides the time text, other modes show it in the
                // missing-punch color.
                PunchRecordViewHolder.getPunchTimeText(viewHolder).setVisibility(View.GONE);
                if (mode != 0) {
                    PunchRecordViewHolder.getPunchTimeText(viewHolder).setVisibility(View.VISIBLE);
                    PunchRecordViewHolder.getPunchTimeText(viewHolder).setTextColor(PunchRecordViewHolder.getRoot(viewHolder).getContext().getResources().getColor(R.color.missing_punch_color));
                }
                if (showMissingPunch) {//只在高亮位置之前显示未打卡。
                    // Example: highlightIndex 2 shows the missing label on rows 0 and 1 and leaves
                    // it blank from row 2 on.
                    PunchRecordViewHolder.getPunchTimeText(viewHolder).setText("");
                    if (position < highlightIndex) {
                        PunchRecordViewHolder.getPunchTimeText(viewHolder).setText(PunchRecordViewHolder.getRoot(viewHolder).getContext().getResources().getString(R.string.missing_punch));
                    }
                } else {
                    // Without showMissingPunch every unpunched row gets the missing label.
                    PunchRecordViewHolder.getPunchTimeText(viewHolder).setText(PunchRecordViewHolder.getRoot(viewHolder).getContext().getResources().getString(R.string.missing_punch));
                }
            }
        } else {
            // A row with a punch-time string hides the time text and shows clockinDate in the
            // clock-date slot: duty 1 uses the punch-card label, duty 2 the after-work label,
            // other duties leave the text unchanged.
            PunchRecordViewHolder.getPunchTimeText(viewHolder).setVisibility(View.GONE);
            if (record.getDuty() == 1) {
                PunchRecordViewHolder.getClockDateText(viewHolder).setText(String.format(PunchRecordViewHolder.getRoot(viewHolder).getContext().getResources().getString(R.string.punch_card_time), TimeUtils.formatHourMinute(record.getClockinDate())));
            } else if (record.getDuty() == 2) {
                PunchRecordViewHolder.getClockDateText(viewHolder).setText(String.format(PunchRecordViewHolder.getRoot(viewHolder).getContext().getResources().getString(R.string.punch_after_work_time), TimeUtils.formatHourMinute(record.getClockinDate())));
            }
        }
    }

    public void setListener(OnPunchRecordListener listener) {
        this.listener = listener;
    }

    /**
     * Each callback receives the adapter position captured when the row was last bound.
     */
    public interface OnPunchRecordListener {

        void onRecordClick(int position);

        void onUpdatePunchClick(int position);

        void onPictureClick(int position);
    }

    /**
     * Looks up each child view once at creation; the static getters expose them to the adapter's
     * bind steps.
     */
    public static class PunchRecordViewHolder extends RecyclerView.ViewHolder {

        private final View root; //根Item节点。
        private final TextView wifiNameText;//wifi节点。
        private final TextView locationText;
        private final TextView clockDateText;
        private final ImageView upLine;
        private final View dividerBottom;
        private final ImageView remarkIcon;
        private final TextView remarkText;
        private final LinearLayout remarkLayout;
        private final LinearLayout remarkTextLayout;
        private final ImageView circleIcon;
        private final TextView updatePunchText;
        private final TextView punchTimeText;
        private final LinearLayout wifiLayout;
        private final LinearLayout locationLayout;

        public PunchRecordViewHolder(@NonNull View itemView) {
            super(itemView);
            root = itemView;
            wifiNameText = itemView.findViewById(R.id.wifiNameTv);
            locationText = itemView.findViewById(R.id.locationTv);
            upLine = itemView.findViewById(R.id.iv_upLine);
            dividerBottom = itemView.findViewById(R.id.divider_bottom);
            clockDateText = itemView.findViewById(R.id.clockDateTimeTv);
            punchTimeText = itemView.findViewById(R.id.punchTimeTv);
            wifiLayout = itemView.findViewById(R.id.wifiLayout);
            locationLayout = itemView.findViewById(R.id.locationLayout);
            remarkIcon = itemView.findViewById(R.id.remarkIv);
            remarkText = itemView.findViewById(R.id.remarkTv);
            remarkLayout = itemView.findViewById(R.id.remarkLayout);
            remarkTextLayout = itemView.findViewById(R.id.remarkTextLayout);
            circleIcon = itemView.findViewById(R.id.iv_circle);
            updatePunchText = itemView.findViewById(R.id.updatePunchTv);
        }

        public static View getRoot(PunchRecordViewHolder holder) {
            return holder.root;
        }

        public static TextView getWifiNameText(PunchRecordViewHolder holder) {
            return holder.wifiNameText;
        }

        public static TextView getLocationText(PunchRecordViewHolder holder) {
            return holder.locationText;
        }

        public static TextView getClockDateText(PunchRecordViewHolder holder) {
            return holder.clockDateText;
        }

        public static ImageView getUpLine(PunchRecordViewHolder holder) {
            return holder.upLine;
        }

        public static View getDividerBottom(PunchRecordViewHolder holder) {
            return holder.dividerBottom;
        }

        public static ImageView getRemarkIcon(PunchRecordViewHolder holder) {
            return holder.remarkIcon;
        }

        public static TextView getRemarkText(PunchRecordViewHolder holder) {
            return holder.remarkText;
        }

        public static LinearLayout getRemarkLayout(PunchRecordViewHolder holder) {
            return holder.remarkLayout;
        }

        public static LinearLayout getRemarkTextLayout(PunchRecordViewHolder holder) {
            return holder.remarkTextLayout;
        }

        public static ImageView getCircleIcon(PunchRecordViewHolder holder) {
            return holder.circleIcon;
        }

        public static TextView getUpdatePunchText(PunchRecordViewHolder holder) {
            return holder.updatePunchText;
        }

        public static TextView getPunchTimeText(PunchRecordViewHolder holder) {
            return holder.punchTimeText;
        }

        public static LinearLayout getWifiLayout(PunchRecordViewHolder holder) {
            return holder.wifiLayout;
        }

        public static LinearLayout getLocationLayout(PunchRecordViewHolder holder) {
            return holder.locationLayout;
        }
    }

}
