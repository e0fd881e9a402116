/*
 * Lets the user pick which classes of a course receive an assignment, and returns the picked
 * classes and people to the calling activity. onViewCreated reads the arguments, builds the
 * toolbar and list, then loads the course asynchronously; the loader callback copies its classes
 * into clazzList and binds ClazzSelectAdapter. Taps either toggle a class in selectedClazzes or
 * open HomeworkStudentsFragment for per-student picking, whose result comes back through
 * onActivityResult. updateToolbar must run after every selection change, because it refreshes the
 * confirm count and the allSelected flag that select-all depends on. Confirming puts
 * selectedClazzes and selectedPersons into the result intent and finishes the activity.
 */
package app.classtask;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.widget.PullToRefreshAndLoadListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.BaseFragment;
import app.course.CourseLoader;
import app.datalist.ListRequestCodes;
import app.util2.ToastUtils2;
import app.util2.StringUtils3;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 选择接收作业作业班级
 */
@NBSInstrumented
public class SelClazzReceiverFragment extends BaseFragment implements ClazzSelectAdapter.ClazzClickListener {

    /**
     * People chosen so far, replaced wholesale when the student picker returns; preselectedPersons
     * holds the people passed in through the arguments.
     */
    public ArrayList<ContactPersonInfo> selectedPersons = new ArrayList<>();
    public ArrayList<ContactPersonInfo> preselectedPersons = new ArrayList<>();
    /**
     * Current class selection matched by id; after buildClazzList it is only changed in place,
     * never reassigned.
     */
    public ArrayList<Clazz> selectedClazzes = new ArrayList<>();
    public ArrayList<Clazz> presetClazzes = new ArrayList<>();
    public String clazzId = "";
    public int selectMode;
    public String courseId;
    public NBSTraceUnit _nbs_trace;
    public CToolbar toolbar;
    public PullToRefreshAndLoadListView listView;
    public TextView emptyView;
    public View progressBar;
    public ImageView loadImage;
    public ClazzSelectAdapter adapter;
    public ArrayList<Clazz> clazzList;
    public Course course;
    public boolean choiceMode;
    public int showCheckAll;
    /**
     * Mirror of isAllClazzSelected set by updateToolbar; toggleClazz reads it to decide between
     * selecting and clearing all.
     */
    public boolean allSelected;
    /**
     * A negative value (the argument default is -1) means no limit on how many classes may be
     * added.
     */
    public int maxSelectCount;
    public String maxSelectCountTips;
    /**
     * Request code for the student picker; the picker answers with RESULT_SELECTED to update the
     * selection here, or RESULT_OK to finish with its data.
     */
    public static final int REQUEST_SELECT = 0x0B;
    public static final int RESULT_SELECTED = 0x0A;
    public boolean choosePersonIsShow;

    public String contrastFrom; // 针对调查选择班级 区分 数据分析 contrast；存班级信息等；""
    public int maxPerson; // contrastFrom 为contrast 时， 班级人数 与该 值 比较 要求不能超过

    public CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener() {

        @Override
        public void onActionClick(CToolbar toolbar, View v) {
            // The second left action is the select-all / cancel-all toggle.
            if (v == toolbar.getLeftAction()) {
                getActivity().onBackPressed();
            } else if (v == toolbar.getLeftAction2()) {
                // Each class goes through toggleClazz rather than addOrRemoveClazz, so the
                // maxSelectCount limit and the single-class contrast rule are not applied here.
                // Example: 3 classes with 1 selected and allSelected false leaves all 3 selected
                // with no duplicates; with allSelected true all 3 are removed.
                if (course != null && clazzList != null) {
                    for (Clazz clazz : clazzList) {
                        toggleClazz(clazz);
                    }
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // Recomputes allSelected so the next press does the opposite action.
                updateToolbar();
            } else if (v == toolbar.getRightAction()) {

                // 针对调查 选择班级 是否 超出最大人数 作限制
                int personCount = 0;

                // Example: maxPerson 40 and a first selected class with studentcount 45 shows the
                // hint and keeps the screen open; 40 or fewer passes.
                if (contrastFrom.equals("contrast")) {
                    if (selectedClazzes != null && selectedClazzes.size() > 0) {
                        personCount = selectedClazzes.get(0).studentcount; //  只选择第一个班级的 人数比较
                    }
                    if (personCount > maxPerson) {
                        ToastUtils2.showToast(getActivity(), getResources().getString(R.string.pcenter_contents_contrasthint, maxPerson, "班级"));
                        return;
                    }
                }

                Intent intent = new Intent();
                intent.putExtra("selectedClazzItems", selectedClazzes);
                // In requestCode28 mode the people passed in are prepended so the caller gets both
                // earlier and new picks in one list.
                if (selectMode == ListRequestCodes.requestCode28) {
                    selectedPersons.addAll(0, preselectedPersons);
                }
                intent.putParcelableArrayListExtra("selectedItems", selectedPersons);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        }
    };

    @Override
    public void onClazzClick(Clazz clazz) {
        // Toggles by id, applies the limits, then redraws the check marks and the confirm count.
        addOrRemoveClazz(clazz);
        adapter.notifyDataSetChanged();
        updateToolbar();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SELECT) {
            // The received lists replace the current selection entirely rather than merging with
            // it.
            if (resultCode == RESULT_SELECTED && data != null) {
                ArrayList<ContactPersonInfo> items =
                        data.getParcelableArrayListExtra("selectedItems");
                ArrayList<Clazz> clazzItems = data.getParcelableArrayListExtra("selectedClazzItems");
                if (items != null) {
                    selectedPersons.clear();
                    selectedPersons.addAll(items);
                    items.clear();
                }
                if (clazzItems != null) {
                    selectedClazzes.clear();
                    selectedClazzes.addAll(clazzItems);
                    clazzItems.clear();
                }
                adapter.notifyDataSetChanged();
                updateToolbar();
            } else if (resultCode == Activity.RESULT_OK) {
                if (selectMode == ListRequestCodes.requestCode28) {
                    ArrayList<ContactPersonInfo> items = data.getParcelableArrayListExtra("selectedItems");
                    if (items != null) {
                        items.addAll(0, preselectedPersons);
                    }
                }
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        }
    }

    private void updateToolbar() {
        // Nothing is shown until the course has loaded; this also covers onResume calls made
        // before the loader answers.
        if (course == null) {
            return;
        }
        if (toolbar.getRightAction() != null) {
            // Classes and people count together. Example: 2 classes and 3 people label the button
            // with the sure text followed by (5); zero disables it.
            int nums = selectedClazzes.size() + selectedPersons.size();
            if (nums == 0) {
                toolbar.getRightAction().setText(R.string.sure); //确定
                toolbar.getRightAction().setTextColor(Color.parseColor("#999999"));
                toolbar.getRightAction().setEnabled(false);
            } else {
                toolbar.getRightAction().setText(getString(R.string.sure) + "(" + nums + ")");
                toolbar.getRightAction().setTextColor(Color.parseColor("#0099ff"));
                toolbar.getRightAction().setEnabled(true);
            }
        }
        if (toolbar.getLeftAction2() != null) {
            // The label names the action a press will take, and allSelected is kept in step with
            // it.
            if (isAllClazzSelected()) {
                toolbar.getLeftAction2().setText(com.gartetor.R.string.public_cancel_select_all);
                allSelected = true;
            } else {
                toolbar.getLeftAction2().setText(com.gartetor.R.string.public_select_all);
                allSelected = false;
            }
        }
    }

    /**
     * 是否已选中全部班级
     */
    private boolean isAllClazzSelected() {
        // Returns true for an empty list, so with no classes the toggle reads as
        // cancel-select-all.
        for (Clazz clazz : clazzList) {
            if (!containsClazz(clazz)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 是否选中班级
     */
    private boolean containsClazz(Clazz clazz) {
        for (Clazz clazz2 : selectedClazzes) {
            // Ids are compared instead of object identity because clazzList holds copies while
            // selectedClazzes may hold objects from the arguments or the picker.
            if (clazz.id.equals(clazz2.id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 点击某个班级状态切换
     */
    private void toggleClazz(Clazz clazz) {
        // The loop stops right after removing, so the list is not iterated further after the
        // change.
        for (Clazz clazz2 : selectedClazzes) {
            if (clazz2.id.equals(clazz.id)) {
                selectedClazzes.remove(clazz2);
                break;
            }
        }
        // Every class is first removed, then re-added only when not everything was selected, which
        // gives select-all or clear-all with no duplicates.
        if (!allSelected) {
            selectedClazzes.add(clazz);
        }
    }

    private void addOrRemoveClazz(Clazz clazz) {
        // Deselecting returns at once and is never blocked by the limits below.
        for (Clazz clazz2 : selectedClazzes) {
            if (clazz2.id.equals(clazz.id)) {
                selectedClazzes.remove(clazz2);
                return;
            }
        }
        // 达到了最大可邀请数量
        if (maxSelectCount >= 0 && selectedClazzes != null && selectedClazzes.size() >= maxSelectCount) {
            // Example: maxSelectCount 2 with 2 selected shows the tip and adds nothing;
            // maxSelectCount 0 blocks every addition.
            ToastUtils2.showToast(getActivity(), maxSelectCountTips + "");
            return;
        }

        // 针对调查时，只能选一个班级
        if (contrastFrom.equals("contrast")) {
            // Clearing before adding keeps at most one class in contrast mode. The limit check
            // runs first, so with maxSelectCount 1 a second class is refused instead of replacing
            // the first.
            if (selectedClazzes != null && selectedClazzes.size() > 0) {
                selectedClazzes.clear();
            }
        }

        selectedClazzes.add(clazz);
    }

    private void openClazzDetail(Clazz clazz) {
        Intent intent = new Intent(getActivity(), FragmentContainerActivity.class);
        // Writes into the fragment's own arguments bundle, so these keys stay there afterwards;
        // the picker receives the original arguments plus the class-specific values.
        Bundle bundle = getArguments();
        bundle.putString("clazzid", clazz.id);
        bundle.putString("courseid", course.id);
        bundle.putBoolean("choiceMode", choiceMode);
        // 针对选择班级 设置是 作业调查数据分析 页面
        if (contrastFrom.equals("contrast")) {
            bundle.putString("contrastFrom", "contrast");
        } else {
            // contrastFrom is normalised to exactly contrast or an empty string.
            bundle.putString("contrastFrom", "");
        }
        // The picker gets the people passed in, not selectedPersons, plus the current class
        // selection so it can show what is already chosen.
        bundle.putParcelableArrayList("selectedItems", preselectedPersons);
        bundle.putSerializable("selectedClazzItems", selectedClazzes);
        bundle.putInt("showCheckAll", showCheckAll);
        intent.putExtras(bundle);
        intent.putExtra("fragment", HomeworkStudentsFragment.class.getName());
        startActivityForResult(intent, REQUEST_SELECT);
    }

    private void initViews(View root) {
        toolbar = (CToolbar) root.findViewById(com.gartetor.R.id.top);
        toolbar.setOnActionClickListener(toolbarActionListener);
        toolbar.getTitleView().setText(R.string.notice_choose_class);
        emptyView = (TextView) root.findViewById(R.id.tv_empty);
        emptyView.setVisibility(View.GONE);
        listView = (PullToRefreshAndLoadListView) root.findViewById(R.id.listView);
        listView.setLoadEnabled(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                Clazz item = (Clazz) parent.getItemAtPosition(position);
                // In requestCode24 mode a tap always toggles the class and never opens the student
                // picker.
                if (selectMode == ListRequestCodes.requestCode24) {
                    onClazzClick(item);
                    NBSActionInstrumentation.onItemClickExit();
                    return;
                }
                // Elsewhere an already selected class is toggled off only in contrast mode; every
                // other tap opens the student list of that class.
                if (containsClazz(item)) {
                    if (contrastFrom.equals("contrast")) {
                        onClazzClick(item);
                    } else {
                        openClazzDetail(item);
                    }
                } else {
                    openClazzDetail(item);
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });
        progressBar = root.findViewById(R.id.pbWait);
        progressBar.setVisibility(View.GONE);
        loadImage = (ImageView) root.findViewById(R.id.ivLoad);

        // The choiceMode branch below sets the select-all button's visibility again, so that
        // branch decides the final state.
        if (showCheckAll == 1) {
            toolbar.getLeftAction2().setVisibility(View.GONE);
        } else {
            toolbar.getLeftAction2().setVisibility(View.VISIBLE);
        }
        toolbar.getLeftAction().setVisibility(View.VISIBLE);
        if (choiceMode) {
            toolbar.getRightAction().setVisibility(View.VISIBLE);
            toolbar.getLeftAction2().setVisibility(View.VISIBLE);
        } else {
            toolbar.getRightAction().setVisibility(View.GONE);
            toolbar.getLeftAction2().setVisibility(View.GONE);
        }
    }

    /**
     * Builds a new Clazz with the listed fields and, when a course is loaded, a new Course holding
     * only name, id, isMirror, imageurl and bbsid, so the copies carry no class list of their own.
     */
    private Clazz copyClazz(Clazz clazz) {
        Clazz copy = new Clazz();
        copy.bbsid = clazz.bbsid;
        copy.name = clazz.name;
        copy.state = clazz.state;
        copy.begindate = clazz.begindate;
        copy.chatid = clazz.chatid;
        copy.classscore = clazz.classscore;
        copy.comeFrom = clazz.comeFrom;
        copy.creatorname = clazz.creatorname;
        copy.isretire = clazz.isretire;
        copy.hasSign = clazz.hasSign;
        copy.isstart = clazz.isstart;
        copy.id = clazz.id;
        copy.knowledgeId = clazz.knowledgeId;
        copy.lastUnreadTime = clazz.lastUnreadTime;
        copy.studentcount = clazz.studentcount;
        copy.unReadNum = clazz.unReadNum;
        copy.showThesis = clazz.showThesis;
        copy.courseid = clazz.courseid;
        copy.speakerid = clazz.speakerid;
        copy.speakername = clazz.speakername;
        if (course != null) {
            Course c2 = new Course();
            c2.name = course.name;
            c2.id = course.id;
            c2.isMirror = course.isMirror;
            c2.imageurl = course.imageurl;
            c2.bbsid = course.bbsid;
            copy.course = c2;
        }
        return copy;
    }

    private void buildClazzList() {
        clazzList = new ArrayList<>();
        if (course != null && course.clazzList != null) {
            List<Clazz> list = course.clazzList;
            for (int i = 0; i < list.size(); i++) {
                // With no clazzId every class is copied; otherwise only the first class whose id
                // equals clazzId is copied and the loop stops, so the list holds at most one item.
                if (StringUtils3.isEmpty(clazzId)) {
                    Clazz copyClazz = copyClazz(list.get(i));
                    clazzList.add(copyClazz);
                } else if (Objects.equals(list.get(i).id, clazzId)) {
                    Clazz copyClazz1 = copyClazz(list.get(i));
                    clazzList.add(copyClazz1);
                    break;
                }
            }
        }
        adapter = new ClazzSelectAdapter(clazzList, getActivity());
        adapter.setClickListener(this);
        adapter.setSelectionMode(choiceMode);
        // The adapter gets the live selection list for check marks and the preset classes as a
        // separate set.
        adapter.setCheckedClazzes(selectedClazzes);
        adapter.setSelected(presetClazzes);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        if (clazzList.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        // Runs after clazzList exists, so isAllClazzSelected never sees it unset from this path.
        updateToolbar();
    }

    private void loadCourse() {
        // This fragment is passed as the lifecycle owner of the observer.
        CourseLoader.loadCourse(getContext(), courseId, this, new Observer<Course>() {
            @Override
            public void onChanged(@Nullable Course course) {
                // A null result keeps the previous course; the list is still built, so with no
                // course the empty view appears and the toolbar stays untouched.
                if (course != null) {
                    SelClazzReceiverFragment.this.course = course;
                }
                buildClazzList();
            }
        });
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(SelClazzReceiverFragment.class.getName(),
                "com.elnoren.mobile.fanya.ui.SelClazzReceiverFragment", container);
        // Inflated with a null parent, so the root is not attached here and the container's layout
        // params are not applied.
        View inflate = inflater.inflate(R.layout.fragment_sel_clazz_receiver, null);
        NBSFragmentSession.fragmentOnCreateViewEnd(SelClazzReceiverFragment.class.getName(),
                "com.elnoren.mobile.fanya.ui.SelClazzReceiverFragment");
        return inflate;
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(SelClazzReceiverFragment.class.getName(),
                "com.elnoren.mobile.fanya.ui.SelClazzReceiverFragment");
        super.onResume();
        // Redraws after returning from the picker; before the course loads there is no adapter
        // yet.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        updateToolbar();
        NBSFragmentSession.fragmentSessionResumeEnd(SelClazzReceiverFragment.class.getName(),
                "com.elnoren.mobile.fanya.ui.SelClazzReceiverFragment");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(SelClazzReceiverFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(SelClazzReceiverFragment.class.getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(SelClazzReceiverFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(SelClazzReceiverFragment.class.getName(),
                        "com.elnoren.mobile.fanya.ui.SelClazzReceiverFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(SelClazzReceiverFragment.class.getName(),
                "com.elnoren.mobile.fanya.ui.SelClazzReceiverFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, SelClazzReceiverFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // All arguments are read before initViews and loadCourse, because those use choiceMode,
        // showCheckAll, clazzId and the selection lists.
        Bundle bundle = getArguments();
        ArrayList<ContactPersonInfo> items = bundle
                .getParcelableArrayList("selectedItems");
        ArrayList<Clazz> clazzItems = bundle
                .<Clazz>getParcelableArrayList("selectedClazzItems");
        // The key here is clazzId, while openClazzDetail writes clazzid for the picker.
        clazzId = bundle.getString("clazzId");
        selectMode = bundle.getInt(ListRequestCodes.extraFrom);
        courseId = bundle.getString("courseId");
        showCheckAll = bundle.getInt("showCheckAll", 0);
        maxSelectCount = bundle.getInt("selectmaxCount", -1);
        maxSelectCountTips = bundle.getString("selectmaxCountTips", "");
        // 检查按钮
        choiceMode = bundle.getBoolean("choiceMode", false);
        choosePersonIsShow = bundle.getBoolean("choosePersonisShow", false);
        contrastFrom = bundle.getString("contrastFrom", "");
        maxPerson = bundle.getInt("maxPerson", 0);

        if (items != null) {
            preselectedPersons.addAll(items);
        }
        if (clazzItems != null) {
            // In requestCode28 mode the incoming classes become the editable selection; in other
            // modes they are kept apart as presets and the selection starts empty.
            if (selectMode == ListRequestCodes.requestCode28) {
                // 已选中的班级
                selectedClazzes = clazzItems;
            } else {
                // 预设的班级
                presetClazzes = clazzItems;
            }
        }
        initViews(view);
        loadCourse();
    }
}
