package app.contacts.person;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.study.contacts.PersonGroup;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.widget.PersonGroupItemNewView;

import java.util.List;

/**
 * 我的分组列表: one swipe row per person group with its member count. Behind each row sit the sort,
 * rename and delete actions, passed to the OnGroupActionListener. In choice mode a row shows
 * whether its group is among the selected groups, matched by id.
 */
public class PersonGroupAdapter extends BaseAdapter {

    public List<PersonGroup> groups;
    public Context context;
    /**
     * The "choiceModelFlag" the page was opened with.
     */
    public int choiceModelFlag;
    public boolean choiceModel = false;
    public List<PersonGroup> selectedGroups;
    public OnGroupActionListener onGroupActionListener;

    public PersonGroupAdapter(List<PersonGroup> groups, Context context, int choiceModelFlag) {
        this.groups = groups;
        this.context = context;
        this.choiceModelFlag = choiceModelFlag;
    }

    public void setOnGroupActionListener(OnGroupActionListener onGroupActionListener) {
        this.onGroupActionListener = onGroupActionListener;
    }

    public void setChoiceModel(boolean choiceModel) {
        this.choiceModel = choiceModel;
    }

    public void setSelectedGroups(List<PersonGroup> selectedGroups) {
        this.selectedGroups = selectedGroups;
    }

    public boolean isSelected(PersonGroup group) {
        if (selectedGroups == null) {
            return false;
        }
        for (PersonGroup selected : selectedGroups) {
            if (selected.getId() == group.getId()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public PersonGroup getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return groups.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PersonGroupItemNewView itemView;
        if (convertView instanceof PersonGroupItemNewView) {
            itemView = (PersonGroupItemNewView) convertView;
        } else {
            itemView = (PersonGroupItemNewView) LayoutInflater.from(context).inflate(R.layout.item_person_group_new, parent, false);
        }
        final PersonGroup group = getItem(position);
        itemView.setPersonInfo(group);
        itemView.setChoiceMode(choiceModel, isSelected(group));
        itemView.sortView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onGroupActionListener != null) {
                    onGroupActionListener.onSortGroups(group);
                }
            }
        });
        itemView.renameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onGroupActionListener != null) {
                    onGroupActionListener.onEditGroup(group);
                }
            }
        });
        itemView.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onGroupActionListener != null) {
                    onGroupActionListener.onDeleteGroup(group);
                }
            }
        });
        return itemView;
    }

    /**
     * Actions behind a group row.
     */
    public interface OnGroupActionListener {
        void onDeleteGroup(PersonGroup group);

        void onSortGroups(PersonGroup group);

        void onEditGroup(PersonGroup group);
    }
}
