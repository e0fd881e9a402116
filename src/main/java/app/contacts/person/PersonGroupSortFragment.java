/*
 * Lets the user reorder person groups by dragging and pick groups for batch deletion on one
 * screen. onActivityCreated builds the adapter over the fragment's groups and selectedGroups
 * lists, and onResume refills groups from ContactManager2.getGroupsCopy. drop reorders that same
 * list and reveals the done button, while item clicks toggle membership in selectedGroups. Saving
 * the order and deleting both go through ContactManager2 with an AsyncCallback that shows the
 * progress view and then finishes the host activity whatever the result. onActivityCreated must
 * run before onResume, since it creates the list and adapter that onResume fills.
 */
package app.contacts.person;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.study.contacts.PersonGroup;
import com.elnoren.study.contacts.R;
import com.gartetor.to.TData;
import com.mobeta.android.dslv.DragSortListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.BaseFragment;
import app.contacts.ContactManager2;
import app.util2.ToastUtils2;
import app.async.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 群排序
 */
@NBSInstrumented
public class PersonGroupSortFragment extends BaseFragment implements View.OnClickListener, DragSortListView.DropListener, AdapterView.OnItemClickListener{


    public static final int SORT_REQUEST_CODE = 662;

    public DragSortListView listView;
    public Button leftButton, rightButton;
    public TextView titleView, moveView, deleteView;

    //底部编辑群组
    public View editContainer;

    /**
     * Groups picked for deletion. The same list object is handed to the adapter, and
     * refreshDeleteButton reads it to style the delete bar.
     */
    public ArrayList<PersonGroup> selectedGroups = new ArrayList<PersonGroup>();


    /**
     * Null until onActivityCreated. Its current order is what submitSort sends.
     */
    public List<PersonGroup> groups;
    public PersonGroupSortAdapter adapter;
    public ContactManager2 groupManager;

    /**
     * Found from the same vsWait id as waitView; both async callbacks show it before the request
     * and hide it afterwards.
     */
    public View progressView;
    /**
     * Cached in onAttach. The click handler and the async callbacks use it to finish the screen or
     * show a toast.
     */
    public FragmentActivity activity;
    public View rootView;
    public View waitView;
    public NBSTraceUnit traceUnit;

    /**
     * Read from the arguments in onActivityCreated and passed to the adapter.
     */
    public int sortKey = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These tracing calls bracket super.onCreate; the other lifecycle methods follow the same
        // begin/end pattern.
        NBSTraceEngine.startTracingInFragment(PersonGroupSortFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(PersonGroupSortFragment.class.getName());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(PersonGroupSortFragment.class.getName(), "com.elnoren.study.contacts.ui.PersonGroupSortFragment", container);
       View rootView =  inflater.inflate(R.layout.fragment_note_sort,null);
        initViews(rootView);
        NBSFragmentSession.fragmentOnCreateViewEnd(PersonGroupSortFragment.class.getName(), "com.elnoren.study.contacts.ui.PersonGroupSortFragment");
        return rootView;
    }

    private void initViews(View rootView) {
        listView = (DragSortListView) rootView.findViewById(R.id.listView);
        titleView = (TextView) rootView.findViewById(R.id.tvTitle);
        leftButton = (Button) rootView.findViewById(R.id.btnLeft);
        rightButton = (Button) rootView.findViewById(R.id.btnRight);
        // The done button starts hidden, grey and not clickable; only a real drop in drop()
        // enables it.
        rightButton.setText(getString(R.string.comment_done));
        rightButton.setTextColor(getResources().getColor(R.color.gray_color));
        rightButton.setClickable(false);
        rightButton.setFocusable(false);
        rightButton.setOnClickListener(this);
        rightButton.setVisibility(View.GONE);
        waitView = rootView.findViewById(R.id.vsWait);
        editContainer = rootView.findViewById(R.id.edit_container);
        // The bottom bar holds the delete action. The move action is hidden, and clicking it does
        // nothing in onClick.
        editContainer.setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.vDivider).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.line).setVisibility(View.GONE);
        moveView = (TextView) rootView.findViewById(R.id.tvMove);
        moveView.setVisibility(View.GONE);

        deleteView = (TextView) rootView.findViewById(R.id.tvDelete);
        progressView = rootView.findViewById(R.id.vsWait);

        titleView.setText(getString(R.string.common_batch_edit));
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        listView.setOnItemClickListener(this);

        // Routes finished drags to drop(), which reorders groups.
        listView.setDropListener(this);
        // selectedGroups is still empty here, so the delete bar starts disabled.
        refreshDeleteButton();

    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v == leftButton) {
            activity.finish();
        } else if (v == rightButton) {
            // Sends groups in the order left by the drags.
            submitSort(groups);
        } else if (v == moveView) {
            // 移动按钮无操作
        } else if (v == deleteView) {
            deleteSelectedGroups();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * 选择/取消选择
     */
    private void toggleGroupSelection(PersonGroup personGroup) {
        // Searches by id. If the group is already selected it is removed, otherwise it is added;
        // for example, with g1 selected, clicking g1 clears it and clicking g2 gives both.
        boolean remove = false;

        for (int i = 0; i < selectedGroups.size(); i++) {
            PersonGroup selectedGroup = selectedGroups.get(i);
            if (personGroup.getId() == selectedGroup.getId()) {
                remove = true;
                break;
            }
        }

        if (remove) {
            selectedGroups.remove(personGroup);
        } else {
            selectedGroups.add(personGroup);
        }

        // Redraws the check marks and restyles the delete bar after every toggle.
        adapter.notifyDataSetChanged();
        refreshDeleteButton();
    }


    /**
     * 删除所有选出的标签<br/>
     *
     */
    private void deleteSelectedGroups() {

        // ContactManager2 shows the confirm dialog and runs the deletion. This callback only
        // drives the progress view, the error toast and closing the screen.
        groupManager.showDeleteGroupsDialog(activity, "",
                selectedGroups, new AsyncCallback() {

                    @Override
                    public void onUpdateProgress(Object obj) {

                    }

                    @Override
                    public void onPreExecute() {
                        progressView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onPostExecute(Object obj) {
                        progressView.setVisibility(View.GONE);
                        // A null result closes the screen without any message.
                        if (null == obj) {
                            activity.finish();
                            return;
                        }

                        TData data = (TData) obj;

                        // Result 1 means success. Any other value shows the response's error text,
                        // or the fallback text, and then also closes the screen, so every outcome
                        // ends the activity.
                        if (data.getResult() == 1) {
                            activity.finish();
                        } else {
                            String desc = data.getErrorMsg();
                            if (TextUtils.isEmpty(desc)) {
                                desc = "抱歉，删除分组失败~~(>_<)~~，请稍后再试";
                            }

                            ToastUtils2.show(activity, desc);
                            activity.finish();
                        }
                    }
                });
    }


    /**
     * 设置批量删除按钮状态<br/>
     * 只有在选择了列表项、并且列表项数量不为0的情况下此按钮才可以被点击<br/>
     */
    private void refreshDeleteButton() {

        // 没有选择任何标签时，删除按钮不可被点击
        if (selectedGroups == null || selectedGroups.isEmpty()) {

            // No selection: the bar is not clickable and uses the light background with grey text.
            deleteView.setClickable(false);
            editContainer.setBackgroundColor(Color.rgb(249, 249, 249));
            deleteView.setTextColor(getResources().getColor(R.color.color_999999));


        } else {

            // At least one selection: the bar becomes clickable with a red background and white
            // text.
            deleteView.setClickable(true);
            editContainer.setBackgroundColor(Color.rgb(231, 74, 59));
            deleteView.setTextColor(getResources().getColor(R.color.white));

        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Obtained here because activity is only set once the fragment is attached.
        groupManager=ContactManager2.getInstance(activity);

        Bundle arguments = getArguments();
        // getArguments() must be non-null. A missing "Sort_Key" gives 0, the Bundle.getInt
        // default.
        sortKey = arguments.getInt("Sort_Key");

        // Starts empty; onResume fills it from ContactManager2.
        groups = new ArrayList<PersonGroup>();
        adapter = new PersonGroupSortAdapter(groups, activity,sortKey);
        adapter.setSelectable(true);
        // Hands over the fragment's own selection list rather than a copy.
        adapter.setSelectedGroups(selectedGroups);
        listView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(PersonGroupSortFragment.class.getName(), "com.elnoren.study.contacts.ui.PersonGroupSortFragment");
        super.onResume();
        // Clearing and reloading on every resume drops any unsaved drag order, while
        // selectedGroups keeps its entries across resumes.
        groups.clear();
        groups.addAll(ContactManager2.getGroupsCopy());
        adapter.notifyDataSetChanged();
        NBSFragmentSession.fragmentSessionResumeEnd(PersonGroupSortFragment.class.getName(), "com.elnoren.study.contacts.ui.PersonGroupSortFragment");
    }

    @Override
    public void drop(int from, int to) {
        // A drop back onto its own slot changes nothing and leaves the done button hidden.
        if (from == to)
            return;

        //更换顺序后可以保存排序了
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setTextColor(Color.parseColor("#0099ff"));
        rightButton.setClickable(true);
        rightButton.setFocusable(true);

        // Remove, then insert. With [A, B, C], drop(0, 2) removes A to give [B, C] and inserts it
        // at index 2 to give [B, C, A].
        PersonGroup item = groups.remove(from);
        groups.add(to, item);
        adapter.notifyDataSetChanged();
    }

    //提交排序
    private void submitSort(List<PersonGroup> groups) {
        // Sends the reordered list; the callback mirrors the delete flow and closes the screen on
        // every outcome.
        groupManager.reorderGroups(groups,new AsyncCallback(){

            @Override
            public void onUpdateProgress(Object obj) {

            }

            @Override
            public void onPreExecute() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPostExecute(Object obj) {
                progressView.setVisibility(View.GONE);
                if (null == obj) {
                    activity.finish();
                    return;
                }

                TData data = (TData) obj;

                if (data.getResult() == 1) {
                    activity.finish();
                } else {
                    String desc = data.getErrorMsg();
                    if (TextUtils.isEmpty(desc)) {
                        // Fallback shown when the response has no error text.
                        desc = "排序失败!";
                    }
                    ToastUtils2.show(activity, desc);
                    activity.finish();
                }
            }

        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, PersonGroupSortFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }


    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(PersonGroupSortFragment.class.getName(), PersonGroupSortFragment.this);
        super.onPause();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(PersonGroupSortFragment.class.getName(), "com.elnoren.study.contacts.ui.PersonGroupSortFragment", PersonGroupSortFragment.this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(PersonGroupSortFragment.class.getName(), "com.elnoren.study.contacts.ui.PersonGroupSortFragment");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        // The item is cast straight to PersonGroup and its selection toggled.
        PersonGroup personGroup = (PersonGroup) listView.getItemAtPosition(position);
        toggleGroupSelection(personGroup);
        NBSActionInstrumentation.onItemClickExit();
    }
}
