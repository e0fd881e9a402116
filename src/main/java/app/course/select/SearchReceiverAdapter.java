package app.course.select;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.widget.FriendItemView;

import java.util.List;

/**
 * Search results when picking notice receivers: section titles (String), persons, departments
 * and groups in one list. Persons use the friend row; departments and groups a check row.
 * Selection state comes from the lists and the SelectionCallback the host sets.
 */
public class SearchReceiverAdapter extends BaseAdapter {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_PERSON = 1;
    private static final int TYPE_DEPARTMENT = 2;
    private static final int TYPE_GROUP = 3;

    public interface PersonSelectListener {
        void onAddFriend(ContactPersonInfo item, boolean isRenMai);
    }

    public interface DepartmentSelectListener {
        void onDepartmentClick(ContactsDepartmentInfo item);
    }

    public interface SelectionCallback {
        /** 0 when rows can be checked, 1 otherwise */
        int getChoiceMode();

        boolean isGroupPreselected(Group item);

        boolean isGroupChecked(Group item);

        void onGroupChecked(Group item, boolean checked);

        boolean isGroupDisabled(Group item);

        void onGroupClick(Group item);
    }

    private final Context context;
    private final List items;
    private String keyword;
    private boolean showContacts;
    private boolean choiceModel;
    private int from;
    private List<ContactPersonInfo> selectedPersons;
    private List<ContactPersonInfo> originalSelectedPersons;
    private List<ContactsDepartmentInfo> selectedDepts;
    private List<ContactsDepartmentInfo> originalSelectedDepts;
    private PersonSelectListener personSelectListener;
    private DepartmentSelectListener departmentSelectListener;
    private SelectionCallback selectionCallback;

    public SearchReceiverAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setShowContacts(boolean showContacts) {
        this.showContacts = showContacts;
    }

    public void setChoiceModel(boolean choiceModel) {
        this.choiceModel = choiceModel;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public void setSelectedPersons(List<ContactPersonInfo> selectedPersons) {
        this.selectedPersons = selectedPersons;
    }

    public void setOriginalSelectedPersons(List<ContactPersonInfo> originalSelectedPersons) {
        this.originalSelectedPersons = originalSelectedPersons;
    }

    public void setSelectedDepts(List<ContactsDepartmentInfo> selectedDepts) {
        this.selectedDepts = selectedDepts;
    }

    public void setOriginalSelectedDepts(List<ContactsDepartmentInfo> originalSelectedDepts) {
        this.originalSelectedDepts = originalSelectedDepts;
    }

    public void setPersonSelectListener(PersonSelectListener personSelectListener) {
        this.personSelectListener = personSelectListener;
    }

    public void setDepartmentSelectListener(DepartmentSelectListener departmentSelectListener) {
        this.departmentSelectListener = departmentSelectListener;
    }

    public void setSelectionCallback(SelectionCallback selectionCallback) {
        this.selectionCallback = selectionCallback;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        if (item instanceof ContactPersonInfo) {
            return TYPE_PERSON;
        } else if (item instanceof ContactsDepartmentInfo) {
            return TYPE_DEPARTMENT;
        } else if (item instanceof Group) {
            return TYPE_GROUP;
        }
        return TYPE_HEADER;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) != TYPE_HEADER;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if (type == TYPE_PERSON) {
            return getPersonView((ContactPersonInfo) getItem(position), convertView, parent);
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_search_receiver_row, parent, false);
        }
        TextView headerView = convertView.findViewById(R.id.tvReceiverHeader);
        View rowView = convertView.findViewById(R.id.llReceiverRow);
        CheckBox checkBox = convertView.findViewById(R.id.cbReceiver);
        TextView nameView = convertView.findViewById(R.id.tvReceiverName);
        TextView countView = convertView.findViewById(R.id.tvReceiverCount);
        if (type == TYPE_HEADER) {
            headerView.setVisibility(View.VISIBLE);
            rowView.setVisibility(View.GONE);
            headerView.setText(String.valueOf(getItem(position)));
            return convertView;
        }
        headerView.setVisibility(View.GONE);
        rowView.setVisibility(View.VISIBLE);
        rowView.setOnClickListener(null);
        rowView.setClickable(false);
        if (type == TYPE_DEPARTMENT) {
            final ContactsDepartmentInfo dept = (ContactsDepartmentInfo) getItem(position);
            nameView.setText(highlight(dept.getName()));
            countView.setText("");
            checkBox.setVisibility(choiceModel ? View.VISIBLE : View.GONE);
            checkBox.setChecked(containsDept(selectedDepts, dept) || containsDept(originalSelectedDepts, dept));
            checkBox.setEnabled(!containsDept(originalSelectedDepts, dept));
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (departmentSelectListener != null) {
                        departmentSelectListener.onDepartmentClick(dept);
                    }
                }
            });
        } else {
            Group group = (Group) getItem(position);
            nameView.setText(highlight(group.getName()));
            countView.setText(group.getIsFolder() == 1 ? "" : String.valueOf(group.getMem_count()));
            boolean checkable = selectionCallback != null && selectionCallback.getChoiceMode() == 0
                    && group.getIsFolder() != 1;
            checkBox.setVisibility(checkable ? View.VISIBLE : View.GONE);
            if (checkable) {
                boolean preselected = selectionCallback.isGroupPreselected(group);
                checkBox.setChecked(preselected || selectionCallback.isGroupChecked(group));
                checkBox.setEnabled(!preselected && !selectionCallback.isGroupDisabled(group));
            }
        }
        return convertView;
    }

    private View getPersonView(final ContactPersonInfo person, View convertView, ViewGroup parent) {
        FriendItemView itemView;
        if (convertView instanceof FriendItemView) {
            itemView = (FriendItemView) convertView;
        } else {
            itemView = (FriendItemView) LayoutInflater.from(context).inflate(R.layout.activity_myfriends_item_forsearch, parent, false);
        }
        boolean preselected = containsPerson(originalSelectedPersons, person);
        itemView.setSelectable(!preselected);
        itemView.bindInfo(person, choiceModel);
        itemView.nameView.setText(highlight(person.getName()));
        itemView.setChoiceMode(choiceModel);
        if (choiceModel) {
            boolean checked = preselected || containsPerson(selectedPersons, person);
            itemView.checkBox.setChecked(checked);
            itemView.checkBox.setButtonDrawable(checked ? com.gartetor.R.drawable.group_member_checked
                    : com.gartetor.R.drawable.state_unchecked);
        } else if (showContacts) {
            // Outside choice mode a person can be asked to become a friend.
            itemView.actionButton.setVisibility(View.VISIBLE);
            itemView.actionButton.setText(R.string.add_friend_misc23);
            itemView.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (personSelectListener != null) {
                        personSelectListener.onAddFriend(person, false);
                    }
                }
            });
        } else {
            itemView.actionButton.setVisibility(View.GONE);
        }
        return itemView;
    }

    private CharSequence highlight(String text) {
        if (text == null) {
            return "";
        }
        if (TextUtils.isEmpty(keyword)) {
            return text;
        }
        int start = text.indexOf(keyword);
        if (start < 0) {
            return text;
        }
        SpannableString span = new SpannableString(text);
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#0099FF")), start, start + keyword.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    private static boolean containsPerson(List<ContactPersonInfo> list, ContactPersonInfo person) {
        if (list == null || person == null) {
            return false;
        }
        for (ContactPersonInfo p : list) {
            if (p != null && TextUtils.equals(p.getPuid(), person.getPuid())) {
                return true;
            }
        }
        return false;
    }

    private static boolean containsDept(List<ContactsDepartmentInfo> list, ContactsDepartmentInfo dept) {
        if (list == null || dept == null) {
            return false;
        }
        for (ContactsDepartmentInfo d : list) {
            if (d != null && TextUtils.equals(d.getId(), dept.getId())) {
                return true;
            }
        }
        return false;
    }
}
