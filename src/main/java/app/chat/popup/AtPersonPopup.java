/*
 * Shows a popup list of group members for picking whom to mention. In single mode, a tap reports
 * the person and closes the window. The top-right button switches to multi-select mode, where
 * checkboxes add people to and remove them from the shared selectedPersons list. The caller
 * supplies rows through setPersons, sizes the window with updatePopupHeight and receives each
 * change through OnPersonSelectListener. The adapter and view holder read the popup's fields
 * directly, so changes to persons, selectedPersons, multiSelect or showRole appear on the next
 * re-bind, which setPersons, clearSelection and removeByName trigger.
 */
package app.chat.popup;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ui.GroupAvatar;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.widget.CircleImageView;
import com.hyphenate.chat.EMGroup;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.core.base.util.DisplayUtils;
import app.attachment.videoupload.ConversationManager;
import app.util2.CommonUtils2;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class AtPersonPopup extends PopupWindow implements View.OnClickListener {

    public Context context;
    public PersonAdapter personAdapter;
    public TextView doneButton;
    public RecyclerView personList;
    /**
     * Rows shown by the adapter; while null the list shows nothing, because getItemCount returns
     * 0.
     */
    public List<ContactPersonInfo> persons;
    public boolean multiSelect;
    /**
     * People ticked in multi-select mode, matched with equals both when a checkbox is bound and
     * when setPersons filters the list.
     */
    public List<ContactPersonInfo> selectedPersons = new ArrayList<>();
    public OnPersonSelectListener selectListener;
    /**
     * Member ids handed to GroupAvatar for the row whose uid is "-1" when the group is neither a
     * course group nor a class group.
     */
    public List<String> uids;

    /**
     * When false, bind hides the role tag on every row, whatever the manager value is.
     */
    public boolean showRole = true;

    public boolean isCourseGroup;
    public boolean isClassGroup;

    /**
     * The group type is read once here; bind uses the two flags to pick the avatar for the "-1"
     * row and the label for manager value 1.
     */
    public AtPersonPopup(Context context, EMGroup group, List<String> uids) {
        this.context = context;
        this.isCourseGroup = ConversationManager.isCourseGroup(group);
        this.isClassGroup = ConversationManager.isClassGroup(group);
        this.uids = uids;
        View view = LayoutInflater.from(context).inflate(R.layout.layout_at_person_popup, null);
        initViews(view);
        setContentView(view);
        // MATCH_PARENT wide, WRAP_CONTENT tall; updatePopupHeight sets the real height later.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // The button toggles the mode. The first tap relabels it and re-binds rows so checkboxes
        // appear, the next tap dismisses, and multiSelect flips after either branch.
        if (v.equals(doneButton)) {
            if (multiSelect) {
                dismiss();
            } else {
                doneButton.setText(context.getString(com.gartetor.R.string.finish));
                personAdapter.notifyDataSetChanged();
            }
            multiSelect = !multiSelect;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public void setShowRole(boolean showRole) {
        this.showRole = showRole;
    }

    private void initViews(View view) {
        doneButton = view.findViewById(R.id.tv_right);
        doneButton.setOnClickListener(this);

        personList = view.findViewById(R.id.rv_person);
        personList.setLayoutManager(new LinearLayoutManager(context));
        personAdapter = new PersonAdapter();
        personList.setAdapter(personAdapter);
    }

    /**
     * Leaves multi-select mode with nothing ticked and restores the button label that the first
     * onClick replaced.
     */
    public void clearSelection() {
        selectedPersons.clear();
        multiSelect = false;
        doneButton.setText(context.getString(R.string.multi_select));
        personAdapter.notifyDataSetChanged();
    }

    /**
     * Keeps only selected people still present in the new list: selected {A, B} with new list {B,
     * C} leaves {B}. It then re-binds every row.
     */
    public void setPersons(List<ContactPersonInfo> persons) {
        this.persons = persons;
        List<ContactPersonInfo> newSelect = new ArrayList<>();
        for (ContactPersonInfo contact : selectedPersons) {
            if (persons.contains(contact)) {
                newSelect.add(contact);
            }
        }
        this.selectedPersons = newSelect;
        personAdapter.notifyDataSetChanged();
    }

    /**
     * Height is 45dp per row plus 40dp, capped at the screen height minus inputTipHeight minus
     * 48dp. At 2 px per dp with 3 rows this gives 90*3+80 = 350px; with a 2000px screen and a
     * 300px tip the cap is 2000-300-96 = 1604px.
     */
    public void updatePopupHeight(View parent, int inputTipHeight) {
        int maxHeight = DisplayUtils.getScreenHeight(context) - inputTipHeight - DisplayUtils.dpToPx(context, 48f);
        int height = DisplayUtils.dpToPx(context, 45f) * persons.size() + DisplayUtils.dpToPx(context, 40f);
        if (height > maxHeight) {
            height = maxHeight;
        }
        // Repositions the popup against the parent with zero offsets and applies the current width
        // and the computed height.
        update(parent, 0, 0, getWidth(), height);
    }

    /**
     * Removes the first selected person whose display name equals name. The break ends the
     * for-each right after the removal, which would otherwise throw
     * ConcurrentModificationException on the next step.
     */
    public void removeByName(String name) {
        for (ContactPersonInfo info : selectedPersons) {
            if (TextUtils.equals(info.getShowName(), name)) {
                selectedPersons.remove(info);
                break;
            }
        }
        personAdapter.notifyDataSetChanged();
    }

    public class PersonAdapter extends RecyclerView.Adapter<PersonViewHolder> {

        @NonNull
        @Override
        public PersonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PersonViewHolder(LayoutInflater.from(context).inflate(R.layout.item_at_person, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull PersonViewHolder holder, int position) {
            holder.bind(persons.get(position));
        }

        @Override
        public int getItemCount() {
            return persons == null ? 0 : persons.size();
        }
    }

    public class PersonViewHolder extends RecyclerView.ViewHolder {
        public CheckBox checkBox;
        public CircleImageView avatarView;
        public GroupAvatar avatarIcon;
        public TextView nameView;
        public TextView tagView;

        public PersonViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.checkBox);
            avatarIcon = itemView.findViewById(R.id.iv_icon);
            avatarView = (CircleImageView) itemView.findViewById(R.id.ivAvatar);
            nameView = (TextView) itemView.findViewById(R.id.tvMemberName);
            tagView = (TextView) itemView.findViewById(R.id.tvMemberTag);
        }

        public void bind(ContactPersonInfo person) {
            if (multiSelect) {
                checkBox.setVisibility(View.VISIBLE);
                // The old listener is detached first because a recycled holder still carries the
                // previous row's listener, and setChecked would fire it and change the selection
                // for the wrong person.
                checkBox.setOnCheckedChangeListener(null);
                checkBox.setChecked(selectedPersons.contains(person));
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            selectedPersons.add(person);
                        } else {
                            selectedPersons.remove(person);
                        }
                        if (selectListener != null) {
                            selectListener.onSelectChanged(person, isChecked);
                        }
                    }
                });
            } else {
                checkBox.setVisibility(View.GONE);
            }

            // A row with uid "-1" shows the group-style icon instead of a loaded picture: the
            // course logo, then the class icon, otherwise a GroupAvatar built from uids.
            if (TextUtils.equals(person.getUid(), "-1")) {
                avatarIcon.setVisibility(View.VISIBLE);
                avatarView.setVisibility(View.GONE);
                if (isCourseGroup) {
                    avatarIcon.setImageResource(R.drawable.resource_course_logo);
                } else if (isClassGroup) {
                    avatarIcon.setImageResource(R.drawable.icon_class_chat);
                } else {
                    avatarIcon.setImage(uids);
                }
            } else {
                avatarView.setVisibility(View.VISIBLE);
                avatarIcon.setVisibility(View.GONE);
                CommonUtils2.loadImage(context, person.getPic(), avatarView, com.gartetor.R.drawable.icon_user_head_portrait);
            }

            nameView.setText(person.getShowName(context));

            // The manager value picks the tag: 5 uses the owner string, 1 uses teacher in class
            // groups and admin elsewhere, 3 uses customer service, and any other value hides the
            // tag.
            if (person.getManager() == 5) {
                tagView.setText(context.getString(R.string.pcenter_wechat_Owner));
                tagView.setBackgroundResource(R.drawable.bg_circular_bead_ff0099ff);
                tagView.setVisibility(View.VISIBLE);
            } else if (person.getManager() == 1) {
                tagView.setText(isClassGroup ? context.getString(R.string.teacher) : context.getString(R.string.topiclist_code_Admin));
                tagView.setBackgroundResource(R.drawable.bg_circular_bead_ffecab2e);
                tagView.setVisibility(View.VISIBLE);
            } else if (person.getManager() == 3) {
                tagView.setText(context.getString(R.string.pcenter_wechat_customer_service));
                tagView.setBackgroundResource(R.drawable.bg_validate_wechat);
                tagView.setVisibility(View.VISIBLE);
                // For value 3 the fixed customer-service header image is set after the loadImage
                // call above.
                avatarView.setImageResource(R.drawable.ic_chat_customer_service_header);
            } else {
                tagView.setVisibility(View.GONE);
            }

            if (!showRole) {
                tagView.setVisibility(View.GONE);
            }

            // In multi-select mode a row tap flips the checkbox, which runs the change listener
            // above. In single mode it reports the person as selected and closes the popup.
            itemView.setOnClickListener(view -> {
                if (multiSelect) {
                    checkBox.setChecked(!checkBox.isChecked());
                } else {
                    if (selectListener != null) {
                        selectListener.onSelectChanged(person, true);
                    }
                    dismiss();
                }
            });
        }
    }

    public void setSelectListener(OnPersonSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public interface OnPersonSelectListener {
        void onSelectChanged(ContactPersonInfo person, boolean isSelected);
    }
}
