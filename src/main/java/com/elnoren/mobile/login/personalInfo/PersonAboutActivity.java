/*
 * Hosts a UserActivesFragment that shows information about a user. The static start and
 * startForResult helpers put the user, flower data, title and a show-top-bar flag into one bundle
 * under the "data" extra. onCreate passes that bundle unchanged to the fragment as its arguments.
 * The lifecycle overrides wrap the superclass calls with NBS instrumentation hooks.
 */
package com.elnoren.mobile.login.personalInfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.BaseActivity;
import app.person.list.UserActivesFragment;

@NBSInstrumented
public class PersonAboutActivity extends BaseActivity{

    public UserActivesFragment contentFragment;

    /**
     * @param puser          用户对象
     * @param userFlowerData 小红花数据
     */

    public static void startForResult(Fragment fragment, UserProfile puser, UserFlower userFlowerData, String title, int requestCode) {
        // The keys "user", "userFlowerData", "isShowTopBar" and "activityTitle" are read by the
        // fragment from its arguments. isShowTopBar is always true here.
        Intent intent = new Intent(fragment.getActivity(), PersonAboutActivity.class);
        Bundle args = new Bundle();
        args.putSerializable("user", puser);
        args.putParcelable("userFlowerData", userFlowerData);
        args.putBoolean("isShowTopBar", true);
        args.putString("activityTitle", title);
        intent.putExtra("data", args);
        // Started from the fragment, so the result is delivered to that fragment's
        // onActivityResult with this requestCode.
        fragment.startActivityForResult(intent, requestCode);
    }

    public NBSTraceUnit _nbs_trace;

    @Override
    public void onBackPressed() {
        // Lets the fragment react first, then the activity closes through the default back
        // handling. This relies on onCreate having set contentFragment.
        contentFragment.onBackPressed();
        super.onBackPressed();
    }
        @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the whole creation is measured.
        // activityCreateEndIns closes it at the end of onCreate.
        NBSTraceEngine.startTracing(PersonAboutActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        // After recreation, the fragment manager has already restored the fragment in the
        // container. Reusing it avoids adding a second copy on top.
        contentFragment = (UserActivesFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        if (contentFragment == null) {
            contentFragment = new UserActivesFragment();
            Bundle args = getIntent().getBundleExtra("data");
            // If the activity was launched without the "data" extra, the fragment is added with no
            // arguments.
            if (args != null) {
                contentFragment.setArguments(args);
            }
            // Allowing state loss lets the add go through even if the activity's state has already
            // been saved.
            getSupportFragmentManager().beginTransaction().add(R.id.container, contentFragment).commitAllowingStateLoss();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }



        @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

        /**
         * Builds the same bundle as startForResult but starts from an Activity and expects no
         * result.
         */
        public static void start(Activity activity, UserProfile puser, UserFlower userFlowerData, String title) {
        Intent intent = new Intent(activity, PersonAboutActivity.class);
        Bundle args = new Bundle();
        args.putSerializable("user", puser);
        args.putParcelable("userFlowerData", userFlowerData);
        args.putBoolean("isShowTopBar", true);
        args.putString("activityTitle", title);
        intent.putExtra("data", args);
        activity.startActivity(intent);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(PersonAboutActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(PersonAboutActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(PersonAboutActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(PersonAboutActivity.class.getName());
        super.onStop();
    }

}
