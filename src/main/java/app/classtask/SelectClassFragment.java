/*
 * Lets the user pick one or several classes of a course and returns the choice to the hosting
 * activity. onViewCreated reads the arguments: preselected classes, the full class list, a
 * single-choice flag and an initial select-all flag. If the class list is absent or empty, it
 * loads the course to get one. allClazzList and selectedClazzList are shared by the adapter, the
 * row click handler, the select-all button and the course loader, and each change is followed by
 * notifyDataSetChanged and updateButtons. The right button puts the selection into the result
 * Intent under selectedClazz and finishes the activity.
 */
package app.classtask;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.BaseFragment;
import app.course.CourseLoader;

import java.util.ArrayList;

/**
 * 选择班级
 */


@NBSInstrumented
public class SelectClassFragment extends BaseFragment {

    public RecyclerView classList;
    public ClazzSelectAdapter2 adapter;

    public ArrayList<Clazz> allClazzList = new ArrayList<Clazz>();
    /**
     * Selected entries are matched to rows by id through matchSelectedClazz, not by object
     * identity.
     */
    public ArrayList<Clazz> selectedClazzList = new ArrayList<Clazz>();
    /**
     * Tracks the state of the select-all toggle; it starts from the "selectedAll" argument and
     * follows the selection after every press of bt_All.
     */
    public boolean selectedAll = false;

    /**
     * In single-choice mode the select-all button is hidden and tapping a row replaces the
     * selection.
     */
    public boolean singleChoose = false;
    public View loadingView;

    public String courseId;

    public TextView titleText;
    public Button leftButton;
    public Button righeButton;
    public Button bt_All;

    public NBSTraceUnit traceUnit;

    /**
     * The select-all label switches to cancel-all only when the selection is non-empty and the
     * same size as the full list. For example, 3 of 3 shows cancel-all, while 0 of 0 shows
     * select-all. The confirm button appends the count in parentheses, such as 2 for two classes.
     */
    private void updateButtons() {
        if (singleChoose) {
            bt_All.setVisibility(View.GONE);
        } else {
            bt_All.setVisibility(View.VISIBLE);
        }
        int selectedSize = selectedClazzList!= null ? selectedClazzList.size() : 0;
        if (selectedSize > 0 && selectedSize == (allClazzList.size())) {
            bt_All.setText(R.string.grouplist_CancelAll);
        } else {
            bt_All.setText(com.elnoren.mobile.R.string.grouplist_SelectAll);
        }

        if (selectedSize > 0) {
            righeButton.setText(getString(com.elnoren.mobile.R.string.btn_ok) + "(" + selectedSize + ")");
        } else {
            righeButton.setText(com.elnoren.mobile.R.string.btn_ok);
        }
    }

    private void initAdapter() {
        adapter = new ClazzSelectAdapter2(getContext(), allClazzList, selectedClazzList);
        adapter.setClickListener(new ClazzSelectAdapter2.OnClazzClickListener() {
            @Override
            public void onClazzClick(int position, Clazz clz) {
                // Looks up by id, so a preselected copy passed in the arguments is found and
                // removed even when it is a different object from the row's.
                Clazz clazz = matchSelectedClazz(clz);
                if (clazz == null) {
                    //加入
                    if (singleChoose) {
                        // Clearing first keeps at most one class selected in single-choice mode.
                        selectedClazzList.clear();
                    }
                    selectedClazzList.add(clz);
                } else {
                    //删除
                    selectedClazzList.remove(clazz);
                }
                adapter.notifyDataSetChanged();
                updateButtons();
            }
        });
        // The adapter is in multi-select mode unless singleChoose is set.
        adapter.setMultiSelect(!singleChoose);
        classList.setAdapter(adapter);
        updateButtons();
    }

    /**
     * Shows the loading view until the course arrives. The loaded classes are appended to
     * allClazzList and, when selectedAll is set, all of them become selected. A null course still
     * hides the loader and refreshes the list and buttons.
     */
    private void loadCourse() {
        loadingView.setVisibility(View.VISIBLE);
        // Passes this fragment as the lifecycle owner for the observer.
        CourseLoader.loadCourse(getContext(), courseId, this, new Observer<Course>() {
            @Override
            public void onChanged(@Nullable Course course) {
                loadingView.setVisibility(View.GONE);
                if (course!= null) {
                    allClazzList.addAll(course.clazzList);
                    if (selectedAll) {
                        selectedClazzList.clear();
                        selectedClazzList.addAll(allClazzList);
                    }
                }
                adapter.notifyDataSetChanged();
                updateButtons();
            }
        });
    }

    private void initView(View root) {
        titleText = root.findViewById(com.elnoren.ocr.R.id.tvTitle);
        titleText.setText(com.elnoren.mobile.R.string.select_class);
        leftButton = root.findViewById(com.elnoren.mobile.R.id.btnLeft);
        bt_All = root.findViewById(R.id.bt_All);
        righeButton = root.findViewById(com.elnoren.mobile.R.id.btnRight);
        classList = root.findViewById(com.elnoren.mobile.R.id.rvClassList);
        classList.setLayoutManager(new LinearLayoutManager(getContext()));

        leftButton.setVisibility(View.VISIBLE);
        bt_All.setVisibility(View.VISIBLE);
        righeButton.setVisibility(View.VISIBLE);
        righeButton.setTextColor(Color.parseColor("#0099ff"));

        // Each button gets its own listener instance, and onClick tells them apart by comparing
        // the clicked view.
        leftButton.setOnClickListener(new ButtonClickListener());
        bt_All.setOnClickListener(new ButtonClickListener());
        righeButton.setOnClickListener(new ButtonClickListener());
        loadingView = root.findViewById(com.elnoren.mobile.R.id.viewLoading);
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(SelectClassFragment.class.getName(),
                "com.elnoren.mobile.fanya.ui.SelectClassFragment", container);
        // Inflated with a null parent, so layout params on the XML root are not applied.
        View root = inflater.inflate(com.elnoren.mobile.R.layout.layout_select_class, null);
        initView(root);
        NBSFragmentSession.fragmentOnCreateViewEnd(SelectClassFragment.class.getName(),
                "com.elnoren.mobile.fanya.ui.SelectClassFragment");
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Emptying the class list here keeps a recreated view from appending to the old entries.
        // The selection list is left as it is.
        allClazzList.clear();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle data = getArguments();
        // getArguments is used without a null check, so the fragment must be created with an
        // arguments Bundle.
        courseId = data.getString("courseId");
        singleChoose = data.getBoolean("singleChoose");
        selectedAll = data.getBoolean("selectedAll", false);
        ArrayList<Clazz> selected = data.getParcelableArrayList("selectedClazz");

        ArrayList<Clazz> allList = data.getParcelableArrayList("clazzList");

        if (selected != null && !selected.isEmpty()) {
            selectedClazzList.addAll(selected);
        }

        // An empty passed list triggers a load instead of showing an empty screen.
        if (allList != null && !allList.isEmpty()) {
            allClazzList.addAll(allList);
        } else {
            // When the course arrives, the loader callback appends to allClazzList and refreshes
            // the adapter and buttons.
            loadCourse();
        }

        if (allClazzList == null) {
            return;
        }

        initAdapter();

    }

    @NBSInstrumented
    public class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            if (v == leftButton) {
                getActivity().finish();
            } else if (v == bt_All) {
                // Toggles on the current selection, matching the label shown by updateButtons.
                if (!selectedClazzList.isEmpty() && selectedClazzList.size() == allClazzList.size()) {
                    selectedClazzList.clear();
                } else {
                    selectedClazzList.clear();
                    selectedClazzList.addAll(allClazzList);
                }
                adapter.notifyDataSetChanged();
                updateButtons();
                // Recomputed after the toggle, so selectedAll is true right after selecting
                // everything and false after clearing.
                selectedAll = !selectedClazzList.isEmpty();
            } else if (v == righeButton) {
                Intent intent = new Intent();
                Bundle data = new Bundle();
                // Returned under the same key it was read from, so the caller can pass it straight
                // back as the preselection on the next launch.
                data.putParcelableArrayList("selectedClazz", selectedClazzList);
                intent.putExtras(data);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    /**
     * Linear scan by id. It returns the stored instance so that remove deletes that exact entry,
     * or null when no id matches.
     */
    private Clazz matchSelectedClazz(Clazz clazz) {
        for (Clazz cl : selectedClazzList) {
            if (clazz.id.equals(cl.id)) {
                return cl;
            }
        }
        return null;
    }

    /**
     * This and the following lifecycle overrides only wrap the superclass calls with performance
     * tracing hooks keyed by this fragment's class name.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(
                SelectClassFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(
                SelectClassFragment.class.getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(
                SelectClassFragment.class.getName(),this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(
                SelectClassFragment.class.getName(),"com.elnoren.mobile.fanya.ui.SelectClassFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(
                SelectClassFragment.class.getName(),"com.elnoren.mobile.fanya.ui.SelectClassFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(
                SelectClassFragment.class.getName(),"com.elnoren.mobile.fanya.ui.SelectClassFragment",this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(
                SelectClassFragment.class.getName(),"com.elnoren.mobile.fanya.ui.SelectClassFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, SelectClassFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
