package app.classtask;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elnoren.mobile.R;
import com.elnoren.study.contacts.ContactPersonInfo;

import app.util2.StringUtils3;

import java.util.List;

/**
 * Rows of class members: photo and name, and in choice mode a check box that is ticked for the
 * selected persons; persons selected before the screen opened stay ticked and disabled. Persons
 * are matched by puid.
 */
public class ContactPersonAdapter extends RecyclerView.Adapter<ContactPersonAdapter.ViewHolder> {

    private final Context context;
    private final List<ContactPersonInfo> persons;
    private boolean choiceMode;
    private List<ContactPersonInfo> selectedPersons;
    private List<ContactPersonInfo> initialSelected;

    public ContactPersonAdapter(Context context, List<ContactPersonInfo> persons) {
        this.context = context;
        this.persons = persons;
    }

    public void setChoiceMode(boolean choiceMode) {
        this.choiceMode = choiceMode;
    }

    public void setSelectedPersons(List<ContactPersonInfo> selectedPersons) {
        this.selectedPersons = selectedPersons;
    }

    public void setInitialSelected(List<ContactPersonInfo> initialSelected) {
        this.initialSelected = initialSelected;
    }

    public ContactPersonInfo getItem(int position) {
        return persons.get(position);
    }

    @Override
    public int getItemCount() {
        return persons.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_person, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ContactPersonInfo person = persons.get(position);
        holder.name.setText(person.getName());
        holder.desc.setVisibility(View.GONE);
        Glide.with(context).load(person.getPic()).into(holder.photo);
        if (choiceMode) {
            boolean initial = contains(initialSelected, person);
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(initial || contains(selectedPersons, person));
            holder.checkBox.setEnabled(!initial);
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }
    }

    private static boolean contains(List<ContactPersonInfo> list, ContactPersonInfo person) {
        if (list == null) {
            return false;
        }
        for (ContactPersonInfo item : list) {
            if (StringUtils3.isEqual(item.getPuid(), person.getPuid())) {
                return true;
            }
        }
        return false;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;
        ImageView photo;
        TextView name;
        TextView desc;

        ViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.cb_selected);
            photo = itemView.findViewById(R.id.ivPhoto);
            name = itemView.findViewById(R.id.tv_name);
            desc = itemView.findViewById(R.id.tv_desc);
            checkBox.setClickable(false);
        }
    }
}
