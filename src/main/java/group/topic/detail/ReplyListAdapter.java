/*
 * Multi-type adapter for a topic's reply list. It keeps four section objects, created in L() in a
 * fixed order, and d() maps each Parcelable item to one of four type constants. The other methods
 * push topic data, counts, flags and listeners into those sections. Each setter's effect comes
 * from the section method it calls, not from its own name. The sections are assigned only in L(),
 * and every setter dereferences one of them.
 */
package group.topic.detail;

import android.content.Context;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.group.bean.IaskInfo;
import com.elnoren.mobile.group.bean.TopicRewardHeader;
import com.elnoren.mobile.note.bean.NoteReplyMoreBean;

import d.f.a.a.a.e_2;
import app.attachment.convert.NoteContentItem;
import app.attachment.convert.ReplyInfo;
import app.attachment.convert.ReplyAdapter;
import app.attachment.convert.TopicRewardItem;
import app.attachment.convert.TopicReplyAdapter;
import d.h.a.d_2;

import java.util.List;

/**
 * 话题回复列表Adapter
 */
public class ReplyListAdapter extends d_2<Parcelable, e_2> {


    /**
     * Type constants returned by d(); their values must stay distinct.
     */
    public static final int TYPE_REWARD_HEADER = 0;
    public static final int TYPE_REPLY = 1;
    public static final int TYPE_CHILD_REPLY = 2;
    public static final int TYPE_MORE = 3;


    public Context context;
    public ReplyAdapter headerSection;
    public TopicReplyAdapter authSection;
    public TopicRewardItem statsSection;
    public ReplyMoreAdapter replySection;
    public List<TopicReply> replies;

    public ReplyListAdapter(@Nullable List<Parcelable> data) {
        super(data);
        K();
    }

    /**
     * Creates each section and hands it to W.a, in the order header, auth, stats, more.
     */
    @Override
    public void L() {
        headerSection = new ReplyAdapter();
        W.a(headerSection);
        authSection = new TopicReplyAdapter();
        W.a(authSection);
        statsSection = new TopicRewardItem();
        W.a(statsSection);
        replySection = new ReplyMoreAdapter();
        W.a(replySection);
    }

    /**
     * Returns headerSection.getSelectedReplyId(), not a count of items.
     */
    public int getHeaderCount(){
        return headerSection.getSelectedReplyId();
    }

    @Override
    public int d(Parcelable parcelable) {
        // Example: a TopicReply with parent_id -1 maps to TYPE_REPLY, and one with parent_id 42
        // maps to TYPE_CHILD_REPLY. An item of any unlisted class also falls back to TYPE_REPLY.
        if (parcelable instanceof TopicRewardHeader) {
            return TYPE_REWARD_HEADER;
        } else if (parcelable instanceof TopicReply) {
            TopicReply topicReply = (TopicReply) parcelable;
            if (topicReply.getParent_id() == -1) {
                return TYPE_REPLY;
            }
            return TYPE_CHILD_REPLY;
        } else if (parcelable instanceof NoteReplyMoreBean) {
            return TYPE_MORE;
        }
        return TYPE_REPLY;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    /**
     * setPraiseEnabled and setRewardEnabled both call statsSection.setRewardable, so whichever is
     * called later decides the value.
     */
    public void setPraiseEnabled(boolean praiseEnabled) {
        statsSection.setRewardable(praiseEnabled);
    }

    public void setReplyEnabled(boolean replyEnabled) {
        statsSection.setKeyWordVisible(replyEnabled);
    }

    /**
     * Forwards to statsSection.setReplyEnabled.
     */
    public void setShareEnabled(boolean shareEnabled) {
        statsSection.setReplyEnabled(shareEnabled);
    }

    public void setHeaderVisible(boolean visible) {
        headerSection.setShowScreen(visible);
    }

    public void setRewardEnabled(boolean rewardEnabled) {
        statsSection.setRewardable(rewardEnabled);
    }

    /**
     * Each count setter passes its value to one statsSection method: praise to
     * setPaddingVisibility, reply to setItemType, share to setLoadAllVisibility, view to
     * setPraiseVisibility, collect to setReplyCount, reward to setOrderType.
     */
    public void setPraiseCount(int praiseCount) {
        statsSection.setPaddingVisibility(praiseCount);
    }

    public void setReplyCount(int replyCount) {
        statsSection.setItemType(replyCount);
    }

    public void setShareCount(int shareCount) {
        statsSection.setLoadAllVisibility(shareCount);
    }

    public void setViewCount(int viewCount) {
        statsSection.setPraiseVisibility(viewCount);
    }


    public void setCollectCount(int collectCount) {
        statsSection.setReplyCount(collectCount);
    }

    /**
     * Forwarded to authSection.setHighlightId.
     */
    public void setAuthLevel(int authLevel) {
        authSection.setHighlightId(authLevel);
    }

    public void setRewardCount(int rewardCount) {
        statsSection.setOrderType(rewardCount);
    }

    public void setHeaderExpanded(int id, boolean expanded) {
        headerSection.setSelectedState(id, expanded);
    }


    /**
     * One NoteContentItem listener is wired to the header, auth and more sections; statsSection
     * gets its callback through setReplyInfo instead.
     */
    public void setOptions(NoteContentItem options) {
        headerSection.setListener(options);
        authSection.setListener(options);
        replySection.setReplyListener(options);
    }

    public void setIaskInfo(IaskInfo iaskInfo) {
        statsSection.setIaskInfo(iaskInfo);
    }

    public void setGroup(Group group) {
        headerSection.setGroup(group);
    }


    public void setReplyInfo(ReplyInfo replyInfo) {
        statsSection.setCallback(replyInfo);
    }

    public void setUserAuth(UserAuth userAuth) {
        authSection.setUserAuth(userAuth);
    }

    /**
     * The search keyword reaches only the header and auth sections.
     */
    public void setSearchKey(String searchKey) {
        headerSection.setKeyword(searchKey);
        authSection.setKeyword(searchKey);
    }

    /**
     * The topic is shared by the header and stats sections.
     */
    public void setTopic(Topic topic) {
        headerSection.setTopic(topic);
        statsSection.setTopic(topic);
    }

    public void setStatText(String text, int resId) {
        statsSection.setRewardInfo(text, resId);
    }

    /**
     * Passes the amount to statsSection.updateRateDisplay.
     */
    public void setRewardAmount(double amount) {
        statsSection.updateRateDisplay(amount);
    }
}
