/*
 * Facade for notice screens. Almost every method forwards its arguments unchanged to the shared
 * NoticeRepo and returns the repository's LiveData of Resource2, so callers handle loading,
 * success and error themselves. fetchMsgNotice fixes the time argument to 0, and fetchNoticeLive
 * reads from NoticeInfoLoader instead. loadFolders is the only method that keeps state, routing
 * one repository request into the folders MediatorLiveData. Several method names differ from the
 * repository call they make (fetchStringByPair calls deleteFolder, sendRemind calls
 * getNoticeExtended), so check the repository method before changing a caller.
 */
package com.elnoren.mobile.notify.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.group.ReplyPosition;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.note.NotePraiseUser;
import com.elnoren.mobile.note.TListData;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.NoticeReplyTopResult;
import com.elnoren.mobile.notify.bean.Folders;
import com.elnoren.mobile.notify.bean.NoticeDetailsPersonnel;
import com.elnoren.mobile.notify.bean.NoticeReadInfo;
import com.elnoren.mobile.notify.bean.NoticeReadResult;
import com.elnoren.mobile.notify.bean.NoticeSendAuthInfo;
import com.elnoren.mobile.notify.bean.PullFilter;
import com.elnoren.mobile.notify.bean.TDataReaderList;
import com.elnoren.mobile.notify.bean.TNoticeData;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.loader.Result;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.to.TMsg;

import app.net.Resource2;
import notice.data.NoticeInfoLoader;
import notice.data.NoticeRepo;

import java.util.List;
import java.util.Map;

public class NoticeViewModel extends AndroidViewModel {

    /**
     * Every NoticeViewModel holds the same instance returned by NoticeRepo.getInstance().
     */
    public NoticeRepo repository = NoticeRepo.getInstance();

    /**
     * Public and mutable, and filled only by loadFolders; getFolders returns this same object
     * typed as read-only LiveData.
     */
    public MediatorLiveData<List<Folders>> folders = new MediatorLiveData<>();

    public LiveData<List<Folders>> getFolders() {
        return folders;
    }

    public NoticeViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<Resource2<TData<NoticeInfo>>> fetchNoticeInfo(String puid, String noticeId) {
        return repository.getNotice(puid, noticeId);
    }

    public LiveData<Resource2<TData<NoticeReplyTopResult>>> fetchReplyTop(String noticeId){
        return repository.getReplyTop(noticeId);
    }

    /**
     * Despite the fetch name, this calls submitNotice, so each call sends a request that submits.
     */
    public LiveData<Resource2<TMsg<String>>> fetchTextMessage(String url, String params){
        return repository.submitNotice(url, params);
    }

    /**
     * The api string is passed as-is to fetchMobileLearn.
     */
    public LiveData<Resource2<Result<String>>> fetchResult(String  api) {
        return repository.fetchMobileLearn(api);
    }

    public LiveData<Resource2<TData<NoticeSendAuthInfo>>> fetchSendAuthInfo(String puid, String cpi) {
        return repository.getSendAuth(puid, cpi);
    }

    public LiveData<Resource2<TData<ReplyPosition>>> fetchReplyPosition(String noticeId, String puid){
        return repository.getReplyPosition(noticeId, puid);
    }

    public LiveData<Resource2<TData<NoticeReadResult>>> fetchReadResult(String puid, String noticeId){
        return repository.getReadResult(puid, noticeId);
    }

    public LiveData<Resource2<TData<NoticeInfo>>> fetchNoticeDetail(String url, String params) {
        return repository.getNoticeDetail(url, params);
    }

    /**
     * Routes to queryNoticeState.
     */
    public LiveData<Resource2<TData<String>>> fetchStringData(String url, String params) {
        return repository.queryNoticeState(url, params);
    }

    /**
     * Routes to getNoticeById.
     */
    public LiveData<Resource2<TData<NoticeInfo>>> fetchNoticeSummary(String url, String params) {
        return repository.getNoticeById(url, params);
    }

    public void loadFolders() {
        // Each call asks the repository for a fresh source and attaches it to folders.
        LiveData<Resource2<List<Folders>>> source = repository.getFolders();
        folders.addSource(source, new Observer<Resource2<List<Folders>>>() {
            @Override
            public void onChanged(@Nullable Resource2<List<Folders>> listResource2) {
                // Loading emissions are skipped, so the source stays attached until a success or
                // error arrives.
                if (listResource2.isLoading()) return;
                // Removing the source on its first final state means each loadFolders call updates
                // folders at most once. If two calls overlap, whichever finishes last wins.
                folders.removeSource(source);
                // On error folders keeps its previous value and no error is exposed to observers.
                if (listResource2.isSuccess()) {
                    folders.setValue(listResource2.data);
                }
            }
        });
    }

    /**
     * Routes to createNoticeWithUuid, while fetchNoticeInfoByQuery below uses createNotice.
     */
    public LiveData<Resource2<TData<NoticeInfo>>> fetchNoticeInfoByParams(Map<String, String> params) {
        return repository.createNoticeWithUuid(params);
    }

    public LiveData<Resource2<TData<NoticeInfo>>> fetchNoticeInfoByQuery(Map<String, String> params) {
        return repository.createNotice(params);
    }

    public LiveData<Resource2<TData<String>>> fetchStringByPair(String url, String key) {
        // Performs deleteFolder with the given url and key.
        return repository.deleteFolder(url, key);
    }

    public LiveData<Resource2<TData<NoticeReplyTopResult>>> fetchReplyTopByKey(String recordId) {
        // Routes to getTopReplies, a different repository method from the getReplyTop used by
        // fetchReplyTop.
        return repository.getTopReplies(recordId);
    }

    public LiveData<Resource2<TData<PullFilter>>> fetchPullFilter(String puid, String cpi) {
        return repository.getPullFilter(puid, cpi);
    }

    public LiveData<Resource2<TData<NoticeDetailsPersonnel>>> fetchReadersDetail(String recordId) {
        return repository.getNoticePersonnel(recordId);
    }

    /**
     * Ties a sent notice to the activities attached to it (JSON of noticeid and activeids).
     */
    public LiveData<Resource2<Result<String>>> postActiveIds(String activeIds) {
        return repository.publishActiveNotice(activeIds);
    }

    public LiveData<Resource2<Result<String>>> fetchResultByKey(String taskId) {
        // The task id goes to fetchMobileLearnStatus.
        return repository.fetchMobileLearnStatus(taskId);
    }

    public LiveData<Resource2<TMsg<NoticeInfo>>> fetchMsgNoticeWithTime(String puid, String courseId,String  receivers, String title, long time) {
        return repository.getNoticeMessage(puid, courseId, receivers, title, time);
    }

    public LiveData<Resource2<TDataList<TopicReply>>> fetchTopicReplies(String puid, String noticeId,
    String currentPage, String pageSize, String uid, String  sortType,String loadCount) {
        return repository.getTopicReplies(puid, noticeId, currentPage, pageSize, uid, sortType, loadCount);
    }

    public LiveData<Resource2<TMsg<NoticeInfo>>> fetchMsgNotice(String puid, String courseId,
                                                                  String receivers, String  title) {
        // Same repository call as fetchMsgNoticeWithTime, with the time fixed at 0L.
        return repository.getNoticeMessage(puid, courseId, receivers, title, 0L);
    }

    public LiveData<Resource2<TDataList<NotePraiseUser>>> fetchPraiseUsers(String puid, String uid,
                                                                             String loadCount, String  currentPage, String pageSize) {
        return repository.getPraiseUsers(puid, uid, loadCount, currentPage, pageSize);
    }

    public LiveData<NoticeInfo> fetchNoticeLive(int uid, int id) {
        // Unlike the other methods, the LiveData is not wrapped in Resource2, so no loading or
        // error state reaches the caller.
        return NoticeInfoLoader.getInstance().loadNoticeInfo(uid, id);
    }

    public LiveData<Resource2<TData<NoticeInfo>>> fetchNoticeDataFull(String noticeId, String puid,String  type,String currentPage, String loadCount, String loadNext, String ext,String logType) {
        // All eight strings are forwarded in the same order to getNoticeExtended.
        return repository.getNoticeExtended(noticeId, puid, type, currentPage, loadCount, loadNext, ext,logType);
    }

    public LiveData<Resource2<TData<NoticeInfo>>> fetchNoticeByParams(Map<String, String> updates) {
        // Routes to updateNoticeWithUuid.
        return repository.updateNoticeWithUuid(updates);
    }

    public LiveData<Resource2<TData<Folders>>> fetchFolderData(String folderName, String parentId) {
        return repository.getFolder(folderName, parentId);
    }

    public LiveData<Resource2<TData<PraiseResult>>> fetchPraiseResult(String puid, String noticeId,String  operate) {
        return repository.praiseNotice(puid, noticeId, operate);
    }

    /**
     * Reminds the notice's unread receivers (puids, or all but unPuids) through the checked
     * channels; each channel flag is "1" or "0".
     */
    public LiveData<Resource2<TData<NoticeInfo>>> sendRemind(String noticeId, String email, String sms, String voice,
                                                             String app, String wx, String puids, String unPuids) {
        // Forwards its eight strings by position to getNoticeExtended, the same method
        // fetchNoticeDataFull uses, so what each position means is decided by that repository
        // method.
        return repository.getNoticeExtended(noticeId, email, sms, voice, app, wx, puids, unPuids);
    }

    public LiveData<Resource2<TDataReaderList>> fetchReaderList(String noticeId, String  readType,String state, String currentPage, String pageSize,String content, String puid) {
        return repository.getReaderList(noticeId, readType, state, currentPage, pageSize, content, puid);
    }

    public LiveData<Resource2<TListData<ContactPersonInfo>>> fetchContactPersons(String puid, String sourceType,String  accessToken, String roleTypes, String dataKey) {
        return repository.getNoticeContacts(puid, sourceType, accessToken, roleTypes, dataKey);
    }

    public LiveData<Resource2<TDataList<Group>>> fetchGroups(int puid, int type,String  sortType,int start,int pageSize) {
        // Paging here uses int start and pageSize, unlike the string page parameters elsewhere in
        // this class.
        return repository.getGroups(puid, type, sortType, start, pageSize);
    }

    public LiveData<Resource2<TData<TNoticeData>>> fetchNoticeData(String noticeId, String courseId, String roleTypes, String primaryId, String cpi, String classId, String rt, String uid) {
        return repository.getNoticeData(noticeId, courseId, roleTypes, primaryId, cpi, classId, rt, uid);
    }

    public LiveData<Resource2<TData<String>>> fetchStringPair(String puid, String noticeId) {
        return repository.getNoticeState(puid, noticeId);
    }

    public LiveData<Resource2<TData<List<NoticeReadInfo>>>> fetchReadInfo(String puid) {
        return repository.getReadInfo(puid);
    }

    public LiveData<Resource2<TData<NoticeInfo>>> setTop(String noticeId, String sid) {
        // setTop, cancelTop and recall all take the notice id plus sid and return the repository's
        // NoticeInfo LiveData.
        return repository.setNoticeTop(noticeId, sid);
    }

    public LiveData<Resource2<TData<NoticeInfo>>> cancelTop(String noticeId, String sid) {
        return repository.cancelNoticeTop(noticeId, sid);
    }

    public LiveData<Resource2<TData<NoticeInfo>>> recall(String noticeId, String sid) {
        return repository.recallNotice(noticeId, sid);
    }

    public LiveData<Resource2<TMsg<String>>> delete(String noticeId, String sendTag) {
        // delete takes sendTag rather than sid and returns a TMsg of String instead of TData.
        return repository.deleteNotice(noticeId, sendTag);
    }
}
