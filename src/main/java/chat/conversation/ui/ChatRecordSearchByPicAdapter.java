/*
 * Feeds a RecyclerView with a mixed list of date label rows and picture or video thumbnail rows
 * built from ChatRecordSearchByPicItemBean items. The bean's ItemType ordinal is used as the view
 * type. onCreateViewHolder builds a ChatRecordSearchDateHeader holder for TYPE_LABEL and a
 * thumbnail holder for any other type, and onBindViewHolder casts the holder using the same test.
 * Taps on thumbnails go to the OnPicItemClickListener each holder captured when it was created.
 */
package chat.conversation.ui;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.chat.bean.ChatRecordSearchByPicItemBean;
import com.elnoren.mobile.chat.widget.ChatRecordSearchDateHeader;

import app.util2.CommonUtils2;

import java.util.List;

public class ChatRecordSearchByPicAdapter extends RecyclerView.Adapter {

    /**
     * Handed to each PicViewHolder at creation, so replacing it with setOnItemClickListener
     * affects only holders created afterwards.
     */
    public OnPicItemClickListener clickListener;
    public List<ChatRecordSearchByPicItemBean> beans;

    public ChatRecordSearchByPicAdapter(List<ChatRecordSearchByPicItemBean> beans,
                                        OnPicItemClickListener clickListener) {
        this.clickListener = clickListener;
        this.beans = beans;
    }

    public void setOnItemClickListener(OnPicItemClickListener listener) {
        clickListener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of failing.
        return beans == null ? 0 : beans.size();
    }

    @Override
    public int getItemViewType(int position) {
        // View types follow ItemType's declaration order; both this method and onCreateViewHolder
        // use the same ordinal mapping, so they stay consistent.
        return beans.get(position).getItemType().ordinal();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ChatRecordSearchByPicItemBean bean = beans.get(position);
        // This check must match the one in onCreateViewHolder, or the cast below throws
        // ClassCastException.
        if (bean.getItemType() == ChatRecordSearchByPicItemBean.ItemType.TYPE_LABEL) {
            DateHeaderViewHolder dateHeaderViewHolder = (DateHeaderViewHolder) holder;
            dateHeaderViewHolder.bindDate(bean);
        } else {
            PicViewHolder picViewHolder = (PicViewHolder) holder;
            picViewHolder.bind(bean);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == ChatRecordSearchByPicItemBean.ItemType.TYPE_LABEL.ordinal()) {
            // The header is created in code rather than inflated; since DateHeaderViewHolder takes
            // a TextView, ChatRecordSearchDateHeader is a TextView type.
            ChatRecordSearchDateHeader header = new ChatRecordSearchDateHeader(parent.getContext());
            return new DateHeaderViewHolder(header);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_record_search_by_pic, null);
        return new PicViewHolder(view, clickListener);
    }

    /**
     * Receives the tapped row view together with its bean.
     */
    public interface OnPicItemClickListener {
        void onItemClick(View view, ChatRecordSearchByPicItemBean bean);
    }

    public class DateHeaderViewHolder extends RecyclerView.ViewHolder {

        public TextView dateText;

        public DateHeaderViewHolder(TextView itemView) {
            super(itemView);
            dateText = itemView;
        }

        public void bindDate(ChatRecordSearchByPicItemBean bean) {
            dateText.setText(bean.getLabel());
        }
    }

    public class PicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView picture;
        public ImageView video;
        public OnPicItemClickListener listener;
        /**
         * Replaced on every bind, so a recycled holder reports the item it currently shows.
         */
        public ChatRecordSearchByPicItemBean bean;

        public PicViewHolder(View itemView, OnPicItemClickListener clickListener) {
            super(itemView);
            picture = itemView.findViewById(R.id.ivPicture);
            video = itemView.findViewById(R.id.ivVideo);
            listener = clickListener;
            itemView.setOnClickListener(this);
        }

        public void bind(ChatRecordSearchByPicItemBean bean) {
            this.bean = bean;
            // An attachment marks a video entry: its cover URL loads into the picture and the
            // video marker shows. Otherwise the thumbnail path from getLitimg loads and the marker
            // hides. Both branches set visibility, which recycled holders need.
            if (bean.getAttachment() != null) {
                AttVideo av = bean.getAttachment().getAtt_video();
                CommonUtils2.loadImage(itemView.getContext(), av.getCoverUrl(), picture, R.drawable.ic_default_image);
                video.setVisibility(View.VISIBLE);
            } else {
                CommonUtils2.loadImage(itemView.getContext(), bean.getTopicImage().getLitimg(), picture, R.drawable.ic_default_image);
                video.setVisibility(View.GONE);
            }

        }

        @Override
        public void onClick(View v) {
            // Taps are ignored when no listener was supplied.
            if (listener != null) {
                listener.onItemClick(v, bean);
            }
        }
    }
}
