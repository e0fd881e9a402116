/*
 * Shows the user's units as a list of UnitDept rows, each pairing a unit with its department
 * description and, where allowed, the user's classes at that unit. All data comes from the
 * activity-scoped PersonalInfoViewModel, and buildDeptList rebuilds the whole list each time the
 * unit-classes LiveData changes. onActivityCreated starts the class load only when no value is
 * cached. Managers get type 1 rows from the unit detail list; other users get type 0 rows from the
 * filtered unit items. In both cases rows are sorted by fid with the user's own unit moved first.
 * The toolbar back action and a swipe-back wrapper both trigger the activity's back press, and
 * insets from the host activity pad the toolbar top and root bottom.
 */
package app.mine.info;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.DeptDesc;
import com.elnoren.mobile.login.model.UserUnitClass;
import com.elnoren.mobile.main.branch.model.Unit;
import com.elnoren.mobile.main.branch.model.UserUnit;
import com.elnoren.mobile.main.branch.model.UserUnitItem;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.mine.PersonalInfoViewModel;
import com.elnoren.study.mine.UnitDept;
import com.gartetor.widget.SwipeBackLayout;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.insets.WindowInsetsOwner;
import app.base.BaseFragment;
import app.subject.UnitUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@NBSInstrumented
public class UnitDeptListFragment extends BaseFragment {

    public CToolbar toolbar;
    public RecyclerView recyclerView;

    /**
     * Starts with an empty list in onViewCreated; buildDeptList later swaps in the full row list.
     */
    public UnitDeptAdapter adapter;
    /**
     * Taken from the activity rather than this fragment, so its cached profile, unit and class
     * values outlive this fragment.
     */
    public PersonalInfoViewModel viewModel;

    /**
     * Only the left action reacts; clicks on any other toolbar action are ignored.
     */
    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View v) {
            if (v == toolbar.getLeftAction()) {
                getActivity().onBackPressed();
            }
        }
    };

    public static UnitDeptListFragment newInstance() {
        return new UnitDeptListFragment();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupInsets();
        // The view model must exist before observing, and observing must start before loading, so
        // the load result reaches buildDeptList.
        viewModel = ViewModelProviders.of(getActivity()).get(PersonalInfoViewModel.class);
        observeUnitClasses();
        // When a value is already cached, LiveData delivers it to the new observer once the
        // fragment starts. That builds the list without a second network load.
        if (viewModel.getUserUnitClassesData().getValue() == null) {
            viewModel.loadUserUnitClasses();
        }
    }

    private void observeUnitClasses() {
        viewModel.getUserUnitClassesData().observe(this, new Observer<List<UserUnitClass>>() {
            @Override
            public void onChanged(@Nullable List<UserUnitClass> userUnitClasses) {
                buildDeptList();
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The instrumentation begin/end calls bracket view creation and add no behaviour.
        NBSFragmentSession.fragmentOnCreateViewBegin(UnitDeptListFragment.class.getName(), "com.elnoren.study.mine.UnitDeptListFragment", container);
        View view = inflater.inflate(R.layout.fragment_unit_dept_list, container, false);
        SwipeBackLayout swipeBackLayout = new SwipeBackLayout(getContext());
        swipeBackLayout.init();
        swipeBackLayout.setOnSwipeBackListener(new SwipeBackLayout.OnSwipeBackListener() {
            @Override
            public void onSwipeBack() {
                getActivity().onBackPressed();
            }
        });
        // The wrapper, not the inflated layout, becomes this fragment's view, so getView() in
        // setupInsets and applyInsets refers to it.
        View swipeView = swipeBackLayout.wrap(view);
        NBSFragmentSession.fragmentOnCreateViewEnd(UnitDeptListFragment.class.getName(), "com.elnoren.study.mine.UnitDeptListFragment");
        return swipeView;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.personal_info_unit_list);
        toolbar.setOnActionClickListener(toolbarListener);

        recyclerView = view.findViewById(R.id.rv_unit_dept);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // An empty adapter is attached at once so the RecyclerView has one before any data
        // arrives.
        adapter = new UnitDeptAdapter(new ArrayList<UnitDept>());
        recyclerView.setAdapter(adapter);
    }

    /**
     * Rebuilds every row from scratch and replaces the adapter contents. Both branches follow the
     * same steps: sort by fid, find the user's fid, move that unit to the front, then attach
     * department and class data per unit. For example, fids [30, 10, 20] with a user fid of 20
     * sort to [10, 20, 30] and end as [20, 10, 30]. If no unit has fid 20, the sorted order stays.
     */
    private void buildDeptList() {
        List<UnitDept> deptList = new ArrayList<>();
        if (viewModel.isCurrentUserManager()) {
            List<Unit> unitList;
            UserUnit userUnit = viewModel.getUserUnitData().getValue();
            if (userUnit != null) {
                // A missing UserUnit or a null detail list both fall through to an empty list,
                // which yields no rows.
                unitList = userUnit.getFidDetailList();
            } else {
                unitList = null;
            }
            if (unitList == null) {
                unitList = new ArrayList<>();
            }
            // Ascending numeric fid order; Integer.compare avoids the overflow a subtraction could
            // give for far-apart values.
            Collections.sort(unitList, new Comparator<Unit>() {
                @Override
                public int compare(Unit o1, Unit o2) {
                    return Integer.compare(o1.getFid(), o2.getFid());
                }
            });

            int fid = 0;
            // The profile's fid is tried first. A null or unparsable value leaves fid at 0,
            // meaning no preferred unit.
            if (viewModel.getUserProfileData().getValue().getFid() != null) {
                try {
                    fid = Integer.parseInt(viewModel.getUserProfileData().getValue().getFid());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The account's fid is consulted only when the profile gave 0, whether from null, an
            // unparsable string or a literal "0".
            if (fid == 0 && AccountManager.getInstance().getCurrentAccount().getFid() != null) {
                try {
                    fid = Integer.parseInt(AccountManager.getInstance().getCurrentAccount().getFid());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (fid != 0) {
                Unit defaultUnit = null;
                // The iterator's remove is needed to delete while looping. The break means only
                // the first unit with a matching fid is moved.
                for (Iterator<Unit> it = unitList.iterator(); it.hasNext(); ) {
                    Unit unit = it.next();
                    if (unit.getFid() == fid) {
                        it.remove();
                        defaultUnit = unit;
                        break;
                    }
                }
                if (defaultUnit != null) {
                    unitList.add(0, defaultUnit);
                }
            }

            // Department descriptions are matched per unit by the fid rendered as a string.
            List deptList0 = viewModel.getUserProfileData().getValue().getDeptDesc();
            // Class lists are keyed by the fid as a string, so each unit's lookup below converts
            // its int fid the same way.
            Map<String,List<UserUnitClass>> classesMap = UnitUtils.groupBySchool(viewModel.getUserUnitClassesData().getValue());

            for (Unit unit : unitList) {
                UnitDept dept = new UnitDept();
                dept.setUnit(unit);
                // Type 1 rows carry a Unit set through setUnit, while type 0 rows below carry a
                // UserUnitItem set through setUserUnit.
                dept.setType(1);

                DeptDesc dept0 = viewModel.findDeptDesc(unit.getFid() + "", deptList0);
                dept.setDept(dept0);

                List<UserUnitClass> classList = classesMap.get(unit.getFid() + "");
                // A unit with no classes still gets an empty list, so every manager row has a
                // non-null class list.
                if (classList == null) {
                    classList = new ArrayList<>();
                }
                dept.setClazzList(classList);

                deptList.add(dept);
            }
        } else {
            // Non-manager users see only the unit items kept by filterConfigItems, sorted and
            // reordered exactly as in the manager branch.
            List<UserUnitItem> unitList = UnitUtils.filterConfigItems(viewModel.getUserUnitData().getValue());
            Collections.sort(unitList, new Comparator<UserUnitItem>() {
                @Override
                public int compare(UserUnitItem o1, UserUnitItem o2) {
                    return Integer.compare(o1.getFid(), o2.getFid());
                }
            });

            // Same fid lookup as the manager branch: profile first, then the account when the
            // profile gives 0.
            int fid = 0;
            if (viewModel.getUserProfileData().getValue().getFid() != null) {
                try {
                    fid = Integer.parseInt(viewModel.getUserProfileData().getValue().getFid());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (fid == 0 && AccountManager.getInstance().getCurrentAccount().getFid() != null) {
                try {
                    fid = Integer.parseInt(AccountManager.getInstance().getCurrentAccount().getFid());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (fid != 0) {
                UserUnitItem defaultUnit = null;
                for (Iterator<UserUnitItem> it = unitList.iterator(); it.hasNext(); ) {
                    UserUnitItem unit = it.next();
                    if (unit.getFid() == fid) {
                        it.remove();
                        defaultUnit = unit;
                        break;
                    }
                }
                if (defaultUnit != null) {
                    unitList.add(0, defaultUnit);
                }
            }

            List deptList0 = viewModel.getUserProfileData().getValue().getDeptDesc();
            Map<String,List<UserUnitClass>> classesMap = UnitUtils.groupBySchool(viewModel.getUserUnitClassesData().getValue());


            for (UserUnitItem unit : unitList) {
                UnitDept dept = new UnitDept();
                dept.setUserUnit(unit);
                dept.setType(0);

                DeptDesc dept0 = viewModel.findDeptDesc(unit.getFid() + "", deptList0);
                dept.setDept(dept0);

                // Classes are attached only when getShowCollegeClass() is 0; for any other value
                // the row's class list is never set here.
                if (unit.getShowCollegeClass() == 0) {
                    List<UserUnitClass> classList = classesMap.get(unit.getFid() + "");
                    if (classList == null) {
                        classList = new ArrayList<>();
                    }
                    dept.setClazzList(classList);
                }

                deptList.add(dept);
            }


        }
        // The full-refresh notify matches the wholesale replacement; no per-item change events are
        // computed.
        adapter.replaceItems(deptList);
        adapter.notifyDataSetChanged();

    }

    /**
     * Paddings captured before any insets arrive, so each inset update adds to the original value
     * instead of piling up. For example, a top padding of 8 with a 24 inset gives 32; a later 30
     * inset gives 38, not 62.
     */
    public int toolbarTopPadding;
    public int rootBottomPadding;

    /**
     * Runs from onActivityCreated, after onViewCreated has set toolbar, which the padding read
     * below needs. The light-status-bar flag is OR-ed in so existing UI flags are kept.
     */
    private void setupInsets() {
        getView().setSystemUiVisibility(getView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        toolbarTopPadding = toolbar.getPaddingTop();
        rootBottomPadding = getView().getPaddingBottom();
        // Activities that are not a WindowInsetsOwner supply no insets, and the original paddings
        // stay unchanged.
        if (getActivity() instanceof WindowInsetsOwner) {
            ((WindowInsetsOwner) getActivity()).getInsets().observe(this, new Observer<WindowInsetsOwner.Insets>() {
                @Override
                public void onChanged(@Nullable WindowInsetsOwner.Insets insets) {
                    applyInsets(insets);
                }
            });
        }
    }

    /**
     * Changes only the toolbar's top padding and the root's bottom padding; the other sides are
     * re-passed unchanged.
     */
    private void applyInsets(WindowInsetsOwner.Insets insets) {
        toolbar.setPadding(toolbar.getPaddingLeft(), toolbarTopPadding + insets.bounds.top,
                toolbar.getPaddingRight(), toolbar.getPaddingBottom());

        getView().setPadding(getView().getPaddingLeft(), getView().getPaddingTop(),
                getView().getPaddingRight(), rootBottomPadding + insets.bounds.bottom);
    }

    public NBSTraceUnit _nbs_trace;

    /**
     * These lifecycle overrides only wrap the superclass calls with tracing-session calls keyed by
     * the class name, adding no behaviour.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(UnitDeptListFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(UnitDeptListFragment.class.getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(UnitDeptListFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(UnitDeptListFragment.class.getName(), "com.elnoren.study.mine.UnitDeptListFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(UnitDeptListFragment.class.getName(), "com.elnoren.study.mine.UnitDeptListFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(UnitDeptListFragment.class.getName(), "com.elnoren.study.mine.UnitDeptListFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(UnitDeptListFragment.class.getName(), "com.elnoren.study.mine.UnitDeptListFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser,UnitDeptListFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
