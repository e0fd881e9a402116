/*
 * RecyclerView adapter showing recent record logs followed by recommended resources in one list.
 * Positions from 0 to logs.size()-1 map to logs, and later positions map to resources shifted by
 * that count. getItemViewType sorts each position into a record, one of two divider kinds, or a
 * recommended note or topic, and creation and binding dispatch on that result. Attach and detach
 * stamp recommendations with an exposure time and collect expired ones in removedResources. Clicks
 * go to the two listener interfaces, either of which may be null.
 */
package app.home.recent;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.study.home.mainpage2.recommend.bean.RecommendNote;
import com.elnoren.mobile.study.home.mainpage2.recommend.bean.RecommendTopic;

import app.core.base.util.DisplayUtils;
import app.base2.util.StringUtils2;
import app.common.mobile.study.home.mainpage.record.RecordResourceLogs;
import app.base.module.home.page.view.record.holder.RecordViewHolder;
import app.home.recommend.cache.RecommendRefreshTimer;
import app.home.recommend.topic.RecommendViewHolder;
import app.home.recommend.topic.TopicViewHolder;
import home.resource.holder.ResourceViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RecentRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Records and dividers use ids below 201 and recommendations use 201 and up, an ordering that
     * isRecommendType depends on.
     */
    public static final int TYPE_RECORD = 0;
    public static final int TYPE_DIVIDER_CATEGORY = 101;
    public static final int TYPE_DIVIDER_BUTTON = 102;
    public static final int TYPE_RECOMMEND_NOTE = 201;
    public static final int TYPE_RECOMMEND_TOPIC = 202;

    public final Context context;
    public final List<ResourceLog> logs = new ArrayList<>();
    public final List<Resource> resources = new ArrayList<>();
    /**
     * Recommendations currently on screen with a time tag: added on attach and taken out on
     * detach.
     */
    public final List<Resource> viewedResources = new ArrayList<>();
    /**
     * Recommendations whose time tag had expired when they left the screen; this class only
     * appends to the list.
     */
    public final List<Resource> removedResources = new ArrayList<>();
    public RecordActionListener actionListener;
    public ResourceActionListener resourceListener;

    public RecentRecordAdapter(Context context) {
        this.context = context;
    }

    /**
     * Subtracts the log count from the position. With 3 logs and 2 resources, position 4 gives
     * resources[1], while positions below 3, or 5 and above, give null.
     */
    public Resource getResource(int position) {
        if (position >= logs.size()) {
            int index = position - logs.size();
            if (index < resources.size()) {
                return resources.get(index);
            }
        }
        return null;
    }

    public ResourceLog getResourceLog(int position) {
        if (position >= 0 && position < logs.size()) {
            return logs.get(position);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return logs.size() + resources.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the logs are typed by the resource's cataid; every catalogue other than
        // the note one is treated as a topic.
        if (position >= logs.size()) {
            Resource resource = getResource(position);
            String cataid = resource.getCataid();
            if (TextUtils.equals(cataid, "100000021")) {
                // 推荐笔记
                return TYPE_RECOMMEND_NOTE;
            } else {
                // 推荐话题
                return TYPE_RECOMMEND_TOPIC;
            }
        } else {
            // Log positions are split by RecordResourceLogs into category divider, button divider
            // or ordinary record.
            ResourceLog log = getResourceLog(position);
            if (RecordResourceLogs.isCategoryDivider(log)) {
                return TYPE_DIVIDER_CATEGORY;
            } else if (RecordResourceLogs.isButtonDivider(log)) {
                return TYPE_DIVIDER_BUTTON;
            } else {
                return TYPE_RECORD;
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Dispatches on holder class, which matches the holders that onCreateViewHolder builds for
        // each view type.
        if (holder instanceof ResourceViewHolder) {
            bindRecordItem((ResourceViewHolder) holder, position);
        } else if (holder instanceof RecordViewHolder) {
            bindDividerCategory((RecordViewHolder) holder, position);
        } else if (holder instanceof ButtonViewHolder) {
            bindDividerButton((ButtonViewHolder) holder, position);
        } else if (holder instanceof RecommendViewHolder) {
            bindRecommendNote((RecommendViewHolder) holder, position);
        } else if (holder instanceof TopicViewHolder) {
            bindRecommendTopic((TopicViewHolder) holder, position);
        }
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any type not matched below, TYPE_RECORD included, falls through to the record row
        // layout.
        if (viewType == TYPE_DIVIDER_CATEGORY) {
            return new RecordViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_main_page_record_divider_category_new, parent, false));
        } else if (viewType == TYPE_DIVIDER_BUTTON) {
            return new ButtonViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_main_page_record_divider_button, parent, false));
        } else if (viewType == TYPE_RECOMMEND_NOTE) {
            return new RecommendViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_main_record_recommend_note, parent, false));
        } else if (viewType == TYPE_RECOMMEND_TOPIC) {
            return new TopicViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_main_record_recommend_topic, parent, false));
        }
        return new ResourceViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recent_record, parent, false));
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        // getAdapterPosition is negative while the holder has no valid position, so such holders
        // are skipped.
        int position = holder.getAdapterPosition();
        if (position < 0) {
            return;
        }
        // Gives a topic or note its current time as a tag and records it in viewedResources. The
        // exposure callback fires for these holders even when the resource is null or of another
        // content type.
        if (holder instanceof TopicViewHolder) {
            Resource resource = getResource(position);
            if (resource != null && resource.getContents() instanceof RecommendTopic) {
                RecommendTopic recommendTopic = (RecommendTopic) resource.getContents();
                recommendTopic.setTimeTag(System.currentTimeMillis());
                viewedResources.add(resource);
            }
            if (resourceListener != null) {
                resourceListener.onRecommendExposed(resource);
            }
        } else if (holder instanceof RecommendViewHolder) {
            Resource resource = getResource(position);
            if (resource != null && resource.getContents() instanceof RecommendNote) {
                RecommendNote recommendNote = (RecommendNote) resource.getContents();
                recommendNote.setTimeTag(System.currentTimeMillis());
                viewedResources.add(resource);
            }
            if (resourceListener != null) {
                resourceListener.onRecommendExposed(resource);
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        int position = holder.getAdapterPosition();
        if (position < 0) {
            return;
        }
        // If RecommendRefreshTimer reports the tag as expired, the resource is queued for removal.
        // The tag is then reset to 0 and the resource taken out of viewedResources, so the next
        // attach starts fresh timing.
        if (holder instanceof TopicViewHolder) {
            Resource resource = getResource(position);
            if (resource != null && resource.getContents() instanceof RecommendTopic) {
                RecommendTopic recommendTopic = (RecommendTopic) resource.getContents();
                if (RecommendRefreshTimer.isTimeTagExpired(recommendTopic.getTimeTag())) {
                    removedResources.add(resource);
                }
                recommendTopic.setTimeTag(0L);
                RecommendRefreshTimer.removeResource(viewedResources, resource);
            }
        } else if (holder instanceof RecommendViewHolder) {
            Resource resource = getResource(position);
            if (resource != null && resource.getContents() instanceof RecommendNote) {
                RecommendNote recommendNote = (RecommendNote) resource.getContents();
                if (RecommendRefreshTimer.isTimeTagExpired(recommendNote.getTimeTag())) {
                    // 满足删除条件
                    removedResources.add(resource);
                }
                recommendNote.setTimeTag(0L);
                RecommendRefreshTimer.removeResource(viewedResources, resource);
            }
        }
    }

    private void bindDividerCategory(RecordViewHolder holder, int position) {
        ResourceLog log = getResourceLog(position);
        holder.bind(log);
        // The listener captures log: the cataid picks more, web or plain category handling, and
        // the holder's refresh action is forwarded as onCloseClick.
        holder.setClickListener(new RecordViewHolder.RecordClickListener() {
            @Override
            public void onItemClicked(View v) {
                if (actionListener != null) {
                    if (RecordResourceLogs.isMoreCategory(log.getCataid())) {
                        actionListener.onMoreClick();
                    } else if (RecordResourceLogs.isWebCategory(log.getCataid())) {
                        actionListener.onOpenWeb();
                    } else {
                        actionListener.onCategoryClick();
                    }
                }
            }

            @Override
            public void onRefreshClicked() {
                if (actionListener != null) {
                    actionListener.onCloseClick();
                }
            }
        });
    }

    /**
     * Uses getItemViewType, so it follows the same split between logs and resources.
     */
    public boolean isRecordType(int position) {
        return getItemViewType(position) == TYPE_RECORD;
    }

    /**
     * Relies on the ordering of the type constants: 201 and 202 pass, while 0, 101 and 102 do not.
     */
    public boolean isRecommendType(int itemViewType) {
        return itemViewType >= TYPE_RECOMMEND_NOTE;
    }

    private void bindDividerButton(ButtonViewHolder holder, int position) {
        ResourceLog log = getResourceLog(position);
        // Only the more-button log swaps in the more icon; other button dividers keep the icon
        // from the layout.
        if (log != null && RecordResourceLogs.isMoreButton(log.getCataid())) {
            holder.icon.setImageResource(R.drawable.ic_main_record_more);
        }
        holder.icon.setOnClickListener(v -> {
            if (actionListener != null) {
                actionListener.onLogClick(log);
            }
        });
    }

    /**
     * Replaces the logs and refreshes the whole list; null leaves it empty. Because
     * recommendations start after the logs, this also shifts every recommendation position.
     */
    public void setRecordLogs(List<ResourceLog> logs) {
        this.logs.clear();
        if (logs != null) {
            this.logs.addAll(logs);
        }
        notifyDataSetChanged();
    }

    private void bindRecordItem(ResourceViewHolder holder, int position) {
        ResourceLog log = getResourceLog(position);
        // reset clears the recycled holder first; a null log leaves it in that reset state.
        holder.reset();
        if (log != null) {
            holder.bind(log, position);
            bindWfwUnitName(holder, log);
            holder.option.setClickable(true);
            holder.option.setVisibility(View.VISIBLE);
            // Only logs that are not pinned get a click handler, which reports onLogTopClick;
            // pinned logs only change the icon.
            if (log.getTopSign() > 0) {
                // 已设为置顶
                holder.option.setImageResource(R.drawable.ic_main_record_arrow);
            } else {
                // 未设为置顶
                holder.option.setImageResource(R.drawable.ic_main_page_add_common);
                holder.option.setOnClickListener(v -> {
                    if (actionListener != null) {
                        actionListener.onLogTopClick(log);
                    }
                });
            }
            holder.tag2.setImageResource(R.drawable.ic_main_common_record_top);
            // The extra tag shows only when topSign is exactly 2, even though any positive value
            // counts as pinned above.
            holder.tag2.setVisibility(log.getTopSign() == 2 ? View.VISIBLE : View.GONE);
            // Only the row at position 0 gets 5 dp of top padding, and every other row gets 0.
            // Left and right padding are kept.
            int paddingTop = position == 0 ? DisplayUtils.dp2px(context, 5.0F) : 0;
            holder.itemView.setPadding(holder.itemView.getPaddingLeft(),
                    paddingTop,
                    holder.itemView.getPaddingRight(),
                    0);
        }
    }

    /**
     * For two catalogue ids, reads content as JSON and shows wfwUnitConfig.wfwUnitName in the
     * content view. Other logs, empty content, a parse failure or a missing name leave the view as
     * bound.
     */
    private void bindWfwUnitName(ResourceViewHolder holder, ResourceLog log) {
        if (!TextUtils.equals("100000009", log.getCataid())
                && !TextUtils.equals("100000015", log.getCataid())) {
            return;
        }
        Resource resource = log.getResource();
        if (resource == null || StringUtils2.isEmpty(resource.getContent())) {
            return;
        }
        String wfwUnitName = "";
        try {
            JSONObject contentObj = new JSONObject(resource.getContent());
            JSONObject wfwUnitConfig = contentObj.optJSONObject("wfwUnitConfig");
            if (wfwUnitConfig != null) {
                wfwUnitName = wfwUnitConfig.optString("wfwUnitName");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (StringUtils2.isNotEmpty(wfwUnitName)) {
            holder.content.setText(wfwUnitName);
            holder.content.setVisibility(View.VISIBLE);
        }
    }

    private void bindRecommendNote(RecommendViewHolder holder, int position) {
        Resource resource = getResource(position);
        // Converts the adapter position to an index into resources: position 5 with 3 logs gives
        // 2.
        int index = position - logs.size();
        holder.bind(resource, index);
        // sourceType is captured at bind time: header clicks go to onNoteSourceHeaderClick for
        // types 1 and 2, and to onNoteHeaderClick otherwise.
        int sourceType = resource.getSourceType();
        holder.topContainer.setOnClickListener(v -> {
            if (resourceListener != null) {
                if (sourceType == 1 || sourceType == 2) {
                    resourceListener.onNoteSourceHeaderClick(resource);
                } else {
                    resourceListener.onNoteHeaderClick(resource);
                }
            }
        });
        holder.contentContainer.setOnClickListener(v -> {
            if (resourceListener != null) {
                resourceListener.onNoteContentClick(resource);
            }
        });
        holder.btn1Layout.setOnClickListener(v -> {
            if (resourceListener != null) {
                resourceListener.onNoteBtn1Click(resource);
            }
        });
        holder.btn3Layout.setOnClickListener(v -> {
            if (resourceListener != null) {
                resourceListener.onNoteBtn3Click(resource);
            }
        });
        holder.followIcon.setOnClickListener(v -> {
            if (resourceListener != null) {
                resourceListener.onNoteFollowClick(resource);
            }
        });
    }

    /**
     * Follows the pattern of bindRecommendNote, but with one header callback and a join icon
     * instead of the follow icon.
     */
    private void bindRecommendTopic(TopicViewHolder holder, int position) {
        Resource resource = getResource(position);
        int index = position - logs.size();
        holder.bindResource(resource, index);
        holder.topContainer.setOnClickListener(v -> {
            if (resourceListener != null) {
                resourceListener.onTopicHeaderClick(resource);
            }
        });
        holder.contentContainer.setOnClickListener(v -> {
            if (resourceListener != null) {
                resourceListener.onTopicContentClick(resource);
            }
        });
        holder.btn1Layout.setOnClickListener(v -> {
            if (resourceListener != null) {
                resourceListener.onTopicBtn1Click(resource);
            }
        });
        holder.btn3Layout.setOnClickListener(v -> {
            if (resourceListener != null) {
                resourceListener.onTopicBtn3Click(resource);
            }
        });
        holder.joinIcon.setOnClickListener(v -> {
            if (resourceListener != null) {
                resourceListener.onTopicJoinClick(resource);
            }
        });
    }

    /**
     * Replaces the recommendations and refreshes all rows; null clears them. viewedResources and
     * removedResources are left untouched.
     */
    public void setRecommendResources(List<Resource> resources) {
        this.resources.clear();
        if (resources != null) {
            this.resources.addAll(resources);
        }
        notifyDataSetChanged();
    }

    /**
     * Finds the log with indexOf, which uses equals, and redraws only that row; a log not in the
     * list is ignored.
     */
    public void refreshRecordItem(ResourceLog log) {
        int index = logs.indexOf(log);
        if (index >= 0) {
            notifyItemChanged(index);
        }
    }

    /**
     * Adds the log count to the resource index: resource index 1 with 3 logs redraws position 4.
     */
    public void refreshRecommendItem(Resource resource) {
        int index = resources.indexOf(resource);
        if (index >= 0) {
            notifyItemChanged(index + logs.size());
        }
    }

    public void setActionListener(RecordActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setResourceListener(ResourceActionListener resourceListener) {
        this.resourceListener = resourceListener;
    }

    /**
     * Holder for button dividers, exposing only the iv_btn image.
     */
    public static class ButtonViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon;

        public ButtonViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_btn);
        }

    }

    /**
     * Callbacks for record rows and dividers. Category dividers call onMoreClick, onOpenWeb or
     * onCategoryClick depending on the catalogue, button dividers call onLogClick, and the pin
     * option calls onLogTopClick.
     */
    public interface RecordActionListener {

        void onLogClick(ResourceLog log);

        void onLogTopClick(ResourceLog log);

        void onMoreClick();

        void onOpenWeb();

        void onCloseClick();

        void onCategoryClick();

    }

    /**
     * Callbacks for recommended rows: exposure on attach, plus clicks on each region of a note or
     * topic.
     */
    public interface ResourceActionListener {

        void onRecommendExposed(Resource resource);

        void onTopicJoinClick(Resource resource);

        void onTopicBtn1Click(Resource resource);

        void onTopicContentClick(Resource resource);

        void onNoteHeaderClick(Resource resource);

        void onNoteSourceHeaderClick(Resource resource);

        void onNoteBtn3Click(Resource resource);

        void onTopicBtn3Click(Resource resource);

        void onNoteContentClick(Resource resource);

        void onNoteBtn1Click(Resource resource);

        void onNoteFollowClick(Resource resource);

        void onTopicHeaderClick(Resource resource);

    }

}
