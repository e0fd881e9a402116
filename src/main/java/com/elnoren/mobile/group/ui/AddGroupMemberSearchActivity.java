/*
 * Searches for people to add to a group: an empty keyword shows the base search screen, and any
 * other keyword pushes a SearchPersonFragment built from the intent extras plus "kw". When
 * launched with "choiceModel" true, a submit button shows the selection count; the selected items
 * and count arrive only through SelectedEvent, which fills selectedItems and selectedCount.
 * Submitting returns selectedItems under "selectedItems" with RESULT_OK, or shows a toast and
 * stays open when nothing is selected.
 */
package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import app.attachment.convert.TopicSearchActivity2;
import app.datalist.ListRequestCodes;
import app.mobile.study.contacts.event.SelectedEvent;
import app.contacts.person.SearchPersonFragment;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

@NBSInstrumented
public class AddGroupMemberSearchActivity extends TopicSearchActivity2 {
    public SearchPersonFragment resultFragment;
    public NBSTraceUnit traceUnit;
    public boolean choiceMode = false;
    public int searchType2 = 0;
    public int selectedCount = 0;
    public ArrayList<ContactPersonInfo> selectedItems = new ArrayList<>();

	@Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(AddGroupMemberSearchActivity.class.getName());
		// These extras and searchType are set before super.onCreate so they are already in place
		// when the base class's onCreate runs.
		getIntent().putExtra("isShowSearchHistory", true);
        getIntent().putExtra("isShowSearchButton", false);
		searchType = 10;
	    super.onCreate(savedInstanceState);
        choiceMode = this.getIntent().getBooleanExtra("choiceModel", false);
        searchType2 = this.getIntent().getIntExtra(ListRequestCodes.extraFrom,0);
        if (choiceMode == true) {
            submitButton.setVisibility(View.VISIBLE);

            // The initial count comes from the caller's "selCount" extra; later updates come from
            // onEventMainThread.
            refreshDoneButton();
        }
        NBSAppInstrumentation.activityCreateEndIns();
	}
    /**
     * For a count of 3 the button reads the comment_done string followed by "(3)", is clickable
     * and blue; for 0, or a missing extra, it shows only the string, is not clickable and is gray.
     */
    private void refreshDoneButton() {
        int count = this.getIntent().getIntExtra("selCount",0);
        if (count > 0) {
            submitButton.setText(getString(R.string.comment_done) + "(" + count + ")");
            submitButton.setClickable(true);
            submitButton.setTextColor(getResources().getColor(R.color.normal_blue));
        } else {
            submitButton.setText(getString(R.string.comment_done));
            submitButton.setClickable(false);
            submitButton.setTextColor(getResources().getColor(R.color.normal_gray));
        }
    }
	@Override
	public void onKeywordChanged(String keyword) {
		if(StringUtils3.isEmpty(keyword)){
            showSearchFragment();
        }else{
            // Each non-empty keyword adds a new fragment on top of fragment_search with a back
            // stack entry, so earlier results stay underneath and Back pops them one at a time.
            resultFragment = new SearchPersonFragment();
            Bundle bundle1 = getIntent().getExtras();
            if (bundle1 == null) {
                bundle1 = new Bundle();
            }
            bundle1.putString("kw", keyword);
            resultFragment.setArguments(bundle1);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_search, resultFragment).addToBackStack(AddGroupMemberSearchActivity.class.getName()).commit();
        }
	}
	@Override
	public void submitSearch(){
        super.submitSearch();
        // Within this class selectedCount changes only through SelectedEvent, and events are
        // ignored outside choice mode, so without choice mode it stays 0 and this branch is taken.
        if(this.selectedCount <= 0){
            ToastUtils2.show(this, "至少选中一个要添加的人");
            return;
        }
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("selectedItems", selectedItems);
        setResult(RESULT_OK,intent);
        finish();
    }

    @Override
    public String getHintText() {
        // Reads the extra again rather than using the field, so the hint is right even if called
        // before onCreate assigns searchType2.
        searchType2 = this.getIntent().getIntExtra(ListRequestCodes.extraFrom,0);
        if(searchType2 == ListRequestCodes.requestCode31){
            return getString(R.string.elnoren_finding);
        }else {
            return getString(R.string.elnoren_finding_hint);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Subscribe
    public void onEventMainThread(SelectedEvent event) {
        // Each event replaces the whole list and count rather than adding to them, so the event
        // must carry the complete selection; the button styling matches refreshDoneButton.
        if (choiceMode == false) return;
        selectedItems = event.items;
        selectedCount = event.count;
        if (selectedCount > 0) {
            submitButton.setText(getString(R.string.comment_done) + "(" + selectedCount + ")");
            submitButton.setClickable(true);
            submitButton.setTextColor(getResources().getColor(R.color.normal_blue));
        } else {
            submitButton.setText(getString(R.string.comment_done));
            submitButton.setClickable(false);
            submitButton.setTextColor(getResources().getColor(R.color.normal_gray));
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(AddGroupMemberSearchActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(AddGroupMemberSearchActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(AddGroupMemberSearchActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(AddGroupMemberSearchActivity.class.getName());
        super.onStop();
    }
}
