package com.elnoren.fanya.aphone.ui.chapter.detail.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.elnoren.fanya.aphone.ui.chapter.detail.bean.Course2;
import com.elnoren.fanya.aphone.ui.chapter.detail.bean.Knowledge2;
import com.elnoren.fanya.aphone.ui.chapter.detail.bean.KnowledgeCard;

import app.assistant.CourseApiUrls;
import app.course.chapter.remote.CourseRepository;
import app.course.detail.state.CourseViewState;
import app.net.Resource2;
import app.network.api.TeachingUrls;
import app.verify.VerifyListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Data of the chapter detail page, shared by the page and its card fragments: which course,
 * class and chapter are shown and for whom (courseState), the chapter with its cards, the
 * course's chapters for moving to the previous or next one, and the card page's load state.
 */
public class ChapterDetailViewModel extends AndroidViewModel {

    private final CourseRepository repository;
    private final CourseViewState courseState = new CourseViewState();
    private final MutableLiveData<Integer> loadState = new MutableLiveData<>();
    private Knowledge2 knowledge;
    private List<Knowledge2> chapters = new ArrayList<>();

    public ChapterDetailViewModel(@NonNull Application application) {
        super(application);
        repository = new CourseRepository(application);
    }

    /**
     * Reads the page's extras: knowledgeId, courseId, clazzId and comefrom (the viewer's role).
     * Students ask the card pages with control "true", everyone else with "false".
     */
    public void initState(Intent intent) {
        courseState.setNodeId(intent.getStringExtra("knowledgeId"));
        courseState.setCourseId(intent.getStringExtra("courseId"));
        String clazzId = intent.getStringExtra("clazzId");
        courseState.setRemark(clazzId == null ? "" : clazzId);
        String role = intent.getStringExtra("comefrom");
        courseState.setRole(role == null ? "watch" : role);
        courseState.setPersonId("");
        courseState.setStudentFlag(TextUtils.equals("student", courseState.getRole()) ? "true" : "false");
    }

    public CourseViewState getCourseState() {
        return courseState;
    }

    public CourseRepository getRepository() {
        return repository;
    }

    public void setLoadState(int state) {
        loadState.postValue(state);
    }

    public LiveData<Integer> getLoadState() {
        return loadState;
    }

    /**
     * The course with its chapters: through the class when the page was opened for a class
     * without a course id, else through the course.
     */
    public LiveData<Resource2<Course2>> loadCourse(LifecycleOwner owner, VerifyListener listener) {
        if (TextUtils.isEmpty(courseState.getCourseId()) && !TextUtils.isEmpty(courseState.getRemark())) {
            return repository.loadCourseWithClazz(CourseApiUrls.getClazzUrl(courseState.getRemark(), courseState.getPersonId()),
                    owner, listener);
        }
        return repository.loadCourseWithClazzes(CourseApiUrls.getCourseUrl(courseState.getPersonId(),
                courseState.getCourseId()), owner, listener);
    }

    /**
     * Keeps the course's chapters (units of layer 1 left out) and its id when the page had none.
     */
    public void setCourse(Course2 course) {
        if (course == null) {
            return;
        }
        if (TextUtils.isEmpty(courseState.getCourseId())) {
            courseState.setCourseId(course.id);
        }
        chapters.clear();
        if (course.chapterList != null) {
            course.sortKnowledge();
            for (Knowledge2 k : course.chapterList) {
                if (k != null && k.layer != 1) {
                    chapters.add(k);
                }
            }
        }
    }

    public LiveData<Resource2<Knowledge2>> loadKnowledge(LifecycleOwner owner, VerifyListener listener) {
        return repository.loadKnowledge(TeachingUrls.knowledgeUrl(courseState.getNodeId(), courseState.getCourseId()),
                owner, listener);
    }

    /**
     * Keeps the loaded chapter and numbers its cards in order; an untitled card shows the
     * chapter's name.
     */
    public void setKnowledge(Knowledge2 knowledge) {
        this.knowledge = knowledge;
        if (knowledge == null || knowledge.cardList == null) {
            return;
        }
        for (int i = 0; i < knowledge.cardList.size(); i++) {
            KnowledgeCard card = knowledge.cardList.get(i);
            card.position = i;
            card.knowledgeTitile = knowledge.name;
        }
    }

    public Knowledge2 getKnowledge() {
        return knowledge;
    }

    public List<KnowledgeCard> getCards() {
        if (knowledge == null || knowledge.cardList == null) {
            return new ArrayList<>();
        }
        return knowledge.cardList;
    }

    /**
     * The card of the shown chapter with that id, or null when the chapter is another or has no
     * such card.
     */
    public KnowledgeCard getKnowledgeCard(String knowledgeId, String cardId) {
        if (knowledge == null || knowledge.cardList == null || !TextUtils.equals(knowledge.id, knowledgeId)) {
            return null;
        }
        for (KnowledgeCard card : knowledge.cardList) {
            if (TextUtils.equals(card.id, cardId)) {
                return card;
            }
        }
        return null;
    }

    /**
     * The chapter before (after false) or after the shown one in the course, or null at either
     * end or while the course's chapters are not loaded.
     */
    public Knowledge2 findChapter(boolean after) {
        for (int i = 0; i < chapters.size(); i++) {
            if (TextUtils.equals(chapters.get(i).id, courseState.getNodeId())) {
                int target = after ? i + 1 : i - 1;
                return target >= 0 && target < chapters.size() ? chapters.get(target) : null;
            }
        }
        return null;
    }
}
