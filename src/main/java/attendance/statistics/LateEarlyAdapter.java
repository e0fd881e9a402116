/*
 * Renders one row per LateEarlyEntity, showing the user name, a formatted count, an avatar loaded
 * with Glide and a total-duration line whose label depends on the isLate flag given at
 * construction. onCreateViewHolder inflates the row and LateEarlyViewHolder caches its child views
 * once. onBindViewHolder fills those views and wires two kinds of click. A tap on the avatar or
 * name opens a user page unless the current account is a guest. A tap on the row reads the
 * position stored as the row's tag and forwards it to the ItemClickListener given through
 * setListener, if one is set.
 */
package attendance.statistics;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.office.bean.LateEarlyEntity;
import com.makeramen.roundedimageview.RoundedImageView;
import com.elnoren.study.account.AccountManager;
import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.image3.CollectionUtils;
import app.invitecode.ActivityLauncher;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import java.util.List;

/**
 * 迟到签到列表
 */
public class LateEarlyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * May stay null; itemClickListener checks it before forwarding a row tap.
     */
    private ItemClickListener listener;
    /**
     * Held by reference, so the caller's changes show up after a notify call; a null or empty list
     * counts as zero rows.
     */
    private List<LateEarlyEntity> entities;
    /**
     * Chooses between the late-total and early-total label in bindTotalText.
     */
    private boolean isLate;
    private final RequestOptions imageOptions;

    public LateEarlyAdapter(List<LateEarlyEntity> entities, boolean isLate) {
        this.entities = entities;
        this.isLate = isLate;
        // Built once and shared by every bind; the same portrait drawable shows while loading,
        // after a failed load and when the URL model is null.
        imageOptions = new RequestOptions()
                .placeholder(R.drawable.icon_user_head_portrait)
                .error(R.drawable.icon_user_head_portrait)
                .fallback(R.drawable.icon_user_head_portrait);
    }

    @Override
    public int getItemCount() {
        // Guards against a null list so the adapter reports zero rows instead of throwing.
        return CollectionUtils.isEmpty(entities) ? 0 : entities.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // Only LateEarlyViewHolder rows are bound; any other holder is left as it is.
        if (holder instanceof LateEarlyViewHolder) {
            LateEarlyViewHolder lateEarlyViewHolder = (LateEarlyViewHolder) holder;
            if (!CollectionUtils.isEmpty(entities)) {
                LateEarlyEntity lateEarlyEntity = entities.get(position);

                lateEarlyViewHolder.getNameView().setText(lateEarlyEntity.getUsername());
                // The count comes from a string resource formatted with the entity's times value
                // as its argument.
                lateEarlyViewHolder.getCountView().setText(lateEarlyViewHolder.getRootView().getContext().getResources().getString(com.elnoren.mobile.R.string.count, lateEarlyEntity.getTimes()));
                // 总迟到/早退
                bindTotalText(lateEarlyViewHolder, lateEarlyEntity);
                // 头像
                String url = "http://photo.elnoren.com/p/" + lateEarlyEntity.getUid() + "_50";
                // The request uses the row view's context; loading into a recycled avatar view
                // replaces that view's earlier request, so old images do not land on reused rows.
                Glide.with(lateEarlyViewHolder.getRootView().getContext()).load(url).apply(imageOptions).into(lateEarlyViewHolder.getAvatarView());

                // Click handlers are rebuilt on every bind so they capture this bind's position.
                bindClickListeners(lateEarlyViewHolder, position);

                // The tag must be set on every bind because itemClickListener casts it back to an
                // int; a recycled row would otherwise report its old position.
                lateEarlyViewHolder.getRootView().setTag(position);
                lateEarlyViewHolder.getRootView().setOnClickListener(itemClickListener);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(com.elnoren.mobile.R.layout.item_monthly_late_early, parent, false);
        return new LateEarlyViewHolder(view);
    }

    /**
     * Picks one of three suffix formats by which parts are positive and appends it to the label.
     * For example, hours 2 and minutes 0 uses only_hour with 2, while hours 0 and minutes 15 uses
     * only_min with 15. If neither part is positive, the view is hidden.
     */
    private void bindTotalText(LateEarlyViewHolder holder, LateEarlyEntity lateEarlyEntity) {
        Context context = holder.getRootView().getContext();
        // Visibility is reset first because a recycled row may still be GONE from an earlier entry
        // with no duration.
        holder.getDurationView().setVisibility(View.VISIBLE);
        String totalText = isLate ?
                context.getResources().getString(com.elnoren.mobile.R.string.late_total) :
                context.getResources().getString(com.elnoren.mobile.R.string.early_total);

        StringBuilder totalTextBuilder = new StringBuilder(totalText);
        // Both parts must be positive for the combined format; 1 hour 30 minutes gives the label
        // followed by hour_min formatted with 1 and 30.
        if (lateEarlyEntity.getHours() > 0 && lateEarlyEntity.getMinutes() > 0) {
            String totalHoursAndMinutes = context.getResources().getString(com.elnoren.mobile.R.string.hour_min, lateEarlyEntity.getHours(), lateEarlyEntity.getMinutes());
            totalTextBuilder.append(totalHoursAndMinutes);
            holder.getDurationView().setText(totalTextBuilder.toString());
        } else if (lateEarlyEntity.getHours() > 0) {
            String totalHours = context.getResources().getString(com.elnoren.mobile.R.string.only_hour, lateEarlyEntity.getHours());
            totalTextBuilder.append(totalHours);
            holder.getDurationView().setText(totalTextBuilder.toString());
        } else if (lateEarlyEntity.getMinutes() > 0) {
            String totalMinutes = context.getResources().getString(com.elnoren.mobile.R.string.only_min, lateEarlyEntity.getMinutes());
            totalTextBuilder.append(totalMinutes);
            holder.getDurationView().setText(totalTextBuilder.toString());
        } else {
            // The old text stays in the view but is not shown while it is GONE.
            holder.getDurationView().setVisibility(View.GONE);
        }
    }

    /**
     * The position captured here is used at click time to look up the entity whose uid is opened.
     */
    private void bindClickListeners(LateEarlyViewHolder holder, int position) {
        holder.getAvatarView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The instrumentation enter and exit calls bracket the real handler work.
                NBSActionInstrumentation.onClickEventEnter(v, this);
                openUserProfile(v.getContext(), entities.get(position).getUid());
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        holder.getNameView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                openUserProfile(v.getContext(), entities.get(position).getUid());
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * resId carries the entity's uid here; guest accounts get no navigation at all.
     */
    private void openUserProfile(Context context, String resId) {
        if (!AccountManager.getInstance().isGuest()) {
            ActivityLauncher.launchPageWithExtraAlt(context, null, resId);
        }
    }

    /**
     * 监听事件
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            // Unboxes the Integer tag that onBindViewHolder set on this row's root view.
            int position = (int) v.getTag();
            if (listener != null) {
                listener.onItemClick(position);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Looks up the row's child views once so that binds reuse them instead of searching each time.
     */
    public static class LateEarlyViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private RoundedImageView avatarView;
        private TextView nameView;
        private TextView countView;
        private TextView durationView;

        public LateEarlyViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            // These ids must exist in item_monthly_late_early, otherwise the matching getter
            // returns null and binding fails.
            avatarView = (RoundedImageView) itemView.findViewById(com.elnoren.mobile.R.id.userHeaderIcon);
            nameView = (TextView) itemView.findViewById(com.elnoren.mobile.R.id.userNameTv);
            countView = (TextView) itemView.findViewById(com.elnoren.mobile.R.id.countTv);
            durationView = (TextView) itemView.findViewById(com.elnoren.mobile.R.id.durationTv);
        }

        public View getRootView() {
            return rootView;
        }

        public RoundedImageView getAvatarView() {
            return avatarView;
        }

        public TextView getNameView() {
            return nameView;
        }

        public TextView getCountView() {
            return countView;
        }

        public TextView getDurationView() {
            return durationView;
        }
    }
}
