/*
 * Lists the account's reminders in two tabs, upcoming (flag 0) and past (flag 1), and lets the
 * user open, delete or complete them. loadAccountInfo copies the stored account name into
 * AccountHolder before loadReminds queries RemindLoader with it, so onCreate must call them in
 * that order. loadReminds replaces remindList and hands that same list to RemindListAdapter.
 * deleteRemind and markRemindDone then change the database and that shared list together. The
 * radio group switches happenFlag, and onResume reloads with it, so changes made in the add,
 * detail or search screens appear on return.
 */
package com.elnoren.reminder.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.attachment.bean.RemindBean;
import com.elnoren.reminder.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.reminder.core.adapter.RemindListAdapter;
import app.reminder.core.util.AccountHolder;
import app.reminder.core.util.RemindDatabase;
import app.reminder.core.util.RemindLoader;
import app.reminder.core.util.PreferenceStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@NBSInstrumented
public class RemindBoxActivity extends AppCompatActivity implements View.OnClickListener {
    public ImageView backButton;
    public ImageView menuButton;
    public TextView emptyText;
    public ListView remindListView;
    public RadioButton unhappenRadio, pastRadio;
    public RadioGroup actionGroup;
    public LinearLayout listContainer;
    public RemindLoader remindLoader;
    public RemindListAdapter remindAdapter;
    /**
     * 0 for the upcoming tab, 1 for the past tab; kept while paused so onResume reloads the tab
     * the user was on.
     */
    public int happenFlag;
    public PopupWindow popupWindow;
    public RelativeLayout searchLayout;
    public NBSTraceUnit traceUnit;


    /**
     * Starts empty so the adapter built in onCreate has a list before the first query; loadReminds
     * later swaps in the query result.
     */
    public List<RemindBean> remindList = new ArrayList<RemindBean>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(RemindBoxActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remind_box);
        bindViews();
        loadAccountInfo();


        remindLoader = new RemindLoader(this);
        // Created before loadReminds(0), which calls setReminds on it, so these steps cannot be
        // reordered.
        remindAdapter = new RemindListAdapter(this, remindList);
        remindListView.setAdapter(remindAdapter);
        remindListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any scroll change hides an open menu layout.
                remindAdapter.hideMenu();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // onResume also runs after onCreate and queries again with happenFlag 0, so the first
        // screen is loaded twice.
        loadReminds(0);

        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(RemindBoxActivity.class.getName());
        super.onResume();
        loadReminds(happenFlag);
        NBSAppInstrumentation.activityResumeEndIns();
    }

    public void openGroupEdit() {
        Intent intent = new Intent(this,GroupEditActivity.class);
        intent.putExtra("happenFlag",happenFlag);
        startActivity(intent);
    }

    public void loadAccountInfo() {
        PreferenceStore store = new PreferenceStore(this, "accountInfo");
        // A missing or empty stored name leaves AccountHolder.account holding whatever value it
        // already had.
        if (!TextUtils.isEmpty(store.getString("account"))) {
            AccountHolder.account = store.getString("account");
        }
    }

    public void bindViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        menuButton = (ImageView) findViewById(R.id.iv_menu);
        emptyText = (TextView) findViewById(R.id.no_remind);
        remindListView = (ListView) findViewById(R.id.remind_box_lv);
        unhappenRadio = (RadioButton) findViewById(R.id.rb_unhappen);
        pastRadio = (RadioButton) findViewById(R.id.rb_past);
        actionGroup = (RadioGroup) findViewById(R.id.action_rg);
        searchLayout = (RelativeLayout) findViewById(R.id.reminder_search);
        listContainer = (LinearLayout) findViewById(R.id.box_lv_container);

        menuButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        listContainer.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        remindListView.setOnItemClickListener(itemClickListener);
        remindListView.setOnItemLongClickListener(itemLongClickListener);
        actionGroup.setOnCheckedChangeListener(checkedChangeListener);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int id = v.getId();
        if (id == R.id.iv_menu) {
            Intent intent = new Intent(this, AddRemindActivity.class);
            startActivity(intent);
        } else if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.reminder_search) {
            Intent intent2 = new Intent(this, ReminderSearchActivity.class);
            startActivity(intent2);
        } else if (id == R.id.box_lv_container) {
            // 点击列表让 menuLayout消失
            if(remindAdapter != null){
                remindAdapter.hideMenu();
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public void deleteRemind(int pos) {
        RemindDatabase remindDB = new RemindDatabase(this);
        // The database row is removed first, then the in-memory entry. pos must be a valid index
        // into remindList, as the list view supplies.
        remindDB.delete(remindList.get(pos));
        remindList.remove(pos);
        remindAdapter.notifyDataSetChanged();
    }

    public void markRemindDone(int position) {
        RemindDatabase remindDB = new RemindDatabase(this);
        // Only reminders with a positive remindTime get a follow-up record. It copies the interval
        // and content, and its third constructor argument is happenTime plus remindTime, e.g. 1000
        // + 500 = 1500.
        if (remindList.get(position).getRemindTime() > 0) {
            remindDB.insert(new RemindBean(0, System.currentTimeMillis(), remindList.get(position).getHappenTime() + remindList.get(position).getRemindTime(),
                    remindList.get(position).getRemindTime(), remindList.get(position).getRemindContent(), 0));
        }
        // The original row is given state 1 and dropped from the current tab's list without a
        // reload.
        remindDB.updateState(remindList.get(position), 1);
        remindList.remove(position);
        remindAdapter.notifyDataSetChanged();
    }

    public void loadReminds(int flag) {
        // The query may return null; the checks below then show the empty text and hand that null
        // to the adapter.
        remindList = remindLoader.query(AccountHolder.account, flag);
        if (remindList != null && remindList.size() > 0) {
            RemindTimeComparator comparator = new RemindTimeComparator();
            // The comparator orders by happenTime newest first, and the upcoming tab reverses this
            // to soonest first. For example, times 100, 300, 200 become 300, 200, 100 for past and
            // 100, 200, 300 for upcoming.
            Collections.sort(remindList, comparator);
            if (flag == 0) {
                Collections.reverse(remindList);
            }

        }
        emptyText.setVisibility(remindList != null && remindList.size() > 0 ? View.GONE : View.VISIBLE);
        remindAdapter.setReminds(remindList);
        remindAdapter.setHappenFlag(flag);
        remindAdapter.notifyDataSetChanged();
    }


    /**
     * A raw Comparator that casts both sides to RemindBean, so the list must hold only those. It
     * compares r2 against r1 to get descending order, and Long.compare avoids the overflow a
     * subtraction could cause.
     */
    public class RemindTimeComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            RemindBean r1 = (RemindBean) lhs;
            RemindBean r2 = (RemindBean) rhs;
            return Long.compare(r2.getHappenTime(), r1.getHappenTime());
        }
    }

    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            Intent intent = new Intent(RemindBoxActivity.this, RemindDetailActivity.class);
            Bundle bundle = new Bundle();
            // Passes the clicked reminder whole as a Parcelable under "remind"; position indexes
            // remindList, the list last given to the adapter.
            bundle.putParcelable("remind", remindList.get(position));
            intent.putExtras(bundle);
            startActivity(intent);
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    public AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
            // Reports the long press as not handled, so nothing is done for it here.
            return false;
        }
    };

    /**
     * Deletes only after the user confirms; the index is fixed when the dialog opens.
     */
    public void confirmDelete(final int position) {
        new AlertDialog.Builder(RemindBoxActivity.this).setTitle("提示")
                .setMessage("真的要删除该提醒吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteRemind(position);
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    public RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Any other id keeps the previous flag, but the list is still reloaded.
            if (checkedId == R.id.rb_unhappen) {
                happenFlag = 0;
            } else if (checkedId == R.id.rb_past) {
                happenFlag = 1;
            }
            // Closes any open row menu so none stays open over the reloaded list.
            remindAdapter.hideMenu();
            loadReminds(happenFlag);
        }
    };

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(RemindBoxActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        // Start and stop are reported by class name to the monitoring agent's state monitor around
        // the framework calls.
        NBSApplicationStateMonitor.getInstance().activityStarted(RemindBoxActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(RemindBoxActivity.class.getName());
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

}
