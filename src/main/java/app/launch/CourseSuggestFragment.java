package app.launch;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.resource.Resource;

import app.base.BaseFragment;
import app.util2.StringUtils3;

import java.util.ArrayList;
import java.util.List;

/**
 * Suggests the user's own courses whose name holds the keyword typed so far; picking one opens
 * the course and tells the listener the keyword.
 */
public class CourseSuggestFragment extends BaseFragment {

    public ListView listView;
    public ArrayAdapter<String> adapter;
    public List<Resource> suggestions = new ArrayList<>();
    public List<String> names = new ArrayList<>();
    public String keyword;
    public OnSuggestionSelectedListener listener;

    public static CourseSuggestFragment newInstance(Bundle args) {
        CourseSuggestFragment fragment = new CourseSuggestFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(OnSuggestionSelectedListener listener) {
        this.listener = listener;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Matches the keyword against the names of the courses loaded by MyCourseManager; an empty
     * keyword suggests nothing.
     */
    public void refresh() {
        suggestions.clear();
        names.clear();
        if (!StringUtils3.isEmpty(keyword)) {
            for (Resource resource : MyCourseManager.getInstance().getResources()) {
                String name = courseName(resource);
                if (name != null && name.contains(keyword)) {
                    suggestions.add(resource);
                    names.add(name);
                }
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private static String courseName(Resource resource) {
        Object contents = resource.getContents();
        if (contents instanceof Course) {
            return ((Course) contents).name;
        } else if (contents instanceof Clazz && ((Clazz) contents).course != null) {
            return ((Clazz) contents).course.name;
        }
        return null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        listView = new ListView(getContext());
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onSuggestionSelected(keyword);
                }
                new ResourceOpener().openResourceWithLogin(getContext(), CourseSuggestFragment.this, suggestions.get(position));
            }
        });
        refresh();
        return listView;
    }

    public interface OnSuggestionSelectedListener {
        void onSuggestionSelected(String key);
    }
}
