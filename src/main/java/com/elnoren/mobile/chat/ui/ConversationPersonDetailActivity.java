/*
 * Shows details of a single chat partner, passed in the launching intent as a parcelable contact:
 * avatar, name and a footer bound to the same person, plus a row for adding more members to a
 * group chat. onCreate binds the views first, then reads the contact and fills the screen, so
 * initData relies on both being in place. One listener handles clicks by comparing the clicked
 * view by identity. The member avatar opens a contact picker with this person preselected, the
 * person's avatar opens their profile, and the add-friend label opens friend validation. Results
 * from those screens are handled in onActivityResult by request code.
 */
package com.elnoren.mobile.chat.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.widget.ConversationPersonFooter;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.contacts.selection.ContactSelectionHolder;
import app.contacts.person.AllContactNewFragment2;
import app.mine.info.ProfileIntents;
import app.base.lifecycle.BaseActivity;
import app.base.lifecycle.ActivityLauncher;
import app.datalist.ListRequestCodes;
import app.util2.AppConfig;
import app.util2.CommonUtils2;

import java.util.ArrayList;

@NBSInstrumented
public class ConversationPersonDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes distinguish the contact picker's result from the friend validation screen's
     * result in onActivityResult.
     */
    public final static int REQUEST_SELECT_MEMBERS = 22;
    public final static int REQUEST_VALIDATE_FRIEND = 3;
    /**
     * Sent to the picker under the chatSign key.
     */
    public final static int CHAT_SIGN = 2;

    public Button backButton;
    public ContactPersonInfo contactPerson;
    public TextView titleView;
    public ConversationPersonFooter footer;

    public ImageView avatarView;
    public ImageView memberAvatarView;
    public TextView nameView;
    public TextView addFriendView;
    public ViewGroup userLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(ConversationPersonDetailActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation_person_detail);

        initViews();

        titleView.setText(getString(R.string.pcenter_wechat_chat_info));
        // Must be read before initData, whose showPersonInfo calls methods on it.
        contactPerson = getIntent().getParcelableExtra("personInfo");

        initData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    private void initData() {
        footer.setPersonData(contactPerson);
        showPersonInfo();

        // Smart-service contacts hide the add-members row; the row may already be hidden by the
        // feature check in initViews.
        if (isSmartServicePerson()) {
            userLayout.setVisibility(View.GONE);
        }

        memberAvatarView.setOnClickListener(this);
        avatarView.setOnClickListener(this);
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        backButton = (Button) findViewById(R.id.btnLeft);
        backButton.setVisibility(View.VISIBLE);

        avatarView = (ImageView) findViewById(R.id.ivAvatar0);
        nameView = (TextView) findViewById(R.id.tvUserName0);
        addFriendView = (TextView) findViewById(R.id.tv_add_friend0);
        userLayout = (ViewGroup) findViewById(R.id.rlUser1);
        memberAvatarView = (ImageView) findViewById(R.id.ivAvatar1);
        footer = (ConversationPersonFooter) findViewById(R.id.vPersonFooter);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                ConversationPersonDetailActivity.this.onBackPressed();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // With the group-chat feature off, the add-members row is hidden for every contact,
        // whatever initData decides later.
        if (!AppConfig.newChatGroupEnabled) {
            userLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns false when no contact was passed, so this check itself never dereferences null.
     */
    private boolean isSmartServicePerson() {
        return null != contactPerson && contactPerson.isSmartService();
    }

    /**
     * Runs at setup and again whenever friend validation returns, reloading avatar and name. The
     * add-friend label ends up hidden after every call, while this activity stays registered as
     * its click listener.
     */
    private void showPersonInfo() {
        CommonUtils2.loadImage(this, contactPerson.getPic(),
                avatarView, R.drawable.icon_user_head_portrait);
        nameView.setText(contactPerson.getName());
        addFriendView.setVisibility(View.GONE);
        addFriendView.setOnClickListener(this);
    }

    /**
     * Launches the contact picker for adding group members. The bundle asks for the department
     * list, the search header and person-only choice, and puts the current contact in
     * selectedItems as the starting selection.
     */
    public void openAddGroupMember() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("showDeptList", true);
        bundle.putBoolean("showSearchHeader", true);
        bundle.putInt(ListRequestCodes.extraFrom3, ListRequestCodes.requestCode20);
        bundle.putInt("newTeamDept", 2);
        bundle.putString("from", "addGroupMember");
        bundle.putBoolean("onlyChoicePerson", true);
        bundle.putInt("chatSign", CHAT_SIGN);
        ArrayList<ContactPersonInfo> members = new ArrayList<>();
        members.add(contactPerson);
        bundle.putParcelableArrayList("selectedItems", members);

        // The shared selection holder is reset to an empty list before launch, so it carries no
        // persons from an earlier pick.
        ContactSelectionHolder.setSelectedPersons(new ArrayList<ContactPersonInfo>());
        ActivityLauncher.launchForResult(this, AllContactNewFragment2.class, bundle, REQUEST_SELECT_MEMBERS);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SELECT_MEMBERS) {
            if (resultCode == Activity.RESULT_OK) {
                // Result code 1 equals Activity.RESULT_FIRST_USER and is returned to this screen's
                // caller with no data; a cancelled pick sets nothing.
                setResult(1, null);
            }
        } else if (requestCode == REQUEST_VALIDATE_FRIEND) {
            // The refresh runs for any result code, including cancellation.
            showPersonInfo();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    public NBSTraceUnit traceUnit;

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(ConversationPersonDetailActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(ConversationPersonDetailActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(ConversationPersonDetailActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(ConversationPersonDetailActivity.class.getName());
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Views are matched by reference, so each branch needs the exact field set in initViews.
        if (v == addFriendView) {
            ValidateFriendActivity.startForResult(this, REQUEST_VALIDATE_FRIEND, contactPerson.getUid(), false);
        } else if (v == memberAvatarView) {
            openAddGroupMember();
        } else if (v == avatarView) {
            // Opens the profile by uid alone, passing null for the other id argument.
            startActivity(ProfileIntents.createProfileIntentForIds(this, null, contactPerson.getUid()));
        }
        NBSActionInstrumentation.onClickEventExit();
    }
}
