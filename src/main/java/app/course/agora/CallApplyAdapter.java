/*
 * Lists link-mic applicants in a RecyclerView, one row per ContactPersonInfo, with avatar, name, a
 * status button and a speaking highlight. setContacts swaps in the whole list and redraws every
 * row. Each bind chooses the button's look from the contact's status and forwards taps, with the
 * row position and contact, to the single registered CallApplyClickListener. Rows are reused, so
 * bind resets both status views before choosing which one to show.
 */
package app.course.agora;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.swipeback.view.ViewUtils2;
import app.popup2.BaseRecyclerAdapter;
import app.util2.CommonUtils2;

import java.util.List;

/**
 * 类描述：连麦申请列表适配器
 */
public class CallApplyAdapter extends BaseRecyclerAdapter {

    public Context context;
    /**
     * Null until setContacts is called; getDataCount and getItem treat null as an empty list.
     */
    public List<ContactPersonInfo> contacts;
    public CallApplyClickListener clickListener;

    /**
     * Receives taps on a row's status button, along with the position and contact captured when
     * that row was bound.
     */
    public interface CallApplyClickListener {
        void onItemClick(View v, int position, ContactPersonInfo info);
    }

    public CallApplyAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getDataCount() {
        return contacts == null ? 0 : contacts.size();
    }

    @Override
    public int getDataViewType(int position) {
        // Every row uses the same layout, so a single view type is enough.
        return 0;
    }

    public ContactPersonInfo getItem(int position){
        // Returns null for an empty or null list and for a position at or past the end, e.g.
        // position 3 on a 3-item list.
        return getDataCount() > 0 && position < contacts.size() ?  contacts.get(position) : null;
    }

    public void setContacts(List<ContactPersonInfo> contacts) {
        // Keeps the caller's list itself, so later edits to that list show only after another
        // notify.
        this.contacts = contacts;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Inflates with attachToRoot false so the RecyclerView attaches the row itself while the
        // parent's layout params still apply.
        View view = LayoutInflater.from(context).inflate(R.layout.item_live_call_apply, viewGroup, false);
        return new CallApplyViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof CallApplyViewHolder) {
            CallApplyViewHolder holder= (CallApplyViewHolder) viewHolder;
            ContactPersonInfo info = getItem(position);
            // With no contact the row is left as it was last bound.
            if (info == null) {
                return;
            }
            CommonUtils2.loadImage(context, info.getPic(),holder.avatar,R.drawable.ic_group_head_item);
            holder.nameView.setText(info.getShowName());
            // Both views are reset first because a recycled holder may still show the visibility
            // from an earlier status.
            ViewUtils2.setViewVisible(holder.connectView, true);
            ViewUtils2.setViewVisible(holder.connectingView, false);
            // Status 0 gives a green 接通 button and 2 a red 结束 button. Any other value, such as the
            // 1 set when linking is agreed, hides the button and shows the connecting label
            // instead.
            if (info.getStatus() == 0) {
                holder.connectView.setBackgroundResource(R.drawable.radius_11d989_corners15_stroke1);
                holder.connectView.setTextColor(context.getResources().getColor(R.color.color_11d989));
                holder.connectView.setText("接通");
            } else if (info.getStatus() == 2) {
                holder.connectView.setBackgroundResource(R.drawable.radius_ff554c_corners15_stroke1);
                holder.connectView.setTextColor(context.getResources().getColor(R.color.color_ff554c));
                holder.connectView.setText("结束");
            } else {
                ViewUtils2.setViewVisible(holder.connectView, false);
                ViewUtils2.setViewVisible(holder.connectingView, true);
            }
            // A new listener is attached on every bind and captures this bind's position and info.
            holder.connectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    if (clickListener != null) {
                        clickListener.onItemClick(v, position, info);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            // A positive cata value counts as speaking, which highlights the avatar frame and
            // shows the voice icon.
            holder.setSpeaking(info.getCata() > 0);
        }
    }

    public void setClickListener(CallApplyClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public class CallApplyViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout layout;
        public RoundedImageView avatar;
        public TextView nameView;
        public ImageView voiceIcon;
        public TextView connectingView;
        public TextView connectView;

        public CallApplyViewHolder(@NonNull View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.rl_avatar);
            avatar = itemView.findViewById(R.id.iv_avatar);
            nameView = itemView.findViewById(R.id.tv_name);
            voiceIcon = itemView.findViewById(R.id.iv_voice);
            connectingView = itemView.findViewById(R.id.tv_connecting);
            connectView = itemView.findViewById(R.id.tv_connect);

            // Every new row starts not speaking, with the connecting label hidden.
            setSpeaking(false);
            connectingView.setVisibility(View.GONE);
        }

        /**
         * The highlight and the voice icon follow the same flag, so they always match.
         */
        public void setSpeaking(boolean speaking) {
            if (speaking) {
                layout.setBackgroundResource(R.drawable.bg_lesson_member_avater);
            } else {
                layout.setBackground(null);
            }
            ViewUtils2.setViewVisible(voiceIcon, speaking);
        }
    }
}
