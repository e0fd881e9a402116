/*
 * Exposes topic and group data to the UI by forwarding each call, arguments unchanged, to one
 * repository method and returning the LiveData that method gives back. The view model holds no
 * state beyond the repository reference. It does no validation or mapping and needs no call order.
 * Results arrive as TData wrappers holding a raw string, a TopicRecycleList, a parsed list of
 * Topic, or a TopicBody.
 */
package com.elnoren.mobile.group.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;

import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicBody;
import com.elnoren.mobile.group.branch.TopicParseList;
import com.elnoren.mobile.group.branch.TopicRecycleList;
import com.gartetor.to.TData;

import app.group.topic.TopicRepository2;

public class TopicRecycleViewModel extends AndroidViewModel {

    /**
     * Public and final: assigned once in the constructor, and every method below calls through it,
     * so callers can also reach the repository directly.
     */
    public final TopicRepository2 repository;

    public TopicRecycleViewModel(@NonNull Application application) {
        super(application);
        // Taken from TopicRepository2.getInstance() rather than built here, so the Application
        // passed in is only handed to the superclass.
        this.repository = TopicRepository2.getInstance();
    }

    /**
     * Single-argument lookups pass id straight through; a null id reaches the repository as is.
     */
    public LiveData<TData<String>> fetchStatus(String id) {
        return repository.getTopicStringByPuid(id);
    }

    public LiveData<TData<String>> fetchDetail(String id) {
        return repository.getMyGroups(id);
    }

    public LiveData<TData<String>> fetchComments(String id) {
        return repository.getGroupInfo(id);
    }

    /**
     * Forwards both arguments to getTopicDetailsByPuid; the result type is the same raw string
     * wrapper as the other fetch calls.
     */
    public LiveData<TData<String>> fetchTopicDetails(String id, String key) {
        return repository.getTopicDetailsByPuid(id, key);
    }

    /**
     * Two-argument calls keep argument order: the first string goes to the repository's first
     * parameter and the second to its second.
     */
    public LiveData<TData<TopicRecycleList>> loadRecycleList(String id, String key) {
        return repository.getRecycledTopics(id, key);
    }

    public LiveData<TData<TopicParseList<Topic>>> loadTopicList(String id, String key) {
        return repository.getTopicParseList(id, key);
    }

    public LiveData<TData<TopicParseList<Topic>>> loadTopicPage(String id, String key) {
        return repository.getTopicParseListByClass(id, key);
    }

    public LiveData<TData<TopicRecycleList>> loadRecycleBin(String groupId, String Puid) {
        return repository.getRecycleTopicList(groupId, Puid);
    }

    public LiveData<TData<TopicRecycleList>> loadRecycleHistory(String topicId, String Puid) {
        return repository.getTopicRecycleByDate(topicId, Puid);
    }

    public LiveData<TData<TopicParseList<Topic>>> loadParsedRecycle(String topicId, String Puid) {
        return repository.getTopicParseListByCircle(topicId, Puid);
    }

    public LiveData<TData<String>> deleteTopic(String topicId, String Puid) {
        return repository.getTopicStringByKey(topicId, Puid);
    }

    public LiveData<TData<String>> restoreTopic(String topicId, String Puid) {
        return repository.getTopicStringByDate(topicId, Puid);
    }

    public LiveData<TData<String>> reportTopic(String topicId, String Puid) {
        return repository.getTopicStringByCircle(topicId, Puid);
    }

    public LiveData<TData<String>> likeTopic(String topicId, String Puid) {
        return repository.getTopicStringByClass(topicId, Puid);
    }

    public LiveData<TData<String>> unlikeTopic(String topicId, String Puid) {
        return repository.getTopicStringByCircleId(topicId, Puid);
    }

    public LiveData<TData<String>> collectTopic(String topicId, String Puid) {
        return repository.getTopicStringByGroup(topicId, Puid);
    }

    /**
     * The only call here typed to TopicBody; the others return strings or lists.
     */
    public LiveData<TData<TopicBody>> fetchTopicBody(String topicId) {
        return repository.getTopicBodyByPuid(topicId);
    }
}
