/*
 * Displays contacts as a grouped list whose groups stay expanded, optionally paired with a letter
 * bar for jumping between groups. Callers hand in a flat person list through setListPerson. That
 * method groups the list, by initial letter when groupByLetter is set, and stores the groups in
 * listGroup. It then refreshes the view and feeds the group heads to the letter bar. listGroup is
 * the list passed to the adapter in setAdapter, and later updates clear and refill it rather than
 * replacing it. Selection changes reported by the adapter are relayed to an
 * OnSelectedItemUpdateListener.
 */
package com.elnoren.study.contacts.widget;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import com.elnoren.study.contacts.ContactPersonGroup;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.widget.SwipeExpandableListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.util2.CommonUtils2;
import app.contacts.ContactGroupBuilder;
import app.contacts.person.ContactsListAdapter;

import java.util.ArrayList;
import java.util.List;

public class ContactsPersonList extends SwipeExpandableListView {

    public interface OnSelectedItemUpdateListener {

        void onUpdate(List<ContactPersonInfo> selectedPersons);
    }

    public LetterBar letterBar;

    public ContactsListAdapter adapter;

    public OnSelectedItemUpdateListener selectedItemUpdateListener;

    /**
     * Same list object that setAdapter passes to the adapter; setListPerson and setList_group
     * clear and refill it instead of assigning a new list.
     */
    public ArrayList<ContactPersonGroup> listGroup = new ArrayList<ContactPersonGroup>();//分组

    public boolean groupByLetter = true;

    public ArrayList<ContactPersonGroup> getListGroup() {
        return listGroup;
    }

    /**
     * Builds a new flat list on each call, keeping group order. Adding to or removing from the
     * result leaves listGroup untouched.
     */
    public List<ContactPersonInfo> getList_person() {
        List<ContactPersonInfo> list_person = new ArrayList<>();
        for (ContactPersonGroup group : listGroup) {
            list_person.addAll(group.getPersonList());
        }
        return list_person;
    }

    public ContactsPersonList(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ContactsPersonList(Context context) {
        super(context);
        init();
    }

    public Handler handler = new Handler();

    public void init() {
        // Static flag, so this turns on avatar loading for every PersonItemView, not only rows of
        // this list.
        PersonItemView.picLoadEnabled = true;// 允许头像加载
        setGroupIndicator(null);//去掉默认带的箭头
        setOnGroupClickListener(new OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the header click so groups cannot collapse. Since
                // refresh also expands every group, all rows stay visible.
                return true; // 不允许分组收起
            }
        });

        setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        showEmptyView();
    }

    private void updateLetterBarVisibility() {
        if (letterBar == null) {
            return;
        }
        if (groupByLetter) {
            letterBar.setVisibility(View.VISIBLE);
        } else {
            letterBar.setVisibility(View.GONE);
        }
    }

    /**
     * Must run after listGroup changes so the adapter redraws. With no adapter set, it only resets
     * the placeholder.
     */
    public void refresh() {
        resetLoginVerifiedPlaceholder();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            // Groups are expanded again on every refresh because ExpandableListView shows new
            // groups collapsed.
            for (int i = 0; i < adapter.getGroupCount(); i++) {
                this.expandGroup(i);
            }
            if (adapter.getGroupCount() == 0) {
                showEmptyView();
            } else {
                // The completion callback runs 50 ms later on this view's handler. It is dropped
                // if the hosting activity was destroyed in the meantime.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (CommonUtils2.isActivityDestroyed(getContext())) {
                            return;
                        }
                        onLoadComplete(true, null);
                    }
                }, 50);
            }
        }
    }

    @Override
    public ContactsListAdapter getExpandableListAdapter() {
        return this.adapter;
    }

    /**
     * adapter must be non-null because it is dereferenced. The relay reads
     * selectedItemUpdateListener at callback time, so that listener may be set before or after
     * this call.
     */
    public void setAdapter(ContactsListAdapter adapter) {
        this.adapter = adapter;
        adapter.setPersonGroups(listGroup);
        super.setAdapter(adapter);
        adapter.setPersonSelectionListener(new ContactsListAdapter.PersonSelectionListener() {
            @Override
            public void onSelectionChanged(List<ContactPersonInfo> selectedPersons) {
                if (selectedItemUpdateListener != null) {
                    selectedItemUpdateListener.onUpdate(selectedPersons);
                }
            }
        });
    }

    /**
     * Only changes letter bar visibility and how the next setListPerson groups people; groups
     * already shown are not rebuilt.
     */
    public void setGroupByLetter(boolean byLetter) {
        groupByLetter = byLetter;
        updateLetterBarVisibility();
    }

    public void setLetterBar(LetterBar letterBar) {
        this.letterBar = letterBar;
        // Each clickable letter view is expected to be a LetterRadio, because the clicked view is
        // cast to one.
        this.letterBar.setClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                String letter = ((LetterRadio) v).getLetter();
                scrollToLetter(letter);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        updateLetterBarVisibility();
    }

    // 获取Group的pso
    private int findGroupPosition(String letter) {
        // Requires an adapter to be set, since adapter.isEmpty is called before anything else.
        if (adapter.isEmpty() || TextUtils.isEmpty(letter)) {
            return -1;
        }

        // Keys below 'A', such as '#' (35), are raised by 100 to 135. This places them after 'Z'
        // (90) and 'z' (122) in the comparisons below.
        char groupChar = letter.charAt(0);
        if (groupChar < 'A') {
            groupChar = (char) (groupChar + 100);
        }
        // 分组搜索定位
        for (int i = 0; i < listGroup.size(); i++) {
            ContactPersonGroup group = listGroup.get(i);
            String firstChar = group.getHeadPinyin();
            if (letter.equals(firstChar)) {
                return i;
            }
            if (!TextUtils.isEmpty(firstChar)) {
                char charAt = firstChar.charAt(0);
                if (charAt < 'A') {
                    charAt = (char) (charAt + 100);
                }

                // Returns the first group whose key is at or past the wanted one, so a letter with
                // no group falls to the next group. For example, looking up "C" among heads "A",
                // "B", "D" returns index 2.
                if (charAt >= groupChar) {
                    return i;
                }
            }
        }
        return -1;
    }

    // 跳转到指定字母的列表位置
    private void scrollToLetter(String letter) {
        int selItem = findGroupPosition(letter);

        // When no group is found the list goes to the first group. The adapter's header count is
        // then added, so index 2 with one header selects group 3.
        if (selItem < 0) {
            selItem = 0;
        }
        selItem += adapter.getHeaderCount();
        setSelectedGroup(selItem);
    }

    public void setListPerson(List<ContactPersonInfo> listPerson) {
        // A null list keeps the current groups and only notifies the adapter.
        if (listPerson == null) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else {
            List<ContactPersonGroup> contactPersonGroups = ContactGroupBuilder.getInstance().buildGroups(listPerson, groupByLetter);
            listGroup.clear();
            listGroup.addAll(contactPersonGroups);
            // Rows redraw before the letter bar is updated; the bar then receives one head letter
            // per group, in group order.
            refresh();
            ArrayList<String> alPinyin = new ArrayList<String>(); // 存放所有字母
            for (ContactPersonGroup group : listGroup) {
                alPinyin.add(group.getHeadPinyin());
            }
            if (letterBar != null) {
                letterBar.setListLetter(alPinyin);
            }
        }
    }

    /**
     * 设置人员列表
     *
     * @param listGroup 人的分组列表
     */
    public void setList_group(List<ContactPersonGroup> listGroup) {
        // Unlike setListPerson, this neither regroups nor refreshes, so the caller must call
        // refresh to show the new groups. A null argument is ignored.
        if (listGroup != null) {
            this.listGroup.clear();
            this.listGroup.addAll(listGroup);
            ArrayList<String> alPinyin = new ArrayList<String>(); // 存放所有字母
            for (ContactPersonGroup group : listGroup) {
                alPinyin.add(group.getHeadPinyin());
            }
            if (letterBar != null) {
                letterBar.setListLetter(alPinyin);
            }
        }
    }

    public void setOnSelectedItemUpdateListener(OnSelectedItemUpdateListener selectedItemUpdateListener) {
        this.selectedItemUpdateListener = selectedItemUpdateListener;
    }

}
