/*
 * Hosts a two-page screen switched by a pair of radio tabs: page 0 is a group list fragment and
 * page 1 is a web market fragment built from the WebViewerParams in the launching intent. onCreate
 * wires the views, then the fragments, then the tab listener, and opens on page 1. The right
 * toolbar button is shown only while page 0 is active. It opens a popup menu whose actions use the
 * group currently selected in the list. Results from the editor and folder screens trigger a group
 * reload through GroupManager, and back presses on page 0 go to the list fragment first.
 */
package com.elnoren.mobile.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.branch.GroupFolderEditorActivity;
import com.elnoren.mobile.group.branch.GroupId;
import com.elnoren.mobile.group.branch.GroupListFragment;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.ui.ContainerFragmentActivity;
import com.elnoren.mobile.group.ui.CreateNewGroupActivity;
import com.elnoren.mobile.group.ui.NoScrollViewPager;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.BaseActivity;
import app.webapp.ui.WebAppGroupSupermarketFragment;
import group.topic.detail.GroupCategoryFragment;
import app.group.listing.GroupEditorLauncher;
import app.group.listing.GroupUtils;
import app.util2.AppConfig;
import app.common.util.StringUtils;
import app.popup.PopupListMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@NBSInstrumented
public class GroupInSupermaketActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes checked in onActivityResult: REQUEST_EDIT_GROUP is handed to the editor
     * launcher and REQUEST_NEW_FOLDER to the folder editor.
     */
    public static final int REQUEST_EDIT_GROUP = 0;
    public static final int REQUEST_NEW_FOLDER = 1;

    // Views
    public RadioGroup tabGroup;
    public RadioButton leftTabButton;
    public RadioButton rightTabButton;
    /**
     * Swiping is disabled in setupFragments, so pages change only through the tabs.
     */
    public NoScrollViewPager viewPager;
    public Button leftButton;
    /**
     * The left button acts as back; the right button opens the more menu and is visible only on
     * the list page.
     */
    public Button rightButton;

    // Data
    public List<Fragment> fragments = new ArrayList<>();
    public GroupListFragment groupListFragment;
    public WebAppViewerFragment marketFragment;
    public WebViewerParams viewerParams;
    /**
     * Re-read from the list's selection whenever a menu is built or a menu action runs; may be
     * null.
     */
    public Group currentGroup;
    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(GroupInSupermaketActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.groupsupermaket_activity);
        viewerParams = getIntent().getExtras().getParcelable("webViewerParams");
        // Without params, creation stops here and leaves only the inflated layout. The
        // instrumentation end call is still made, so the create trace is closed on both exits.
        if (viewerParams == null) {
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }

        // Order matters: setupFragments uses viewPager and rightButton found by initViews, and the
        // tab listener is attached once the adapter exists.
        initViews();
        setupFragments();
        initListener();
        viewPager.setCurrentItem(1, false);

        NBSAppInstrumentation.activityCreateEndIns();
    }


    /**
     * Keeps the visible page and the menu button in step with the checked tab. The left tab shows
     * page 0, reveals the menu button and calls loadIfNeeded on GroupManager. Any other checked id
     * shows page 1 and hides the button.
     */
    private void initListener() {
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (group.getCheckedRadioButtonId() == R.id.rbtnLeft) {
                    viewPager.setCurrentItem(0, false);
                    rightButton.setVisibility(View.VISIBLE);
                    GroupManager.getInstance(GroupInSupermaketActivity.this).loadIfNeeded(GroupInSupermaketActivity.this);
                } else {
                    viewPager.setCurrentItem(1, false);
                    rightButton.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Builds both pages and attaches the adapter. The list fragment receives the HIDE toolbar
     * style as an ordinal int under "toolbarStyle". The shared viewerParams object is changed in
     * place before the market fragment is created from it. The menu button starts hidden because
     * the screen opens on the market page.
     */
    private void setupFragments() {
        Bundle args = new Bundle();
        args.putInt("toolbarStyle", GroupListFragment.ToolbarStyle.HIDE.ordinal());
        groupListFragment = GroupListFragment.newInstance(args);

        viewerParams.setIsOffline(2);
        viewerParams.setLoadType(0);
        marketFragment = WebAppGroupSupermarketFragment.newInstance(viewerParams);

        fragments.add(groupListFragment);
        fragments.add(marketFragment);

        viewPager.setCurrentItem(1,false);
        rightButton.setVisibility(View.GONE);
        viewPager.setNoScroll(true);
        viewPager.setAdapter(new GroupPagerAdapter(getSupportFragmentManager()));
    }

    /**
     * Looks up every view and routes both toolbar button clicks to onClick. rightButton is made
     * visible here, but setupFragments, which runs next, hides it again.
     */
    private void initViews() {
        tabGroup = (RadioGroup) findViewById(R.id.rgContainer);
        leftTabButton = (RadioButton) findViewById(R.id.rbtnLeft);
        rightTabButton = (RadioButton) findViewById(R.id.rbtnRight);
        viewPager = (NoScrollViewPager) findViewById(R.id.viewpager);
        leftButton = (Button) findViewById(R.id.btnLeft);
        rightButton = (Button) findViewById(R.id.btnRight);
        rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_menu_left, 0, 0, 0);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        rightButton.setVisibility(View.VISIBLE);
    }


    /**
     * Opens the create-group screen with the selected group's id as "folderid". Does nothing when
     * no group is selected in the list.
     */
    private void startCreateGroup() {
        Intent intent = new Intent(this, CreateNewGroupActivity.class);
        currentGroup = groupListFragment.getSelectedGroup();
        if (currentGroup == null) {
            return;
        }
        intent.putExtra("folderid", currentGroup == null ? "0" : currentGroup.getId());
        startActivity(intent);
    }

    /**
     * Opens a container activity that instantiates GroupCategoryFragment by class name. It passes
     * a category named "小组" with ispublic 0 and a flag to show the top bar, all inside a bundle
     * under "data".
     */
    private void startGroupCategory() {
        GroupCate group_cate = new GroupCate();
        group_cate.setCateName("小组");
        group_cate.setIspublic(0);

        Intent intent = new Intent(this, ContainerFragmentActivity.class);
        intent.putExtra("class", GroupCategoryFragment.class.getName());
        Bundle mbundle = new Bundle();
        mbundle.putSerializable("cate", group_cate);
        mbundle.putBoolean("isShowTopBar", true);
        intent.putExtra("data", mbundle);
        startActivity(intent);
    }

    /**
     * Copies the id, bbs id, folder flag and folder id of the selected group into a GroupId and
     * starts the editor for a result with the given request code. Returns silently when nothing is
     * selected.
     */
    private void openGroupEditor(int requestCode) {
        currentGroup = groupListFragment.getSelectedGroup();
        if (currentGroup == null) {
            return;
        }
        GroupId groupId = new GroupId();
        groupId.setId(currentGroup.getId());
        groupId.setBbsId(currentGroup.getBbsid());
        groupId.setIsFolder(currentGroup.getIsFolder());
        groupId.setFolderId(currentGroup.getFolderId());

        GroupEditorLauncher.startEditGroup(this, groupId, requestCode, 0);
    }

    /**
     * Reloads groups in REFRESH mode in two cases: the edit screen returns OK with a "result"
     * bundle whose "changed" flag is true, or the folder screen returns OK. Other results and
     * request codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_EDIT_GROUP) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle result = data.getBundleExtra("result");
                if (result != null && result.getBoolean("changed")) {
                    GroupManager.getInstance(this).loadGroups(this, GroupManager.LoadMode.REFRESH);
                }
            }
        } else if (requestCode == REQUEST_NEW_FOLDER) {
            if (resultCode == Activity.RESULT_OK) {
                GroupManager.getInstance(this).loadGroups(this, GroupManager.LoadMode.REFRESH);
            }
        }
    }

    /**
     * On the list page, the list fragment handles back first, and the activity closes only when
     * the fragment reports it did not handle it. On the market page the default behaviour applies.
     */
    @Override
    public void onBackPressed() {
        if (viewPager.getCurrentItem() == 0) {
            if (groupListFragment != null && !groupListFragment.onBackPressed()) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The instrumentation enter and exit calls bracket the whole switch, so any new case must
     * reach the exit call rather than return early.
     */
    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        switch (view.getId()) {
            case R.id.btnLeft:
                onBackPressed();
                break;
            case R.id.btnRight:
                showMoreMenu(view);
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Builds the popup menu for the selected group. If a group is selected and GroupUtils converts
     * its id to 0, the group-list menu array is used; otherwise, including when nothing is
     * selected, the folder menu array is used. The new-group entry is removed when
     * AppConfig.newCircleEnabled is false.
     */
    private void showMoreMenu(View anchorView) {
        List<String> menus = new ArrayList<>();
        currentGroup = groupListFragment.getSelectedGroup();
        if (currentGroup != null && GroupUtils.groupIdToLong(currentGroup) == 0) {
            menus.addAll(Arrays.asList(getResources().getStringArray(R.array.menu_group_list)));
        } else {
            menus.addAll(Arrays.asList(getResources().getStringArray(R.array.menu_groupfolder_list)));
        }

        if (!AppConfig.newCircleEnabled) {
            menus.remove(getString(R.string.menu_group_list_new_group));
        }

        final PopupListMenu popupMenu = new PopupListMenu();
        popupMenu.setItems(this, menus);
        popupMenu.show(anchorView, Gravity.RIGHT | Gravity.TOP);
        // Items are matched by their displayed text against string resources, so the menu arrays
        // and these strings must stay identical. Unmatched text only dismisses the popup.
        popupMenu.setOnItemClickListener(new PopupListMenu.OnPopupItemClickListener() {
            @Override
            public void onClickItem(String text) {
                popupMenu.dismiss();
                if (StringUtils.isSameText(text, getString(R.string.menu_group_list_new_folder))) {
                    Intent createGroup = GroupFolderEditorActivity.createIntent(GroupInSupermaketActivity.this, null);
                    startActivityForResult(createGroup, REQUEST_NEW_FOLDER);
                } else if (StringUtils.isSameText(text, getString(R.string.menu_group_list_new_group))) {
                    startCreateGroup();
                } else if (StringUtils.isSameText(text, getString(R.string.menu_group_list_join))) {
                    startGroupCategory();
                } else if (StringUtils.isSameText(text, getString(R.string.menu_group_list_edit))) {
                    openGroupEditor(REQUEST_EDIT_GROUP);
                }
            }
        });
    }


    /**
     * Serves pages straight from the activity's fragments list, which must be filled before this
     * adapter is attached.
     */
    public class GroupPagerAdapter extends FragmentPagerAdapter {
        public GroupPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    /**
     * These lifecycle overrides only wrap the super call with instrumentation start and end hooks.
     */
    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(GroupInSupermaketActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(GroupInSupermaketActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(GroupInSupermaketActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(GroupInSupermaketActivity.class.getName());
        super.onStop();
    }

}
