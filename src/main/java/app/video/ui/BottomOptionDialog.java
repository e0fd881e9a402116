/*
 * Shows a dialog anchored to the bottom of the screen at full width, listing icon-and-title
 * options above a cancel button. onCreate inflates the layout, sets up the window and builds the
 * adapter over the dialog's own options list. showOptions later refills that same list and
 * notifies the adapter. Tapping an option dismisses the dialog and reports the option's position
 * to the listener; tapping cancel only dismisses.
 */
package app.video.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.core.base.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class BottomOptionDialog extends Dialog implements View.OnClickListener, OnItemClickListener {

    public SwipeRecyclerView optionList;
    /**
     * Shared by reference with the adapter. showOptions clears and refills it in place rather than
     * replacing it, which is what keeps the adapter's rows in step with it.
     */
    public List<DialogOption> options = new ArrayList<>();
    public OptionSelectListener listener;
    public TextView cancelView;
    public OptionAdapter adapter;

    public static class DialogOption {
        @DrawableRes
        public int iconRes;
        public String title;

        public DialogOption(@DrawableRes int iconRes, String title) {
            this.iconRes = iconRes;
            this.title = title;
        }
    }

    /**
     * Receives the zero-based index of the tapped option within the list last passed to
     * showOptions.
     */
    public interface OptionSelectListener {
        void onOptionSelected(int options);
    }

    public BottomOptionDialog(@NonNull Context context) {
        this(context, R.style.StudyTheme_Dialog);
    }

    public BottomOptionDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * White background with the top corners rounded by 10 dp, converted to pixels, and square
     * bottom corners. The radii array holds x/y pairs in the order top-left, top-right,
     * bottom-right, bottom-left, so only the first four values are non-zero.
     */
    private Drawable createTopBackground() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.parseColor("#FFFFFF"));
        int d = DisplayUtils.dp2px(getContext(), 10);
        gradientDrawable.setCornerRadii(new float[]{d, d, d, d, 0, 0, 0, 0});
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        return gradientDrawable;
    }

    /**
     * Cancel button background: a single fill colour with a uniform 28 dp radius on all four
     * corners.
     */
    private Drawable createCancelBackground() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.parseColor("#F5F6F8"));
        int d = DisplayUtils.dp2px(getContext(), 28);
        gradientDrawable.setCornerRadius(d);
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        return gradientDrawable;
    }

    /**
     * Anchors the window to the bottom edge at full width. getWindow can return null, and in that
     * case only cancel-on-outside-touch is applied.
     */
    private void configureWindow() {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }
        setCanceledOnTouchOutside(true);
    }

    /**
     * Must run after setContentView, because every view here is looked up in that layout; the
     * adapter receives the options field itself rather than a copy.
     */
    private void initViews() {
        LinearLayout optionView = findViewById(R.id.ll_option_container);
        optionView.setBackground(createTopBackground());
        optionList = findViewById(R.id.rv_options);
        optionList.setLayoutManager(new LinearLayoutManager(getContext()));
        optionList.setOnItemClickListener(this);
        adapter = new OptionAdapter(getContext(), options);
        optionList.setAdapter(adapter);
        cancelView = findViewById(R.id.tv_option_cancel);
        cancelView.setBackground(createCancelBackground());
        cancelView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v.getId() == R.id.tv_option_cancel) {
            dismiss();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Order matters: the content view is set first, then the window settings and the view lookups
     * that depend on it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_main_bottom_option);
        configureWindow();
        initViews();
    }

    @Override
    public void onItemClick(View view, int position) {
        // The position is passed unchanged, so it matches the index in options.
        dismiss();
        if (listener != null) {
            listener.onOptionSelected(position);
        }
    }

    /**
     * show() is called first because the adapter is only built in onCreate, which runs during the
     * first show. If adapter were still null, the given options would not be copied.
     */
    public void showOptions(List<DialogOption> options) {
        show();
        if (adapter != null) {
            this.options.clear();
            this.options.addAll(options);
            adapter.notifyDataSetChanged();
        }
    }

    public void setOptionSelectListener(OptionSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Binds each DialogOption to an inflated row. getItemCount reports 0 for a null list, so an
     * adapter built over null shows no rows.
     */
    public static class OptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public Context context;
        public List<DialogOption> options;

        public OptionAdapter(Context context, List<DialogOption> dialogOption) {
            this.context = context;
            this.options = dialogOption;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new OptionViewHolder(LayoutInflater.from(context).inflate(R.layout.item_main_video_option, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Only OptionViewHolder rows are bound; onCreateViewHolder creates no other holder
            // type.
            if (holder instanceof OptionViewHolder) {
                DialogOption option = options.get(position);
                OptionViewHolder vh = (OptionViewHolder) holder;
                vh.icon.setImageResource(option.iconRes);
                vh.title.setText(option.title);
            }
        }

        @Override
        public int getItemCount() {
            return options == null ? 0 : options.size();
        }

    }

    /**
     * Looks up the icon and title views once per inflated row so that binding can reuse them.
     */
    public static class OptionViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView title;

        public OptionViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_option);
            title = itemView.findViewById(R.id.tv_option_title);
        }
    }

}
