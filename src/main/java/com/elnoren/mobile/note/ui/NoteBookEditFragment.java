/*
 * Creates or edits a notebook folder: its name, its opened state (0 to 3, picked through a radio
 * group), and, when shared, a list of share targets shown under a header in a swipe list.
 * onCreateView inflates the page and a separate header, onViewCreated binds widgets and listeners,
 * and onActivityCreated gets the view model, copies the launch Params into it, then fills the
 * widgets and starts observing it. Every edit calls saveNoteBookState, and the save button follows
 * model.getSaveEnabled(). Saving may first fetch a users group id, then posts the notebook and
 * returns RESULT_OK to the host activity.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.viewmodel.NoteBookEditModel;
import com.elnoren.mobile.study.bean.ServiceAppConfig;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.PersonGroup;
import com.elnoren.study.contacts.ui.ContactsPersonActivity;
import com.gartetor.to.TData;
import com.gartetor.widget.CircleImageView;
import com.gartetor.widget.SwipeExpandableListView;
import com.gartetor.widget.SwipeListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import com.bumptech.glide.Glide;
import app.base.BaseFragment;
import app.swipeback.AppContext;
import app.contacts.person.GroupMemberFragment;
import app.contacts.person.LoginManager;
import app.mine.info.ProfileIntents;
import app.base.lifecycle.ActivityLauncher;
import app.image3.ImageUrlUtils;
import app.list.KeyboardUtils;
import app.util2.ToastUtils2;
import app.datalist.ListRequestCodes;
import note.detail.NoteBookSelectContactFragment;
import app.util2.CommonUtils2;
import app.base2.util.StringUtils2;
import app.util2.StringUtils3;

import java.util.ArrayList;
import java.util.List;

/**
 * Widget fields are public and are also exposed through static accessors, which the anonymous
 * listeners and observers below use to reach this instance.
 */
@NBSInstrumented
public class NoteBookEditFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Bundle key under which loadArguments looks for a Params; with no Params the screen starts a
     * new, empty notebook.
     */
    public static final String PARAMS_KEY = "params";
    /**
     * Request code for the member picker; onActivityResult handles only this code and ignores
     * every other result without calling super.
     */
    public static final int REQUEST_SELECT_MEMBERS = 9814;

    public Button leftButton;
    public Button rightButton;
    public TextView titleView;
    public ImageView deleteIcon;
    public EditText nameEdit;
    public RadioGroup statusGroup;
    public LinearLayout personalLayout;
    public LinearLayout publicLayout;
    public LinearLayout shareLayout;
    public LinearLayout shareToFriendLayout;
    /**
     * Holds headerView as its first row, so list position 0 is the header and data rows start at
     * position 1.
     */
    public SwipeListView listView;
    public View waitView;
    public TextView loadingText;
    public View openStatusView;
    /**
     * Rebuilt in setupListView; refreshAdapterView checks for null because the content observer
     * can be attached before it exists.
     */
    public NoteBookEditAdapter adapter;
    public NoteBookEditModel model;
    /**
     * Inflated in onCreateView and read by initView, so the name box and status radios live in
     * this header rather than in the fragment's root view.
     */
    public View headerView;

    /**
     * Reads the model's content LiveData on every call instead of keeping its own list, so
     * notifyDataSetChanged is enough to show a new value.
     */
    public class NoteBookEditAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A null LiveData value counts as an empty list, giving zero rows.
            return model.getContentLiveData().getValue() == null ? 0 : model.getContentLiveData().getValue().size();
        }

        @Override
        public Object getItem(int position) {
            return model.getContentLiveData().getValue() == null ? null : model.getContentLiveData().getValue().get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so positions, not ids, identify items.
            return 0L;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are inflated without a parent and then recycled, so each branch below sets
                // both avatar views' visibility again, because convertView may have shown an item
                // of another type.
                convertView = getActivity().getLayoutInflater().inflate(R.layout.fragment_notebook_edit_item, null);
            }
            View topLine = convertView.findViewById(R.id.viewTopline);
            // Only the first data row draws the top divider.
            if (position == 0) {
                topLine.setVisibility(View.VISIBLE);
            } else {
                topLine.setVisibility(View.GONE);
            }
            TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            TextView tvType = (TextView) convertView.findViewById(R.id.tvType);
            convertView.findViewById(R.id.rl_icon).setVisibility(View.VISIBLE);
            CircleImageView ivAvatar = convertView.findViewById(R.id.ivAvatar);
            CircleImageView ga_avatar = convertView.findViewById(R.id.ga_avatar);
            // Checked again because the LiveData value can change between getCount and this call;
            // a row with no matching item is hidden instead of bound.
            if (model.getContentLiveData().getValue() != null && position < model.getContentLiveData().getValue().size()) {
                final Object t = model.getContentLiveData().getValue().get(position);
                if (t instanceof PersonGroup) {
                    PersonGroup personGroup = (PersonGroup) t;
                    // Person groups and departments share the same bracketed type label.
                    tvType.setText("[" + getString(R.string.notebook_edit_persongroup) + "]");
                    tv_name.setText(personGroup.getName());
                    ivAvatar.setVisibility(View.GONE);
                    ga_avatar.setVisibility(View.VISIBLE);
                    ga_avatar.setBackgroundResource(R.drawable.notebook_persongroup_icon);
                } else if (t instanceof Group) {
                    Group group = (Group) t;
                    tvType.setText("[" + getString(R.string.notebook_edit_group) + "]");
                    tv_name.setText(group.getName());
                    ivAvatar.setVisibility(View.GONE);
                    ga_avatar.setVisibility(View.VISIBLE);
                    // Clears any person-group background left on a recycled view before the group
                    // logo, resized to 120, loads into it.
                    ga_avatar.setBackgroundResource(0);
                    CommonUtils2.loadImage(getContext(), ImageUrlUtils.getResizedUrl(group.getLogo(), 120), ga_avatar, R.drawable.icon_user_head_portrait);
                } else if (t instanceof ContactPersonInfo) {
                    ContactPersonInfo person = (ContactPersonInfo) t;
                    // Contact rows show a bare "人" label, with no brackets.
                    tvType.setText("人");
                    tv_name.setText(person.getName());
                    ivAvatar.setVisibility(View.VISIBLE);
                    ga_avatar.setVisibility(View.GONE);
                    CommonUtils2.loadImage(getContext(), person.getPic(), ivAvatar, R.drawable.icon_user_head_portrait);
                } else if (t instanceof ContactsDepartmentInfo) {
                    ContactsDepartmentInfo di = (ContactsDepartmentInfo) t;
                    tvType.setText("[" + getString(R.string.notebook_edit_persongroup) + "]");
                    tv_name.setText(di.getName());
                    ivAvatar.setVisibility(View.GONE);
                    ga_avatar.setVisibility(View.VISIBLE);
                    // Cancels any logo load still pending on this recycled view, so it can't
                    // overwrite the team or department icon set just below.
                    Glide.with(getContext()).clear(ga_avatar);
                    // getCustom() equal to 1 picks the team icon; any other value picks the
                    // department icon.
                    if (di.getCustom() == 1) {
                        ga_avatar.setImageResource(R.drawable.ic_notebook_team);
                    } else {
                        ga_avatar.setImageResource(R.drawable.ic_notebook_department);
                    }
                }
                // A new listener is made on each bind, capturing this row's item, so a recycled
                // view's delete button always acts on the item it now shows.
                convertView.findViewById(R.id.icon_next).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Click handlers here are wrapped in enter and exit calls to the
                        // instrumentation library; keep the real work between them.
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        confirmDelete(t);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                convertView.setVisibility(View.VISIBLE);
            } else {
                convertView.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * Launch arguments. noteBook null means create; pNoteBook is a parent whose opened state
     * overrides the notebook's; openedState seeds a new notebook; from becomes the model's
     * selected tab, which finishWithResult checks.
     */
    public static class Params implements Parcelable {
        public NoteBook pNoteBook;
        public NoteBook noteBook;
        public int from;
        public int openedState;

        public Params() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Written as noteBook, pNoteBook, openedState, from; Params(Parcel) must read in
            // exactly this order or the fields shift.
            dest.writeParcelable(this.noteBook, flags);
            dest.writeParcelable(this.pNoteBook, flags);
            dest.writeInt(this.openedState);
            dest.writeInt(this.from);
        }

        public Params(Parcel in) {
            this.noteBook = in.readParcelable(NoteBook.class.getClassLoader());
            this.pNoteBook = in.readParcelable(NoteBook.class.getClassLoader());
            this.openedState = in.readInt();
            this.from = in.readInt();
        }

        /**
         * Required by Parcelable so Bundle.getParcelable can rebuild Params.
         */
        public static final Creator<Params> CREATOR = new Creator<Params>() {
            @Override
            public Params createFromParcel(Parcel source) {
                return new Params(source);
            }

            @Override
            public Params[] newArray(int size) {
                return new Params[size];
            }
        };
    }


    /**
     * Run after a status row is tapped, so the tapped layout or the radio group doesn't keep
     * focus.
     */
    private void clearFieldFocus() {
        statusGroup.clearFocus();
        personalLayout.clearFocus();
        publicLayout.clearFocus();
        shareLayout.clearFocus();
        shareToFriendLayout.clearFocus();
    }

    /**
     * Maps the checked radio to a level: public 3, share 2, share with friend 1, and personal or
     * nothing checked (id -1) 0. checkOpenedStateRadio does the reverse.
     */
    private int getSelectedOpenedState() {
        int openedState = 0;
        int checkedRadioButtonId = statusGroup.getCheckedRadioButtonId();
        if (checkedRadioButtonId == R.id.rb_public_note) {
            openedState = 3;
        } else if (checkedRadioButtonId == R.id.rb_share_note) {
            openedState = 2;
        } else if (checkedRadioButtonId == R.id.rb_shareToFriend_note) {
            openedState = 1;
        } else {
            openedState = 0;
        }
        return openedState;
    }

    /**
     * Header widgets are looked up in headerView, so onCreateView must have inflated it first.
     * bindListeners runs last because it needs every field assigned.
     */
    private void initView(View view) {
        titleView = view.findViewById(R.id.tvTitle);
        nameEdit = headerView.findViewById(R.id.editName);
        deleteIcon = headerView.findViewById(R.id.iv_delete);
        leftButton = view.findViewById(R.id.btnLeft);
        rightButton = view.findViewById(R.id.btnRight);
        waitView = view.findViewById(R.id.pbWait);
        loadingText = view.findViewById(R.id.tvLoading);
        openStatusView = headerView.findViewById(R.id.vgOpenStatus);
        statusGroup = headerView.findViewById(R.id.rg_status);
        personalLayout = headerView.findViewById(R.id.ll_personnal);
        shareToFriendLayout = headerView.findViewById(R.id.ll_shareToFriend);
        publicLayout = headerView.findViewById(R.id.ll_public);
        shareLayout = headerView.findViewById(R.id.ll_share);
        listView = view.findViewById(R.id.lv);
        bindListeners();
    }

    /**
     * Needs loadArguments to have run so getNoteBook() is non-null. The name box's watcher is
     * already bound, so setText here fires it once before the radio is checked, and the
     * saveNoteBookState call below recomputes afterwards. The adapter is set up before
     * observation, and loadData runs last so its result reaches attached observers.
     */
    private void populateViews() {
        titleView.setText(model.getActionTitle());
        nameEdit.setFocusable(true);
        nameEdit.setFocusableInTouchMode(true);
        nameEdit.requestFocus();
        nameEdit.setText(model.getNoteBook().getName());
        // Puts the caret after the existing name.
        nameEdit.setSelection(nameEdit.length());
        leftButton.setTextSize(16f);
        leftButton.setTextColor(getResources().getColor(R.color.account_gray));
        waitView.setVisibility(View.GONE);
        // The spinner starts hidden, and its label is set now for when a save shows it.
        loadingText.setText(getString(R.string.note_saving));
        setupListView();
        updateFolderVisibility();
        checkOpenedStateRadio();
        setupSaveButton();
        saveNoteBookState();
        observeDataChanges();
        loadNoteBookData();
    }

    private void setupListView() {
        listView.initList();
        listView.setHasMoreData(false);
        listView.setSwipeMode(SwipeExpandableListView.DEFAULT_SWIPE_MODE);
        // The header is added before setAdapter with null data, so clicking it gives onItemClick a
        // null item.
        listView.addHeaderView(headerView, null, true);
        listView.setItemsCanFocus(true);
        listView.hideFooter();
        adapter = new NoteBookEditAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * Every click listener routes to onClick(View), which tells the views apart.
     */
    private void bindListeners() {
        rightButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        deleteIcon.setOnClickListener(this);
        personalLayout.setOnClickListener(this);
        publicLayout.setOnClickListener(this);
        shareToFriendLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        nameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // The save state is recomputed first. Text over 16 chars is cut, e.g. 17 chars become
            // the first 16, with the caret at 16 and a toast. That setText runs this watcher again
            // with 16 chars, which recomputes the save state and passes the length check.
            @Override
            public void afterTextChanged(Editable s) {
                saveNoteBook(NoteBookEditFragment.this);
                String inputName = s.toString().trim();
                // 限制标题的长度小于等于16
                if (s != null) {
                    String editable = s.toString();
                    int len = editable.length();
                    if (len > 16) {
                        getNameEdit(NoteBookEditFragment.this).setText(editable.substring(0, 16));
                        getNameEdit(NoteBookEditFragment.this).setSelection(16);
                        ToastUtils2.show(getActivity(), "最多16个字哦");
                    }
                }
                // Uses the trimmed text, so a whitespace-only name such as "   " hides the clear
                // icon.
                if (StringUtils2.isEmpty(inputName)) {
                    getDeleteIcon(NoteBookEditFragment.this).setVisibility(View.GONE);
                } else {
                    if (getDeleteIcon(NoteBookEditFragment.this).getVisibility() == View.GONE) {
                        getDeleteIcon(NoteBookEditFragment.this).setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * With no bundle or no Params, a new notebook gets an empty name and opened state
     * max(openedState, 0), e.g. -1 gives 0 and 2 stays 2. A parent's state then replaces that
     * value for new and existing notebooks alike.
     */
    private void loadArguments() {
        Bundle bundle = getArguments();
        Params params = null;
        NoteBook noteBook = null;
        NoteBook pNoteBook = null;
        int openedState = -1;
        int from = 0;
        if (bundle != null) {
            params = bundle.getParcelable(PARAMS_KEY);
            if (params != null) {
                noteBook = params.noteBook;
                pNoteBook = params.pNoteBook;
                openedState = params.openedState;
                from = params.from;
            }
        }
        // True only when an existing notebook was passed in; the model receives it as
        // parent-settings-loaded.
        boolean isParentSettingsLoaded = false;
        if (noteBook == null) {
            noteBook = new NoteBook();
            noteBook.setName("");
            noteBook.setOpenedState(openedState <= 0 ? 0 : openedState);
        } else {
            isParentSettingsLoaded = true;
        }
        // 父文件夹存在，继承父文件夹的权限
        if (pNoteBook != null) {
            noteBook.setOpenedState(pNoteBook.getOpenedState());
        }
        // Read after the parent override, so the model's level and the radios show the inherited
        // value.
        int openedState2 = noteBook.getOpenedState();
        String usersGroupId = noteBook.getUsersGroupId();
        model.setParentSettingsLoaded(isParentSettingsLoaded);
        model.setSelectedTab(from);
        model.setLevel(openedState2);
        model.setNoteBook(noteBook);
        model.setParentNoteBook(pNoteBook);
        model.setUsersGroupId(usersGroupId);
    }

    /**
     * A state outside 0 to 3 leaves the group as it is in the layout.
     */
    private void checkOpenedStateRadio() {
        int openedState = model.getNoteBook().getOpenedState();
        if (openedState == 0) {
            statusGroup.check(R.id.rb_personnal_note);
        } else if (openedState == 1) {
            statusGroup.check(R.id.rb_shareToFriend_note);
        } else if (openedState == 2) {
            statusGroup.check(R.id.rb_share_note);
        } else if (openedState == 3) {
            statusGroup.check(R.id.rb_public_note);
        }
    }

    /**
     * The opened-state section is hidden for subfolders (state comes from the parent) or when the
     * app config's notefolderIsPrivate is 1; otherwise it keeps its layout visibility.
     */
    private void updateFolderVisibility() {
        if (model.getParentNoteBook() != null) {
            openStatusView.setVisibility(View.GONE);
        } else {
            if (ServiceAppConfig.getCurConfig().getNotefolderIsPrivate() == 1) {
                openStatusView.setVisibility(View.GONE);
            }
        }
    }

    private void loadNoteBookData() {
        model.loadData();
    }

    private void observeDataChanges() {
        // Tied to the fragment's lifecycle. It only triggers a redraw, because the adapter reads
        // the LiveData value itself.
        model.getContentLiveData().observe(this, new Observer<List<Parcelable>>() {
            @Override
            public void onChanged(@Nullable List<Parcelable> objects) {
                refreshAdapter(NoteBookEditFragment.this);
            }
        });
    }

    private void refreshAdapterView() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Static bridge so the anonymous observer can reach the private refresh.
     */
    public static void refreshAdapter(final NoteBookEditFragment fragment) {
        fragment.refreshAdapterView();
    }

    /**
     * Both branches keep the button visible; disabling only greys its text and stops clicks.
     */
    private void updateRightButton(boolean enable) {
        if (enable) {
            rightButton.setTextColor(Color.parseColor("#0099FF"));
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setClickable(true);
        } else {
            rightButton.setTextColor(Color.parseColor("#999999"));
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setClickable(false);
        }
    }

    /**
     * Unlike saveNoteBookToServer, the name isn't trimmed here. Whether share is selected is also
     * passed on its own, so the model can weigh the chosen targets.
     */
    private void saveNoteBookState() {
        String inputName = nameEdit.getText() == null ? "" : nameEdit.getText().toString();
        int selectedOpenedState = getSelectedOpenedState();
        boolean isShareSelected = statusGroup.getCheckedRadioButtonId() == R.id.rb_share_note;
        model.updateSaveEnabled(inputName, selectedOpenedState, isShareSelected);
    }

    public static void saveNoteBook(final NoteBookEditFragment fragment) {
        fragment.saveNoteBookState();
    }

    public static EditText getNameEdit(NoteBookEditFragment fragment) {
        return fragment.nameEdit;
    }

    public static ImageView getDeleteIcon(NoteBookEditFragment fragment) {
        return fragment.deleteIcon;
    }

    public static View getWaitView(NoteBookEditFragment fragment) {
        return fragment.waitView;
    }

    public static NoteBookEditModel getModel(NoteBookEditFragment fragment) {
        return fragment.model;
    }

    /**
     * No users group id and no contacts means a direct save. A top-level notebook with contacts
     * goes through saveWithNewGroup to get a group id first. Any other case, e.g. a subfolder with
     * contacts or a notebook with an id but no contacts, saves directly.
     */
    private void onSaveClicked() {
        if (TextUtils.isEmpty(model.getNoteBook().getUsersGroupId()) && model.getContactPersons().isEmpty()) {
            saveNoteBookToServer();
        } else {
            if (model.getParentNoteBook() == null && !model.getContactPersons().isEmpty()) {
                if (model.getContactPersons().isEmpty()) {
                    model.setUsersGroupId("");
                    saveNoteBookToServer();
                } else {
                    saveWithNewGroup();
                }
            } else {
                saveNoteBookToServer();
            }
        }
    }

    /**
     * The name is trimmed. The spinner stays up until a result arrives. -500 shows any error and
     * keeps the screen open. 1 runs updateNoteBook, which hides the spinner later, then finishes.
     * Any other code hides it and finishes too.
     */
    private void saveNoteBookToServer() {
        String inputName = nameEdit.getText() == null ? "" : nameEdit.getText().toString().trim();
        int openedState = getSelectedOpenedState();
        waitView.setVisibility(View.VISIBLE);

        model.saveNoteBook(inputName, openedState).observe(this, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> result) {
                if (result == null) {
                    getWaitView(NoteBookEditFragment.this).setVisibility(View.GONE);
                    return;
                }

                int resultCode = result.getResult();
                if (resultCode == -500) {
                    getWaitView(NoteBookEditFragment.this).setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(result.getErrorMsg())) {
                        ToastUtils2.show(getActivity(), result.getErrorMsg());
                    }
                } else if (resultCode == 1) {
                    updateNoteBook(getModel(NoteBookEditFragment.this).getNoteBook());
                    finishWithResult();
                } else {
                    getWaitView(NoteBookEditFragment.this).setVisibility(View.GONE);
                    finishWithResult();
                }
            }
        });
    }

    /**
     * Always reports RESULT_OK, but the activity is only finished when the selected tab isn't
     * ListRequestCodes.requestCode20.
     */
    public void finishWithResult() {
        getActivity().setResult(Activity.RESULT_OK);
        if (model.getSelectedTab() != ListRequestCodes.requestCode20) {
            getActivity().finish();
        }
    }

    private void setupSaveButton() {
        rightButton.setText(getString(R.string.note_Save));
        rightButton.setTextSize(16f);
        rightButton.setVisibility(View.VISIBLE);
        // A null value from the LiveData is treated as disabled.
        model.getSaveEnabled().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean enabled) {
                if (enabled == null) {
                    enabled = false;
                }
                updateRightButton(enabled);
            }
        });
    }

    /**
     * Static bridge so saveWithNewGroup's observer can start the save.
     */
    public static void submitNoteBook(final NoteBookEditFragment fragment) {
        fragment.saveNoteBookToServer();
    }

    /**
     * More than 100 contacts are refused with a toast and no request; 100 is allowed. In the
     * observer the parameter named model hides the field, so inside onChanged model is the server
     * result, not the view model.
     */
    public void saveWithNewGroup() {
        if (model.getContactPersons().size() > 100) {
            ToastUtils2.show(getActivity(), "共享给个人人数超过限制，建议去创建分组");
            return;
        }
        waitView.setVisibility(View.VISIBLE);
        model.fetchUsersGroupId().observe(this, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> model) {
                if (model == null) {
                    getWaitView(NoteBookEditFragment.this).setVisibility(View.GONE);
                    return;
                }

                // Continues only on result 1 with non-null data; otherwise it shows the server
                // message or a fallback and stays on screen.
                if (model.getResult() != 1 || model.getData() == null) {
                    getWaitView(NoteBookEditFragment.this).setVisibility(View.GONE);
                    String errorMsg = model.getErrorMsg();
                    if (StringUtils3.isEmpty(errorMsg)) {
                        errorMsg = "抱歉，请稍后再试";
                    }
                    ToastUtils2.show(getActivity(), errorMsg);
                } else {
                    submitNoteBook(NoteBookEditFragment.this);
                }
            }
        });
    }

    public void hideKeyboard() {
        KeyboardUtils.hide(nameEdit);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v.equals(leftButton)) {
            hideKeyboard();
            getActivity().setResult(Activity.RESULT_CANCELED);
            getActivity().finish();
        } else if (v.equals(rightButton)) {
            // 点"保存"
            onSaveClicked();
        } else if (v.equals(deleteIcon)) {
            // Clearing the text fires the watcher, which hides this icon and recomputes the save
            // state.
            nameEdit.setText("");
            nameEdit.setSelection(0);
        } else if (v.getId() == R.id.ll_personnal) {   // 私密按钮
            statusGroup.check(R.id.rb_personnal_note);
            hideKeyboard();
            model.clearContent();
            saveNoteBookState();
            clearFieldFocus();
        } else if (v.getId() == R.id.ll_public) {   // 开放按钮
            statusGroup.check(R.id.rb_public_note);
            hideKeyboard();
            model.clearContent();
            saveNoteBookState();
            clearFieldFocus();
        } else if (v.getId() == R.id.ll_shareToFriend) {   // 和好友共享按钮
            statusGroup.check(R.id.rb_shareToFriend_note);
            hideKeyboard();
            model.clearContent();
            saveNoteBookState();
            clearFieldFocus();
        } else if (v.getId() == R.id.ll_share) {   // 共享按钮
            statusGroup.check(R.id.rb_share_note);
            hideKeyboard();
            // The picker is opened before publishContent, so it receives the current selections;
            // the chosen targets come back in onActivityResult.
            openSelectActivity(this, REQUEST_SELECT_MEMBERS);
            model.publishContent();
            saveNoteBookState();
            clearFieldFocus();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Only the OK button removes the item, then the save state is recomputed because the target
     * list changed.
     */
    public void confirmDelete(final Object c) {
        CustomerDialog customerDialog = new CustomerDialog(getActivity());
        customerDialog.setMessage(AppContext.getString(R.string.comment__delete_message))
                .setCancelButton(getString(R.string.comment_cancle), null)
                .setOkButton(getString(R.string.comment_delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getModel(NoteBookEditFragment.this).removeItem(c);
                        saveNoteBook(NoteBookEditFragment.this);
                    }
                }).show();
    }

    public void openSelectActivity(Fragment fragment, int requestCode) {
        Bundle args = new Bundle();
        // The casts need the model's lists to be ArrayList instances, or a ClassCastException is
        // thrown. These keys match the ones onActivityResult reads back.
        args.putParcelableArrayList("selectedGroupItems", (ArrayList<? extends Parcelable>) model.getGroups());
        args.putParcelableArrayList("selectPersonGroups", (ArrayList<? extends Parcelable>) model.getPersonGroups());
        args.putParcelableArrayList("selectedItems", (ArrayList<? extends Parcelable>) model.getContactPersons());
        args.putParcelableArrayList("selectedDeptItems", (ArrayList<? extends Parcelable>) model.getDepartments());
        args.putString("usersGroupId", model.getUsersGroupId());
        // Launched from the fragment, so the result comes back to this fragment's
        // onActivityResult.
        ActivityLauncher.launch(fragment, NoteBookSelectContactFragment.class, args, requestCode);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        // The header row yields null here and is skipped. Any swiped-open rows are closed before
        // opening a detail screen for the tapped target type.
        Object item = parent.getItemAtPosition(position);
        if (item != null && getActivity() != null) {
            listView.closeOpenedItems();
            if (item instanceof PersonGroup) {
                openPersonGroup((PersonGroup) item, getActivity());
            } else if (item instanceof Group) {
                openGroup((Group) item, getActivity());
            } else if (item instanceof ContactPersonInfo) {
                openPersonChat((ContactPersonInfo) item, getActivity());
            } else if (item instanceof ContactsDepartmentInfo) {
                openDepartment((ContactsDepartmentInfo) item, getActivity());
            }
        }
        NBSActionInstrumentation.onItemClickExit();
    }

    public void openPersonChat(ContactPersonInfo info, Activity activity) {
        if (info != null) {
            // Opens the contact's profile by puid.
            activity.startActivity(ProfileIntents.createProfileIntent(activity, info.getPuid()));
        }
    }

    public void openGroup(Group group, Activity activity) {
        if (group != null) {
            Bundle args = new Bundle();
            args.putString("groupId", group.getId());
            ActivityLauncher.launch(activity, GroupMemberFragment.class, args);
        }
    }

    public void openPersonGroup(PersonGroup group, Activity activity) {
        if (group != null) {
            Bundle args = new Bundle();
            args.putParcelable("personGroup", group);
            args.putBoolean("isShowAll", false);
            ActivityLauncher.launch(activity, LoginManager.class, args);
        }
    }

    public void openDepartment(ContactsDepartmentInfo info, Activity activity) {
        if (info != null) {
            Intent yetIntent = new Intent(activity, ContactsPersonActivity.class);
            Bundle bd = new Bundle();
            bd.putParcelable("dept", info);
            yetIntent.putExtras(bd);
            activity.startActivity(yetIntent);
        }
    }

    public static void setRightButtonEnabled(final NoteBookEditFragment fragment, final boolean enabled) {
        fragment.updateRightButton(enabled);
    }

    /**
     * Calls the model's removeNoteBook on the saved notebook and hides the spinner on any
     * callback. Result 1 finishes the activity; anything else shows a no-network toast.
     * saveNoteBookToServer calls finishWithResult right after this, so it doesn't wait for this
     * result.
     */
    public void updateNoteBook(NoteBook nb) {
        model.removeNoteBook(nb).observe(this, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> result) {
                getWaitView(NoteBookEditFragment.this).setVisibility(View.GONE);
                if (result == null) {
                    return;
                }

                if (result.getResult() == 1) {
                    getActivity().finish();
                } else {
                    ToastUtils2.show(getActivity(), R.string.message_no_network);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The model must exist before loadArguments writes into it. It is scoped to this fragment,
        // and loadArguments refills it from the arguments each time this runs.
        model = ViewModelProviders.of(this).get(NoteBookEditModel.class);
        loadArguments();
        populateViews();
    }

    /**
     * isFromGroup tells which list came back: 2 person groups, 1 groups, 3 contacts (passed to
     * addContactPersons, unlike the replace calls), 4 departments, 5 groups and departments. An
     * unknown value changes nothing but still recomputes the save state. A cancel or missing data
     * falls through to super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SELECT_MEMBERS) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                int isFromGroup = data.getIntExtra("isFromGroup", 0);
                if (isFromGroup == 2) {
                    ArrayList<PersonGroup> pGroups = data.getParcelableArrayListExtra("selectPersonGroups");
                    model.replacePersonGroups(pGroups);
                } else if (isFromGroup == 1) {
                    ArrayList<Group> mGroups = data.getParcelableArrayListExtra("selectedGroupItems");
                    model.replaceGroups(mGroups);
                } else if (isFromGroup == 3) {
                    ArrayList<ContactPersonInfo> ps = data.getParcelableArrayListExtra("selectedItems");
                    model.addContactPersons(ps);
                } else if (isFromGroup == 4) {
                    ArrayList<ContactsDepartmentInfo> ds = data.getParcelableArrayListExtra("selectedDeptItems");
                    model.replaceDepartments(ds);
                } else if (isFromGroup == 5) {
                    ArrayList<Group> tGroups = data.getParcelableArrayListExtra("selectedGroupItems");
                    model.replaceGroups(tGroups);
                    ArrayList<ContactsDepartmentInfo> tps = data.getParcelableArrayListExtra("selectedDeptItems");
                    model.replaceDepartments(tps);
                }
                saveNoteBookState();
                return;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    public NBSTraceUnit traceUnit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(NoteBookEditFragment.class.getName(), "com.elnoren.mobile.note.ui.NoteBookEditFragment", container);
        View view = inflater.inflate(R.layout.fragment_notebook_edit, container, false);
        // Inflated without a parent because addHeaderView attaches it to the list later.
        headerView = inflater.inflate(R.layout.fragment_notebook_edit_header, null);
        NBSFragmentSession.fragmentOnCreateViewEnd(NoteBookEditFragment.class.getName(), "com.elnoren.mobile.note.ui.NoteBookEditFragment");
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Each lifecycle override below calls the instrumentation library before and after super,
        // keyed by this class name.
        NBSTraceEngine.startTracingInFragment(NoteBookEditFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(NoteBookEditFragment.class.getName());
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(NoteBookEditFragment.class.getName(), "com.elnoren.mobile.note.ui.NoteBookEditFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(NoteBookEditFragment.class.getName(), "com.elnoren.mobile.note.ui.NoteBookEditFragment");
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(NoteBookEditFragment.class.getName(), "com.elnoren.mobile.note.ui.NoteBookEditFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(NoteBookEditFragment.class.getName(), "com.elnoren.mobile.note.ui.NoteBookEditFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(NoteBookEditFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, NoteBookEditFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
