/*
 * Serves the topic detail screen by forwarding each call to the TopicRepository singleton and
 * returning the repository's LiveData as is. Most methods pass a map built by the caller straight
 * through, so the caller supplies every request key. getTopicReplies is the only method that edits
 * its map, adding a uuid or topicId key first. The repository method called in each body decides
 * which request runs, whatever the wrapper is named. Only the repository reference is held, so
 * calls can come in any order.
 */
package com.elnoren.mobile.group.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;

import com.elnoren.mobile.group.CommModuleSetupBean;
import com.elnoren.mobile.group.GroupManagerList;
import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.group.RemindListBean;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicBody;
import com.elnoren.mobile.group.TopicEditResult;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.TopicTagsInfo;
import com.elnoren.mobile.group.bean.GroupAuthorityBean;
import com.elnoren.mobile.group.bean.TGroupAuthority;
import com.elnoren.mobile.group.bean.TPageOffTopicList;
import com.elnoren.mobile.group.branch.TopicParseList;
import com.elnoren.mobile.group.branch.TopicVideoTagList;
import com.elnoren.mobile.group.zhi.bean.ReplyInfoBean;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.to.TDataListNew;

import app.contacts.ContactManager2;
import app.group.topic.TopicRepository;
import app.util2.StringUtils3;

import java.util.List;
import java.util.Map;

/**
 * 话题详情界面的视图模型类
 * 所有请求都委托给 TopicRepository
 */
public class TopicDetailViewModel extends AndroidViewModel {

    // Repository 单例，作为 ViewModel 与数据层之间的中介
    public final TopicRepository repository;

    public TopicDetailViewModel(@NonNull Application application) {
        super(application);
        // All instances use the same repository object, so its lifetime is not tied to this
        // ViewModel.
        repository = TopicRepository.getInstance();  // 获取单例 Repository
    }

    // ========================= 话题基础操作相关 =========================

    /** 发表/提交话题 */
    public LiveData<TData<String>> submitTopic(Map<String, Object> params) {
        // This method and the other String-typed actions below return TData<String> and pass the
        // caller's map unchanged to the repository method called in each body; no keys are added
        // or checked.
        return repository.loadGroupInfo(params);
    }

    /** 删除话题 */
    public LiveData<TData<String>> deleteTopic(Map<String, Object> params) {
        return repository.loadGroupSettings(params);
    }

    /** 点赞话题 */
    public LiveData<TData<String>> praiseTopic(Map<String, Object> params) {
        return repository.loadGroupMembers(params);
    }

    /** 获取话题标签 */
    public LiveData<TData<TopicTagsInfo>> getTopicTags(Map<String, Object> params) {
        // getTopicTags and getTopicTagsList return the same TopicTagsInfo type from two different
        // repository calls.
        return repository.loadTopicTags(params);
    }

    /** 举报话题 */
    public LiveData<TData<String>> reportTopic(Map<String, Object> params) {
        return repository.loadTopicFolders(params);
    }

    /** 获取话题标签列表 */
    public LiveData<TData<TopicTagsInfo>> getTopicTagsList(Map<String, Object> params) {
        return repository.loadTopicTagList(params);
    }

    /** 设置话题置顶 */
    public LiveData<TData<String>> setTopicTop(Map<String, Object> params) {
        return repository.loadLcInfo(params);
    }

    /** 获取话题详情（Body）*/
    public LiveData<TData<TopicBody>> getTopicBody(String param1, String param2, int page, Map<String, Object> params) {
        // param1, param2 and page go to loadTopicBody in this order, ahead of the map.
        return repository.loadTopicBody(param1, param2, page, params);
    }

    /** 编辑话题 */
    public LiveData<TData<TopicEditResult>> editTopic(String param, Map<String, Object> params) {
        // param travels to updateTopic separately from the map.
        return repository.updateTopic(param, params);
    }

    /** 获取话题标签列表 */
    public LiveData<TDataListNew<TopicTagsInfo>> getTopicTagListNew(String topicId) {
        // Takes only a topic id and returns TDataListNew, a list wrapper distinct from the
        // TDataList used by the reply queries.
        return repository.getLabelList(topicId);
    }

    /** 获取点赞结果 */
    public LiveData<TData<PraiseResult>> getPraiseResult(String topicId) {
        // Runs the repository's praiseTopic with only the id and returns PraiseResult;
        // getPraiseStatus below returns the same type from cancelPraise.
        return repository.praiseTopic(topicId);
    }

    /** 加载话题标签 */
    public LiveData<TData<TopicTagsInfo>> loadTopicTags(Map<String, Object> params) {
        // Returns the same TopicTagsInfo type as getTopicTags but runs loadTopicCounts.
        return repository.loadTopicCounts(params);
    }

    /** 编辑话题 */
    public LiveData<TData<TopicEditResult>> editTopicByMap(Map<String, Object> params) {
        // Takes only a map and runs saveTopic, while editTopic above also passes a separate string
        // to updateTopic.
        return repository.saveTopic(params);
    }

    /** 保存话题草稿 */
    public LiveData<TData<String>> saveTopicDraft(Map<String, Object> params) {
        return repository.loadLcDetail(params);
    }

    /** 删除话题回复 */
    public LiveData<TData<String>> deleteTopicReply(Map<String, Object> params) {
        return repository.loadLcList(params);
    }

    /** 回复话题 */
    public LiveData<TData<String>> replyToTopic(Map<String, Object> params) {
        return repository.loadLcCategory(params);
    }

    /** 点赞话题回复 */
    public LiveData<TData<String>> likeTopicReply(Map<String, Object> params) {
        return repository.loadLcStatus(params);
    }

    /** 取消点赞话题 */
    public LiveData<TData<String>> unlikeTopic(Map<String, Object> params) {
        return repository.loadGroupNotices(params);
    }

    /** 收藏话题 */
    public LiveData<TData<String>> collectTopic(Map<String, Object> params) {
        return repository.loadGroupSetup(params);
    }

    /** 取消收藏话题 */
    public LiveData<TData<String>> uncollectTopic(Map<String, Object> params) {
        return repository.loadGroupRules(params);
    }

    /** 分享话题 */
    public LiveData<TData<String>> shareTopic(Map<String, Object> params) {
        return repository.loadLcTags(params);
    }

    /** 举报话题违规 */
    public LiveData<TData<String>> reportTopicAbuse(Map<String, Object> params) {
        return repository.loadGroupActivity(params);
    }

    // ========================= 话题分页相关 =========================

    /** 获取话题列表（分页）*/
    public LiveData<TData<TPageOffTopicList<Topic>>> getOffTopicList(Map<String, Object> params) {
        // Any paging values must already be in params, since this method takes no page argument.
        return repository.loadOffTopicPage(params);
    }

    /** 获取回复列表 */
    public LiveData<TDataList<ReplyInfoBean>> getReplyList(Map<String, Object> params) {
        // Returns a TDataList of ReplyInfoBean, the same shape as getReplyListPage, which runs
        // loadLcReplies instead.
        return repository.loadTopicReplies(params);
    }

    /** 获取模块设置 */
    public LiveData<TData<TopicParseList<CommModuleSetupBean>>> getModuleSetup(Map<String, Object> params) {
        // Module setup, managers and the remind list are all TopicParseList queries, and each
        // passes its map straight through.
        return repository.loadTopicParseList(params);
    }

    /** 获取权限信息 */
    public LiveData<TData<TGroupAuthority<GroupAuthorityBean>>> getGroupAuthority(Map<String, Object> params) {
        // Returns a TGroupAuthority wrapped in TData; the map is not read here.
        return repository.loadGroupAuthority(params);
    }

    /** 获取管理员列表 */
    public LiveData<TData<TopicParseList<GroupManagerList>>> getGroupManagers(Map<String, Object> params) {
        return repository.loadGroupManagers(params);
    }

    /** 获取话题标签 */
    public LiveData<TDataListNew<TopicTagsInfo>> getTopicTagsNew(Map<String, Object> params) {
        return repository.loadTopicTagsNew(params);
    }

    /** 获取提醒人列表 */
    public LiveData<TData<TopicParseList<RemindListBean>>> getRemindList(Map<String, Object> params) {
        return repository.loadRemindList(params);
    }

    /** 获取回复列表（分页）*/
    public LiveData<TDataList<ReplyInfoBean>> getReplyListPage(Map<String, Object> params) {
        // As with getOffTopicList, the caller must put any paging values in params.
        return repository.loadLcReplies(params);
    }

    /** 设置话题公告 */
    public LiveData<TData<String>> setTopicNotice(Map<String, Object> params) {
        return repository.loadGroupBanner(params);
    }

    /** 设置精华话题 */
    public LiveData<TData<String>> setTopicEssence(Map<String, Object> params) {
        return repository.loadGroupSettingsExtra(params);
    }

    /** 移动话题位置 */
    public LiveData<TData<TopicEditResult>> moveTopic(Map<String, Object> params) {
        // Returns TopicEditResult from the repository's submitPraise call, with the map passed
        // unchanged.
        return repository.submitPraise(params);
    }

    /** 获取话题回复列表 */
    public LiveData<TDataList<TopicReply>> getTopicReplies(Topic topic, int page, Map<String, String> params) {
        // topic must not be null, and params must be a non-null mutable map, because both are used
        // directly.
        String uuid = topic.getUuid();
        
        // 根据 UUID 是否为空决定使用不同的标识方式
        if (StringUtils3.isEmpty(uuid)) {
            // With no uuid, the numeric id is sent as text; for example, uuid "" and id 7 put
            // topicId "7" into params.
            params.put("topicId", String.valueOf(topic.getId()));  // 无 UUID 时使用 topicId
        } else {
            params.put("uuid", uuid);  // 有 UUID 时使用 UUID
        }
        // uuid is passed even when empty, so the repository then gets "" or null alongside the
        // topicId key.
        return repository.loadTopicReplyList(uuid, page, params);
    }

    /** 获取话题详情 */
    public LiveData<TData<String>> getTopicDetail(Map<String, Object> params) {
        return repository.loadTopicDetail(params);
    }

    /** 获取话题记录 */
    public LiveData<TData<String>> getTopicRecords(Map<String, Object> params) {
        return repository.getTopicRecords(params);
    }

    /** 获取话题摘要 */
    public LiveData<TData<TopicTagsInfo>> getTopicSummary(Map<String, Object> params) {
        return repository.loadTopicSummary(params);
    }

    /** 获取话题视频标签 */
    public LiveData<TData<TopicVideoTagList>> getVideoTags(String topicId) {
        return repository.loadTopicVideoTags(topicId);
    }

    /** 获取话题回复（分页）*/
    public LiveData<TDataList<TopicReply>> getPagedReplies(Long topicId, String param2, int page, Map<String, Object> params) {
        // topicId is a boxed Long, so a null id can reach the repository here.
        return repository.loadTopicReplyPage(topicId, param2, page, params);
    }

    /** 构建点赞用户名串 */
    public LiveData<String> buildPraiseNames(ContactManager2 param1, List<PraiseUser> praiseUsers) {
        // Returns the repository's String LiveData for these users; the list is not touched here.
        return repository.buildPraiseNames(param1, praiseUsers);
    }

    /** 发送话题评论 */
    public LiveData<TData<String>> sendTopicMessage(String param1, String param2, Map<String, String> params) {
        // Takes a Map<String, String> rather than Map<String, Object>, so callers of this method
        // and updateTopicStatus build maps of strings only.
        return repository.replyToTopic(param1, param2, params);
    }

    /** 更新话题状态 */
    public LiveData<TData<String>> updateTopicStatus(Long param1, String param2, Map<String, String> params) {
        // param1 is a boxed Long and goes to loadReplyInfo together with param2 and the map.
        return repository.loadReplyInfo(param1, param2, params);
    }

    /** 编辑话题内容 */
    public LiveData<TData<TopicEditResult>> editTopicContent(String param, Map<String, Object> params) {
        // Runs createTopic with the same argument shape as editTopic, which runs updateTopic.
        return repository.createTopic(param, params);
    }

    /** 获取点赞状态 */
    public LiveData<TData<PraiseResult>> getPraiseStatus(String topicId) {
        // Runs cancelPraise for the id and returns its PraiseResult.
        return repository.cancelPraise(topicId);
    }

    /** 发送话题请求（通用接口）*/
    public LiveData<TData<String>> sendTopicRequest(Map<String, Object> params) {
        // Runs loadTopicList, so the caller's map alone decides the request.
        return repository.loadTopicList(params);
    }

    /** 评论点赞 */
    public LiveData<TData<String>> praiseReply(Map<String, Object> params) {
        // Praising a reply and cancelling it run the repository methods of the same names with the
        // caller's map.
        return repository.praiseReply(params);
    }

    /** 评论取消点赞 */
    public LiveData<TData<String>> cancelPraiseReply(Map<String, Object> params) {
        return repository.cancelPraiseReply(params);
    }

    /** 设置圈子邀请码有效期 */
    public LiveData<TData<String>> setInviteExpireTime(Map<String, String> params) {
        // Takes a map of strings only, like sendTopicMessage, and passes its keys and values
        // unchanged.
        return repository.setInviteExpireTime(params);
    }
}
