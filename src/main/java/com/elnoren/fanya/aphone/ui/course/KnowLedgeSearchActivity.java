package com.elnoren.fanya.aphone.ui.course;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Knowledge;

import app.assistant.event.CourseEvent;
import app.list.BaseSearchActivity;
import app.util2.StringUtils3;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 搜索课程的章节：课程由打开者以粘性 CourseEvent 传来，按名称在章节中查找，选中的章节以 extra
 * "knowledge" 返回
 */
public class KnowLedgeSearchActivity extends BaseSearchActivity {

    public Course course;
    public ResultFragment resultFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        searchType = getIntent().getIntExtra("searchType", 29);
        CourseEvent event = EventBus.getDefault().getStickyEvent(CourseEvent.class);
        course = event == null ? null : event.getCourse();
        super.onCreate(savedInstanceState);
        if (course == null) {
            finish();
        }
    }

    @Override
    public Fragment createResultFragment() {
        if (resultFragment == null) {
            resultFragment = new ResultFragment();
        }
        return resultFragment;
    }

    @Override
    public void doSearch(String keyword) {
        List<Knowledge> found = new ArrayList<>();
        if (course != null && course.chapterList != null && !StringUtils3.isEmpty(keyword)) {
            for (Knowledge knowledge : course.chapterList) {
                if (knowledge.name != null && knowledge.name.contains(keyword)) {
                    found.add(knowledge);
                }
            }
        }
        if (resultFragment != null && resultFragment.isAdded()) {
            resultFragment.setResult(found);
        }
    }

    /**
     * 返回选中的章节
     */
    public void onKnowledgeSelected(Knowledge knowledge) {
        Intent data = new Intent();
        data.putExtra("knowledge", knowledge);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    public static class ResultFragment extends ListFragment {

        public List<Knowledge> result = new ArrayList<>();

        public void setResult(List<Knowledge> knowledgeList) {
            result = knowledgeList;
            List<String> titles = new ArrayList<>();
            for (Knowledge knowledge : knowledgeList) {
                titles.add(StringUtils3.isEmpty(knowledge.label) ? knowledge.name : knowledge.label + " " + knowledge.name);
            }
            setListAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, titles));
        }

        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
            if (getActivity() instanceof KnowLedgeSearchActivity && position < result.size()) {
                ((KnowLedgeSearchActivity) getActivity()).onKnowledgeSelected(result.get(position));
            }
        }
    }
}
