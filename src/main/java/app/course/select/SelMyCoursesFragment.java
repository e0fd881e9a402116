/*
 * Lets the user pick receivers from their own courses: the course list comes from the shared
 * ClazzRepository, and tapping a course opens a class-selection screen for a result. The person
 * and class selections arrive in the fragment arguments, are carried to that screen and are handed
 * back to the host activity. They go back either directly, when the right button is pressed, or as
 * whatever intent the class screen returns with RESULT_OK. Lifecycle and click methods are wrapped
 * in tracing hooks that run before and after the normal work.
 */
package app.course.select;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.fanya.ui.SelClazzReceiverActivity;
import com.elnoren.ocr.R;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.widget.PullToRefreshAndLoadListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.BaseFragment;
import app.attachment.videoupload.ClazzRepository;
import app.datalist.ListRequestCodes;

import java.util.ArrayList;

/**
 * 我的课程 选择接收方
 */
@NBSInstrumented
public class SelMyCoursesFragment extends BaseFragment implements View.OnClickListener,
        CourseAdapter.OnCourseChangeListener {
    public static final int REQUEST_CODE_ALT = 10;
    /**
     * Request code used for the class-selection screen; onActivityResult reacts only to this code.
     */
    public static final int REQUEST_CODE_SELECT = 11;

    public Button leftButton;
    public Button rightButton;
    public TextView titleView;
    public PullToRefreshAndLoadListView listView;
    public CourseAdapter adapter;
    public View waitView;
    public ImageView loadView;

    public Activity activity;

    public SelMyCoursesFragment() {
    }

    /**
     * Option flags copied from the arguments in onViewCreated and written back into the bundle by
     * startClazzSelect for the next screen.
     */
    public int showCheckAll;
    public boolean choiceMode;
    public boolean choosePersonsShow;
    public int sourceType;
    public NBSTraceUnit traceUnit;

    /**
     * Both lists start empty and are replaced by the argument lists when those exist, so the
     * extras put into intents and bundles are never null.
     */
    public ArrayList<ContactPersonInfo> selectedItems = new ArrayList<>();
    public ArrayList<Clazz> selectedClazzItems = new ArrayList<>();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed class selection is handled: its intent is passed to the host unchanged
        // and the activity closes. A cancel leaves this list open so another course can be chosen.
        if (requestCode == REQUEST_CODE_SELECT && Activity.RESULT_OK == resultCode) {
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept because onViewCreated needs a Context to reach the course repository.
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The exit hook runs after both branches, so it also runs for clicks that match neither
        // button, such as the load image.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v == leftButton) {
            getActivity().onBackPressed();
        } else if (v == rightButton) {
            Intent data = new Intent();
            data.putExtra("selectedClazzItems", selectedClazzItems);
            data.putParcelableArrayListExtra("selectedItems", selectedItems);
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(SelMyCoursesFragment.class.getName(),
                "com.elnoren.mobile.notify.ui.SelMyCoursesFragment", container);
        // Inflated with no parent, so the root's layout params are not resolved against the
        // container.
        View view = inflater.inflate(com.elnoren.mobile.R.layout.fragment_sel_mycourseist, null);
        NBSFragmentSession.fragmentOnCreateViewEnd(SelMyCoursesFragment.class.getName(),
                "com.elnoren.mobile.notify.ui.SelMyCoursesFragment");
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        // Requires the fragment to have arguments, since the bundle is read without a null check.
        ArrayList<ContactPersonInfo> selectItems = bundle.getParcelableArrayList("selectedItems");
        ArrayList<Clazz> selectClazzItems = bundle.getParcelableArrayList("selectedClazzItems");
        showCheckAll = bundle.getInt("showCheckAll", 0);
        choiceMode = bundle.getBoolean("choiceModel", false);
        choosePersonsShow = bundle.getBoolean("choosePersonisShow", false);
        // Falls back to 0 when the caller gave no source type.
        sourceType = bundle.getInt(ListRequestCodes.extraFrom);
        if (null != selectItems) {
            this.selectedItems = selectItems;
        }
        if (null != selectClazzItems) {
            this.selectedClazzItems = selectClazzItems;
        }

        // Must run before the adapter is set, because initViews is where listView is assigned.
        initViews(view);
        // The courses are taken from the repository once, when the view is built; pull-to-refresh
        // is turned off below, so this list is not reloaded here.
        adapter = new CourseAdapter(ClazzRepository.getInstance(activity).getCourses());
        adapter.setOnCourseChangeListener(this);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void initViews(View view) {
        titleView = (TextView) view.findViewById(R.id.tvTitle);
        titleView.setText("课程");

        listView = (PullToRefreshAndLoadListView) view.findViewById(com.elnoren.mobile.R.id.listView);
        listView.setPullRefreshEnabled(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                NBSActionInstrumentation.onItemClickEnter(view, i, this);
                Course course = (Course) adapterView.getItemAtPosition(i);
                selectCourse(SelMyCoursesFragment.this, course);
                NBSActionInstrumentation.onItemClickExit();
            }
        });

        waitView = view.findViewById(com.elnoren.mobile.R.id.pbWait);
        // Hidden at once because the courses are already in hand and nothing is loading.
        waitView.setVisibility(View.GONE);
        loadView = (ImageView) view.findViewById(com.elnoren.mobile.R.id.ivLoad);
        loadView.setOnClickListener(this);

        leftButton = (Button) view.findViewById(com.elnoren.mobile.R.id.btnLeft);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);

        rightButton = (Button) view.findViewById(com.elnoren.mobile.R.id.btnRight);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);
    }

    /**
     * Static entry point used by the item-click listener; it only forwards to the instance method.
     */
    public static void selectCourse(SelMyCoursesFragment fragment, Course course) {
        fragment.startClazzSelect(course);
    }

    private void startClazzSelect(Course course) {
        // A null item is ignored and no screen opens.
        if (course == null) return;
        Intent target = new Intent(getActivity(), SelClazzReceiverActivity.class);
        // Writes into the fragment's own argument bundle, so every original argument, such as the
        // source type, also reaches the next screen, and the bundle keeps these latest values
        // afterwards.
        Bundle bundle = getArguments();
        bundle.putString("courseId", course.id);
        bundle.putParcelableArrayList("selectedItems", selectedItems);
        bundle.putSerializable("selectedClazzItems", selectedClazzItems);
        bundle.putInt("showCheckAll", showCheckAll);
        bundle.putBoolean("choiceMode", choiceMode);
        bundle.putBoolean("choosePersonisShow", choosePersonsShow);
        target.putExtras(bundle);
        // Started from the fragment, so the result comes back to this fragment's onActivityResult.
        startActivityForResult(target, REQUEST_CODE_SELECT);
    }

    @Override
    public void onDataChanged(Course course) {
        // Any change to a course redraws the whole list rather than a single row.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The tracing hooks bracket the super call, with the begin hook before it and the end hook
        // after it, so the timing covers the framework's own creation work.
        NBSTraceEngine.startTracingInFragment(SelMyCoursesFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(SelMyCoursesFragment.class.getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(SelMyCoursesFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(SelMyCoursesFragment.class.getName(),
                "com.elnoren.mobile.notify.ui.SelMyCoursesFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(SelMyCoursesFragment.class.getName(),
                "com.elnoren.mobile.notify.ui.SelMyCoursesFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(SelMyCoursesFragment.class.getName(),
                "com.elnoren.mobile.notify.ui.SelMyCoursesFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(SelMyCoursesFragment.class.getName(),
                "com.elnoren.mobile.notify.ui.SelMyCoursesFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, SelMyCoursesFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

}
