/*
 * Bottom-anchored settings dialog for a video player, with a playback-speed row, a clarity row, a
 * report button and a close button. Every constructor runs init, which sets the layout, configures
 * the window and then binds the views, so setClarities works only after construction. Picks in the
 * two nested adapters travel through their own listeners to the dialog's SettingListener. That
 * listener can be set at any time, because the lambdas read the field on each click. Speeds come
 * from two parallel string-array resources, while clarities are supplied by the caller.
 */
package app.mainpage.video.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.videoplayer.model.ClarityItem;
import com.elnoren.videoplayer.model.SpeedItem;

import app.core.base.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoSettingDialog extends Dialog implements View.OnClickListener {

    public ImageView closeButton;
    public LinearLayout reportLayout;
    public LinearLayout clarityLayout;
    public ClarityAdapter clarityAdapter;

    public VideoSettingDialog(@NonNull Context context) {
        super(context);
        init();
    }

    public VideoSettingDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    public VideoSettingDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
    }

    /**
     * The layout must be set before bindViews, because its findViewById calls search the content
     * view.
     */
    private void init() {
        setContentView(R.layout.dialog_main_video_setting);
        configureWindow();
        bindViews();
    }

    /**
     * Pairs the two arrays by index into SpeedItems, each holding a display name and a numeric
     * rate. If the arrays differ in length the result is empty, so the speed list shows no
     * entries. A non-numeric entry makes parseFloat throw.
     */
    private List<SpeedItem> buildSpeedItems() {
        String[] speedFloat = getContext().getResources().getStringArray(R.array.video_speed_float);
        String[] speedString = getContext().getResources().getStringArray(R.array.video_speed_string);
        if (speedFloat.length != speedString.length) {
            return new ArrayList<>();
        }
        List<SpeedItem> speedItems = new ArrayList<>();
        for (int i = 0; i < speedFloat.length; i++) {
            float speed = Float.parseFloat(speedFloat[i]);
            speedItems.add(new SpeedItem(speedString[i], speed));
        }
        return speedItems;
    }


    /**
     * Anchors the dialog at the bottom with full width and content height. FLAG_NOT_TOUCH_MODAL
     * lets touches outside the dialog reach the windows behind it, and assigning flags this way
     * replaces any other window flags. ADJUST_RESIZE makes the window resize when the soft
     * keyboard appears.
     */
    private void configureWindow() {
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.gravity = Gravity.BOTTOM;
            attributes.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            attributes.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
            window.setAttributes(attributes);
        }
    }

    /**
     * Routes close and report clicks to onClick and attaches the two horizontal lists to their
     * adapters. Speeds are loaded here, but the clarity list stays empty until setClarities.
     */
    private void bindViews() {

        RelativeLayout container = findViewById(R.id.rl_container);
        container.setBackground(createBackground());

        closeButton = findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this);
        reportLayout = findViewById(R.id.ll_report);
        reportLayout.setOnClickListener(this);

        RecyclerView speedView = findViewById(R.id.rv_speed);
        speedView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        SpeedAdapter speedAdapter = new SpeedAdapter(getContext());
        // Forwards the picked speed to the dialog listener and ignores the index.
        speedAdapter.setListener((index, item) -> {
            if (listener != null) {
                listener.onSpeedChange(item);
            }
        });
        speedView.setAdapter(speedAdapter);
        speedAdapter.setSpeeds(buildSpeedItems());

        clarityLayout = findViewById(R.id.ll_clarity);
        RecyclerView clarityView = findViewById(R.id.rv_clarity);
        clarityView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        clarityAdapter = new ClarityAdapter(getContext());
        // Forwards the picked clarity to the dialog listener when one is set.
        clarityAdapter.setListener(item -> {
            if (listener != null) {
                listener.onClarityChange(item);
            }
        });
        clarityView.setAdapter(clarityAdapter);

    }

    /**
     * Black fill with a 14dp radius on the top corners only. GradientDrawable reads the array as
     * four x/y pairs, clockwise from top-left, so zeros at indexes 4 to 7 keep the bottom corners
     * square.
     */
    private GradientDrawable createBackground() {
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(Color.parseColor("#000000"));
        float radius = DisplayUtils.dp2px(getContext(), 14.0F);
        float[] corners = new float[8];
        corners[0] = radius;
        corners[1] = radius;
        corners[2] = radius;
        corners[3] = radius;
        corners[4] = 0;
        corners[5] = 0;
        corners[6] = 0;
        corners[7] = 0;
        gd.setCornerRadii(corners);
        gd.setShape(GradientDrawable.RECTANGLE);
        return gd;
    }

    /**
     * Close dismisses the dialog, while report only notifies the listener and leaves the dialog
     * open.
     */
    @Override
    public void onClick(View view) {
        if (view == closeButton) {
            dismiss();
        } else if (view == reportLayout) {
            if (listener != null) {
                listener.onReport();
            }
        }
    }

    /**
     * A null or empty list hides the whole clarity row. Otherwise the selection is stored before
     * the list, so the redraw inside setClarities already paints the highlight. With a null
     * current clarity the adapter keeps its previous selection, which starts as the HD string
     * resource.
     */
    public void setClarities(List<ClarityItem> clarities, ClarityItem currentClarity) {
        if (clarities == null || clarities.isEmpty()) {
            clarityLayout.setVisibility(View.GONE);
        } else {
            if (currentClarity != null) {
                clarityAdapter.setSelectedClarity(currentClarity);
            }
            clarityAdapter.setClarities(clarities);
            clarityLayout.setVisibility(View.VISIBLE);
        }
    }

    public SettingListener listener;
    public void setListener(SettingListener listener){
        this.listener = listener;
    }

    /**
     * Receives the user's choices from the dialog. Each method is called only if a listener has
     * been set.
     */
    public interface SettingListener{
        /**
         * 举报回调
         * */
        void onReport();
        /**
         * 清晰度切换回调
         * @param clarityItem 切换到目标的item
         * */
        void onClarityChange(ClarityItem clarityItem);
        /**
         * 倍速切换回调
         * @param speedItem 切换到目标的倍速
         * */
        void onSpeedChange(SpeedItem speedItem);
    }


    /**
     * Horizontal list of speed choices in which the highlight is tracked by position: the selected
     * entry is blue and the others are white. selectedIndex starts at 1, the second entry of the
     * resource list.
     */
    public static class SpeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public Context context;

        public List<SpeedItem> speeds = new ArrayList<>();

        public int selectedIndex = 1;

        public SpeedListener listener;

        public SpeedAdapter(Context context) {
            this.context = context;
        }

        /**
         * Moves the highlight to a position and redraws every row without notifying the listener.
         */
        public void setSelectedIndex(int index) {
            selectedIndex = index;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return speeds == null ? 0 : speeds.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            SpeedHolder h = (SpeedHolder) holder;
            SpeedItem speed = speeds.get(position);
            h.nameView.setText(speed.getName());
            if (selectedIndex == position) {
                h.nameView.setTextColor(Color.parseColor("#0099ff"));
            } else {
                h.nameView.setTextColor(Color.WHITE);
            }

            // The click handler captures this bind's position and item. Clicking the entry already
            // at selectedIndex is ignored, so the listener hears only changes.
            h.itemView.setOnClickListener(v -> {
                if (selectedIndex != position) {
                    if (listener != null) {
                        listener.onSpeedClick(position, speed);
                        notifyDataSetChanged();
                    }
                    selectedIndex = position;
                }
            });

        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new SpeedHolder(LayoutInflater.from(context)
                    .inflate(R.layout.item_main_video_setting_speed, parent, false));
        }

        /**
         * Copies the entries into the adapter's own list; null leaves it empty.
         */
        public void setSpeeds(List<SpeedItem> speeds) {
            this.speeds.clear();
            if (speeds != null) {
                this.speeds.addAll(speeds);
            }
            notifyDataSetChanged();
        }

        public void setListener(SpeedListener listener) {
            this.listener = listener;
        }

        public static class SpeedHolder extends RecyclerView.ViewHolder {

            public TextView nameView;

            public SpeedHolder(@NonNull View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.tvItem);
            }
        }

        public interface SpeedListener {
            void onSpeedClick(int index, SpeedItem item);
        }
    }

    /**
     * Horizontal list of clarity choices in which the highlight is matched by display string
     * rather than position. The highlight therefore follows a clarity even if the list order
     * changes. The initial selection is the HD string resource.
     */
    public static class ClarityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public Context context;

        public List<ClarityItem> clarities = new ArrayList<>();

        public String selectedClarity = "";

        public ClarityListener listener;

        public ClarityAdapter(Context context) {
            this.context = context;
            selectedClarity = context.getString(R.string.clarity_HD);
        }

        @Override
        public int getItemCount() {
            return clarities == null ? 0 : clarities.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ClarityHolder h = (ClarityHolder) holder;
            ClarityItem clarity = clarities.get(position);
            String clarityString = clarity.getClarityString();
            h.nameView.setText(clarityString);
            // TextUtils.equals is null-safe, so an item with a null string matches only a null
            // selection.
            if (TextUtils.equals(selectedClarity, clarityString)) {
                h.nameView.setTextColor(Color.parseColor("#0099ff"));
            } else {
                h.nameView.setTextColor(Color.WHITE);
            }

            // Clicking the entry whose string equals the current selection does nothing.
            h.itemView.setOnClickListener(v -> {
                if (!TextUtils.equals(selectedClarity, clarityString)) {
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.onClarityClick(clarity);
                    }
                    selectedClarity = clarityString;
                }
            });

        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ClarityHolder(LayoutInflater.from(context)
                    .inflate(R.layout.item_main_video_setting_clarity, parent, false));
        }


        /**
         * Stores only the display string and does not redraw, so the highlight changes on the next
         * bind. A null argument throws.
         */
        public void setSelectedClarity(ClarityItem selectedClarity) {
            this.selectedClarity = selectedClarity.getClarityString();
        }

        /**
         * Copies the entries into the adapter's own list and redraws every row; null leaves the
         * list empty.
         */
        public void setClarities(List<ClarityItem> clarities) {
            this.clarities.clear();
            if (clarities != null) {
                this.clarities.addAll(clarities);
            }
            notifyDataSetChanged();
        }

        public void setListener(ClarityListener listener) {
            this.listener = listener;
        }

        public static class ClarityHolder extends RecyclerView.ViewHolder {

            public TextView nameView;

            public ClarityHolder(@NonNull View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.tvItem);
            }
        }

        public interface ClarityListener{
            void onClarityClick(ClarityItem item);
        }
    }
}
