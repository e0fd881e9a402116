/*
 * A contact list row that shows a person's name, avatar, labels and a description line, with
 * select, invite, delete, call and SMS actions. onFinishInflate caches the child views and wires
 * the call and SMS buttons to onClick, so every binder and setter needs inflation first. Callers
 * set contactMark and hasSearch, then bind a ContactPersonInfo with bindPerson,
 * bindPersonWithOptions or bindData. Each binder ends in refreshDesc, which reads the contactMark
 * and hasSearch fields, so those setters must come before binding. Selection changes are reported
 * through PersonItemListener.
 */
package com.elnoren.study.contacts.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.datalist.TitleProvider;
import app.image3.TextHighlighter;
import common.imageloader.ImageLoader2;
import app.swipeback.view.ViewUtils;
import app.util2.CommonUtils2;
import app.util2.DensityUtils;

import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class PersonItemView extends LinearLayout implements View.OnClickListener {
    /**
     * Static, so one switch covers every row. When it is false, each bind shows the default head
     * portrait instead of loading the person's picture.
     */
    public static boolean picLoadEnabled = true;
    public ContactPersonInfo person;
    public Context context;
    public ImageView photoView;
    public TextView nameView;
    public TextView attentionMeView;
    public TextView descView;
    public TextView inviteView;
    public TextView deleteView;
    public TextView attentionView;
    public ViewGroup nameContainer;
    public View line0, searchLine, line;
    public CheckBox selectBox;
    public View itemContainer;
    public ImageView phoneCallBtn;
    public ImageView phoneMessageBtn;
    public LinearLayout attentionLayout;
    public StatisUserDataView flowerView;
    public TextView selfCreateView;
    public TextView notActiveView;
    public PersonItemListener personItemListener;
    /**
     * Set by setSelect. toggleSelect and the name-container click change the checkbox only while
     * it is true.
     */
    public boolean selectMode = false;
    public int fromSource;
    /**
     * Stored by setContactMark. refreshDesc hides the description when it is 1.
     */
    public int contactMark;
    public ImageLoader2 imageLoader = ImageLoader2.getInstance();
    /**
     * Chooses the description order in refreshDesc: the remark comes first when searching, and the
     * department comes first otherwise.
     */
    public boolean hasSearch = false;

    public PersonItemView(Context context) {
        this(context, null);
    }

    public PersonItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        itemContainer = findViewById(R.id.itemContainer);
        photoView = (ImageView) findViewById(R.id.ivPhoto);
        nameView = (TextView) findViewById(R.id.tv_name);
        nameContainer = (ViewGroup) findViewById(R.id.vg_name);
        line0 = findViewById(R.id.v_line0);
        searchLine = findViewById(R.id.v_search_line);
        line = findViewById(R.id.v_line);
        selfCreateView = (TextView) findViewById(R.id.tv_self_create);
        notActiveView = (TextView) findViewById(R.id.tv_not_active);
        selectBox = (CheckBox) findViewById(R.id.cb_selected);
        // Taps on the box itself do not toggle it. Its state changes only through toggleSelect,
        // setChecked or the name-container click.
        selectBox.setClickable(false);
        inviteView = (TextView) findViewById(R.id.tvInvite);
        deleteView = (TextView) findViewById(R.id.tvDelete);
        attentionView = (TextView) findViewById(R.id.tv_attention);
        attentionLayout = (LinearLayout) findViewById(R.id.linearl_attention);
        attentionMeView = (TextView) findViewById(R.id.tvAttentionMe);
        flowerView = (StatisUserDataView) findViewById(R.id.userFlower);
        descView = (TextView) findViewById(R.id.tv_desc);
        phoneCallBtn = (ImageView) ViewUtils.findView(this, R.id.btnPhoneCall);
        phoneMessageBtn = (ImageView) ViewUtils.findView(this, R.id.btnPhoneMessage);
        phoneCallBtn.setOnClickListener(this);
        phoneMessageBtn.setOnClickListener(this);
    }

    public void setFrom(int from) {
        this.fromSource = from;
    }

    public void setContactMark(int contactMark) {
        this.contactMark = contactMark;
    }

    public void setHasSearch(boolean hasSearch) {
        this.hasSearch = hasSearch;
    }

    /**
     * Picks one text for descView by priority and hides the view when nothing applies. contactMark
     * 1 always hides it. While searching, the order is description, then deptDesc. Otherwise it is
     * deptDesc, then showDesc, then dept. For example, with hasSearch false, empty deptDesc and
     * showDesc, and dept set, the dept is shown; if dept is empty as well, the view ends up GONE.
     */
    private void refreshDesc() {
        if (contactMark == 1) {
            descView.setVisibility(View.GONE);
        } else {
            if (hasSearch) {
                String remark = person.getDescription();
                if (!TextUtils.isEmpty(remark)) {
                    descView.setVisibility(View.VISIBLE);
                    descView.setText(remark);
                } else {
                    if (!TextUtils.isEmpty(person.getDeptDesc())) {
                        descView.setText(person.getDeptDesc());
                        descView.setVisibility(View.VISIBLE);
                    } else {
                        descView.setVisibility(View.GONE);
                    }
                }
            } else {
                if (!TextUtils.isEmpty(person.getDeptDesc())) {
                    descView.setText(person.getDeptDesc());
                    descView.setVisibility(View.VISIBLE);
                } else {
                    // Visibility is set to VISIBLE before the inner check and reset to GONE if the
                    // fallback is also empty, so only the final state counts.
                    if (TextUtils.isEmpty(person.getShowDesc())) {
                        descView.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(person.getDept())) {
                            descView.setText(person.getDept());
                        } else {
                            descView.setVisibility(View.GONE);
                        }
                    } else {
                        descView.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(person.getShowDesc())) {
                            descView.setText(person.getShowDesc());
                        } else {
                            descView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Binds the name, labels, avatar and description. isShowPersonalSelfCreate decides line0 only
     * for showType 3 rows; line0 keeps its previous visibility for all other rows.
     */
    public void bindPersonWithOptions(ContactPersonInfo person, int from, int contactMark, boolean isShowPersonalSelfCreate) {
        this.person = person;
        String name = this.person.getShowName(context);
        // When the hosting context provides a title text, the matching part of the name is
        // highlighted through TextHighlighter.
        if (getContext() instanceof TitleProvider) {
            SpannableStringBuilder highlightTitle = TextHighlighter.highlight(name, ((TitleProvider) getContext()).getTitleText());
            nameView.setText(highlightTitle);
        } else {
            nameView.setText(name);
        }
        boolean showSelfCreate = false;
        // The label rules run in order and later ones win. cata 2 or 6, or showType 2, picks the
        // own-collection label. showType 3 switches to the owner label, 1 clears it and 4 sets a
        // literal label. Status 2 clears it last.
        if (this.person.getCata() == 2 || this.person.getCata() == 6 || this.person.getShowType() == 2) {
            selfCreateView.setText(context.getString(R.string.bookCollections_Own));
            showSelfCreate = true;
        }
        if (this.person.getShowType() == 3) {
            selfCreateView.setText(R.string.message_owner);
            showSelfCreate = true;
            if (isShowPersonalSelfCreate) {
                line0.setVisibility(View.VISIBLE);
            } else {
                line0.setVisibility(View.GONE);
            }
        } else if (this.person.getShowType() == 1) {
            showSelfCreate = false;
        } else if (this.person.getShowType() == 4) {
            selfCreateView.setText("蓝鲸用户");
            showSelfCreate = true;
        }
        // Status 2 marks the person as not active: the not-active tag shows and the label chosen
        // above is suppressed.
        if (this.person.getStatus() == 2) {
            notActiveView.setVisibility(View.VISIBLE);
            flowerView.setVisibility(View.GONE);

            showSelfCreate = false;
        } else {
            notActiveView.setVisibility(View.GONE);
            flowerView.setVisibility(View.GONE);
        }
        if (showSelfCreate == false) {
            selfCreateView.setVisibility(View.GONE);
        } else {
            // The own-collection label is never shown here, even when chosen above. For example,
            // cata 2 with showType 0 sets that text and showSelfCreate true, yet this check hides
            // it. bindPerson has no such check and shows the label.
            if (selfCreateView.getText().toString().trim().equals(context.getString(R.string.bookCollections_Own))) {
                selfCreateView.setVisibility(View.GONE);
            } else {
                selfCreateView.setVisibility(View.VISIBLE);
            }
        }
        // Binding always leaves flowerView hidden, so setShowExtra must be called after binding to
        // show it.
        flowerView.setVisibility(View.GONE);
        if (picLoadEnabled) {
            CommonUtils2.loadImage(getContext(), this.person.getPic(), photoView, R.drawable.icon_user_head_portrait);
        } else {
            photoView.setImageResource(R.drawable.icon_user_head_portrait);
        }
        this.refreshDesc();
    }

    /**
     * Follows the same steps as bindPersonWithOptions, except that line0 is never touched and the
     * own-collection label stays visible when chosen.
     */
    public void bindPerson(ContactPersonInfo person, int from) {
        this.person = person;

        String name = this.person.getShowName(context);
        if (getContext() instanceof TitleProvider) {
            SpannableStringBuilder highlightTitle = TextHighlighter.highlight(name, ((TitleProvider) getContext()).getTitleText());

            nameView.setText(highlightTitle);
        } else {
            nameView.setText(name);
        }

        boolean showSelfCreate = false;
        if (this.person.getCata() == 2 || this.person.getCata() == 6 || this.person.getShowType() == 2) {
            selfCreateView.setText(context.getString(R.string.bookCollections_Own));
            showSelfCreate = true;
        }

        if (this.person.getShowType() == 3) {
            selfCreateView.setText(R.string.message_owner);
            showSelfCreate = true;
        } else if (this.person.getShowType() == 1) {
            showSelfCreate = false;
        } else if (this.person.getShowType() == 4) {
            selfCreateView.setText("蓝鲸用户");
            showSelfCreate = true;
        }

        if (this.person.getStatus() == 2) {
            notActiveView.setVisibility(View.VISIBLE);
            flowerView.setVisibility(View.GONE);

            showSelfCreate = false;
        } else {
            notActiveView.setVisibility(View.GONE);
            flowerView.setVisibility(View.GONE);
        }
        if (showSelfCreate == false) {
            selfCreateView.setVisibility(View.GONE);
        } else {
            selfCreateView.setVisibility(View.VISIBLE);
        }
        flowerView.setVisibility(View.GONE);
        if (picLoadEnabled) {
            CommonUtils2.loadImage(getContext(), this.person.getPic(), photoView, R.drawable.icon_user_head_portrait);
        } else {
            photoView.setImageResource(R.drawable.icon_user_head_portrait);
        }
        this.refreshDesc();
    }

    /**
     * Binds the person for a department list. The own row (selfId) shows no actions; with a
     * department shown above, line0 separates the persons from it. showPosition picks the
     * source passed to bindPerson.
     */
    public void bindData(ContactPersonInfo person, int showPosition, int selfId, boolean deptShown) {
        bindPersonWithOptions(person, showPosition, contactMark, deptShown);
        // uid is a string, so selfId is converted before the comparison. Only the own row is
        // changed; other rows keep the invite and delete visibility set earlier, for example by
        // setOperations.
        if (TextUtils.equals(person.getUid(), String.valueOf(selfId))) {
            inviteView.setVisibility(View.GONE);
            deleteView.setVisibility(View.GONE);
        }
    }

    /**
     * Which actions the row offers: invite and delete (remove from the list).
     */
    public void setOperations(boolean canInvite, boolean canDelete) {
        // Each flag sets its button directly. Unlike setRightButtons, this leaves itemContainer's
        // margin unchanged.
        inviteView.setVisibility(canInvite ? View.VISIBLE : View.GONE);
        deleteView.setVisibility(canDelete ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows or hides the flower statistics of the person.
     */
    public void setShowExtra(boolean showExtra) {
        flowerView.setVisibility(showExtra ? View.VISIBLE : View.GONE);
    }

    public ContactPersonInfo getPersonInfo() {
        return person;
    }

    public void setPersonItemListener(PersonItemListener personItemListener) {
        this.personItemListener = personItemListener;
    }

    /**
     * Only shows or hides the box and keeps the checked state, so leaving and re-entering select
     * mode shows the earlier check.
     */
    public void setSelect(boolean status) {
        selectMode = status;

        if (status) {
            selectBox.setVisibility(View.VISIBLE);
        } else {
            selectBox.setVisibility(View.GONE);
        }

    }


    /**
     * In select mode this flips the check, swaps the button drawable to match, then reports the
     * new state to the listener if one is set. Outside select mode nothing changes for any person
     * type.
     */
    public void toggleSelect() {
        if (selectMode) {
            if (selectBox.isChecked()) {
                selectBox.setChecked(false);
                selectBox.setButtonDrawable(R.drawable.state_unchecked);
            } else {
                selectBox.setChecked(true);
                selectBox.setButtonDrawable(R.drawable.group_member_checked);
            }

            if (personItemListener != null) {
                personItemListener.onSelectChanged(person, selectBox.isChecked());
            }
        } else {
            if (person.getType() == 4) {
                return;
            }
        }

    }


    @Override
    public void onClick(View v) {
        // The enter and exit calls bracket the whole handler for the click instrumentation; a
        // return added between them would skip the exit.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v == nameContainer) {
            if (selectMode) {
                // Unlike toggleSelect, this path flips the check without changing the button
                // drawable.
                if (selectBox.isChecked()) {
                    selectBox.setChecked(false);
                } else {
                    selectBox.setChecked(true);
                }

                if (personItemListener != null) {
                    personItemListener.onSelectChanged(person, selectBox.isChecked());
                }
            }
        } else if (v.equals(phoneCallBtn)) {
            // ACTION_CALL starts the call straight away and needs the CALL_PHONE permission.
            // Without it, the dialer is opened with the number instead.
            callPhone(person.getPhone());
        } else if (v.equals(phoneMessageBtn)) {
            sendSms(person.getPhone());
        }

        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Button widths are fixed at 60dp for invite and 56dp for delete. The negative right margin
     * equals the width of the visible buttons: both shown gives minus 116dp, delete only gives
     * minus 56dp and none gives zero. itemContainer therefore reaches that far past the row's
     * right edge.
     */
    public void setRightButtons(boolean showInvite, boolean showDelete) {
        MarginLayoutParams layoutParams = (MarginLayoutParams) itemContainer.getLayoutParams();

        int visibleWidth = 0;

        if (showInvite) {
            inviteView.setVisibility(View.VISIBLE);
            visibleWidth += 60;
        } else {
            inviteView.setVisibility(View.GONE);
        }

        if (showDelete) {
            deleteView.setVisibility(View.VISIBLE);
            visibleWidth += 56;
        } else {
            deleteView.setVisibility(View.GONE);
        }

        layoutParams.rightMargin = -DensityUtils.dp2px(getContext(), visibleWidth);

        itemContainer.setLayoutParams(layoutParams);
    }

    /**
     * Sets the box without notifying PersonItemListener, unlike toggleSelect.
     */
    public void setChecked(boolean newChecks) {
        selectBox.setChecked(newChecks);
    }

    private void sendSms(String receiver) {
        // The smsto scheme with ACTION_SENDTO opens a messaging app addressed to the person's
        // number.
        Uri uri = Uri.parse("smsto:" + receiver);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        getContext().startActivity(intent);
    }


    private void callPhone(String phoneNum) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum));
        try {
            getContext().startActivity(intent);
        } catch (SecurityException e) {
            getContext().startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum)));
        }
    }

    /**
     * Receives the person and the box's checked state after each change made by toggleSelect or
     * the name-container click.
     */
    public interface PersonItemListener {
        public void onSelectChanged(ContactPersonInfo person, boolean status);
    }
}
