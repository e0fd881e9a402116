/*
 * Recycle-bin screen with two radio tabs, each showing a TopicRecycleBinFragment that differs only
 * in its "typeValue" argument (0 or 1). onCreate reads "choiceModel", initHeaderViews wires the
 * header buttons and the tab listener, and initRadioButtons then checks the first tab, which fires
 * the listener and loads the first fragment. Every tab switch builds a new fragment, stores it in
 * recycleBinFragment and replaces the container content. The add-menu and select-all buttons act
 * on whichever fragment was stored last.
 */
package com.elnoren.mobile.group.topic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.BaseActivity;
import app.group.recyclebin.TopicRecycleBinFragment;

@NBSInstrumented
public class TopicRecycleBinTabActivity extends BaseActivity
        implements View.OnClickListener {
    public RadioGroup tabGroup;
    public RadioButton myRadioButton;
    public RadioButton myRadioMeButton;
    /**
     * Read from the intent; when true, the second left button is shown, and its click calls
     * selectAll on the current fragment.
     */
    public boolean choiceModel;
    public Button leftButton;
    public Button leftButton2;
    public ImageView addMenuView;
    /**
     * Holds the most recently created tab fragment, which the click handlers and the load listener
     * act on.
     */
    public TopicRecycleBinFragment recycleBinFragment = null;
    public FragmentManager fragmentManager;
    public NBSTraceUnit traceUnit;

    /**
     * Index 1 underlines the first tab, and every other value underlines the second. Both branches
     * show the add-menu icon again, so it reappears on each tab switch. The listener registered
     * below hides the icon once the fragment reports a load with delete true. Must run after
     * recycleBinFragment is assigned, or the listener attaches to the previous fragment.
     */
    private void updateTabDrawables(int index) {
        if (index == 1) {
            addMenuView.setVisibility(View.VISIBLE);
            myRadioButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.icon_recly_topic_tab);
            myRadioMeButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            addMenuView.setVisibility(View.VISIBLE);
            myRadioButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            myRadioMeButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.icon_recly_topic_tab);
        }
        if (recycleBinFragment != null) {
            recycleBinFragment.setListener(new TopicRecycleBinFragment.OnLoadFinishedListener() {
                @Override
                public void onLoadFinished(boolean delete) {
                    if (delete) {
                        addMenuView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Must run after initHeaderViews: checking the first button fires the tab listener, which must
     * already exist for the first fragment to load.
     */
    private void initRadioButtons() {
        myRadioButton = (RadioButton) findViewById(R.id.rb_myradio);
        myRadioMeButton = (RadioButton) findViewById(R.id.rb_myradiome);
        myRadioButton.setChecked(true);
    }

    private void initHeaderViews() {
        leftButton = (Button) findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(this);
        addMenuView = (ImageView) findViewById(R.id.ivAddMenu);
        addMenuView.setOnClickListener(this);
        leftButton2 = (Button) findViewById(R.id.btnLeft2);
        leftButton2.setOnClickListener(this);
        leftButton2.setTextColor(Color.parseColor("#0099ff"));
        // Visibility depends on choiceModel, so onCreate has to read the extra before this runs.
        if (choiceModel) {
            leftButton2.setVisibility(View.VISIBLE);
        } else {
            leftButton2.setVisibility(View.GONE);
        }
        fragmentManager = getSupportFragmentManager();
        tabGroup = (RadioGroup) findViewById(R.id.rg_tab);
        // Replaces rather than adds, so only the current tab's fragment stays in fl_frame_context.
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.replace(R.id.fl_frame_context, createTabFragment(checkedId));
                ft.commit();
            }
        });
    }

    /**
     * Maps the tab ids to arguments. rb_myradio gives typeValue 0 and indicator index 1, and
     * rb_myradiome gives typeValue 1 and index 2. Any other id builds nothing and returns the
     * previously stored fragment.
     */
    public Fragment createTabFragment(int checkedId) {
        if (checkedId == R.id.rb_myradio) {
            recycleBinFragment = new TopicRecycleBinFragment();
            // The extras are copied so that the typeValue added here does not alter the intent.
            Bundle bundle = new Bundle(getIntent().getExtras());
            bundle.putInt("typeValue", 0);
            recycleBinFragment.setArguments(bundle);
            updateTabDrawables(1);
        } else if (checkedId == R.id.rb_myradiome) {
            recycleBinFragment = new TopicRecycleBinFragment();
            Bundle bundle = new Bundle(getIntent().getExtras());
            bundle.putInt("typeValue", 1);
            recycleBinFragment.setArguments(bundle);
            updateTabDrawables(2);
        }
        return recycleBinFragment;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v.getId() == R.id.btnLeft) {
            finish();
        } else if (v.getId() == R.id.ivAddMenu) {
            // The popup is anchored to the add-menu icon that was tapped.
            recycleBinFragment.showMenuPopup(addMenuView);
        } else if (v.getId() == R.id.btnLeft2) {
            recycleBinFragment.selectAll();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(TopicRecycleBinTabActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topicrecyclebintab);
        // choiceModel must be set before initHeaderViews decides whether the second left button is
        // visible.
        if (getIntent() != null) {
            choiceModel = getIntent().getBooleanExtra("choiceModel", false);
        }
        initHeaderViews();
        initRadioButtons();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Same launch pattern as the other screens: the args become intent extras, and a new task flag
     * is added only for non-Activity contexts.
     */
    public static void launch(final Context context, Bundle args) {
        Intent intent = new Intent(context, TopicRecycleBinTabActivity.class);
        intent.putExtras(args);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStart() {
        // Reports the start to the state monitor before the superclass call; onStop reports the
        // stop the same way.
        NBSApplicationStateMonitor.getInstance().activityStarted(
                TopicRecycleBinTabActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(
                TopicRecycleBinTabActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(
                TopicRecycleBinTabActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(
                TopicRecycleBinTabActivity.class.getName());
        super.onStop();
    }
}
