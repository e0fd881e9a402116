package app.contacts.person;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;

import java.util.ArrayList;
import java.util.List;

import app.attachment.videoupload.ClazzRepository;
import app.base.BaseFragment;
import app.base.lifecycle.ActivityLauncher;
import app.course.student.StudentClassFragment;

/**
 * Contacts by course: the current user's classes (those studied in and those of the courses
 * taught). A tap opens the members of that class. The "title" argument heads the list.
 */
public class CourseContactsFragment extends BaseFragment {

    private List<Clazz> clazzList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        if (getArguments() != null && getArguments().getString("title") != null) {
            TextView titleView = new TextView(getContext());
            titleView.setText(getArguments().getString("title"));
            layout.addView(titleView);
        }
        clazzList = ClazzRepository.getInstance(getContext()).getClazzList();
        List<String> names = new ArrayList<>();
        for (Clazz clazz : clazzList) {
            // A class of a taught course is shown with its course name in front.
            names.add(clazz.course != null && clazz.course.name != null ? clazz.course.name + " " + clazz.name : clazz.name);
        }
        ListView listView = new ListView(getContext());
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle args = new Bundle();
                args.putParcelable("class", clazzList.get(position));
                ActivityLauncher.start(getContext(), StudentClassFragment.class, args);
            }
        });
        layout.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return layout;
    }
}
