package com.elnoren.mobile.login.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.account.model.UnitConfigInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.api.SdkInitializer;

/**
 * The freeze screen as a profile's menu opens it: the reasons are listed one under another and a
 * tap marks only the tapped reason.
 */
@RunWith(RobolectricTestRunner.class)
public class FreezePersonActivityTest {

    @Before
    public void setUp() {
        SdkInitializer.init(RuntimeEnvironment.getApplication());
        Account account = new Account();
        account.setUid("1");
        account.setPuid("1");
        account.setUnitConfigInfo(new UnitConfigInfo());
        AccountManager.create(RuntimeEnvironment.getApplication(), null).cachedAccount = account;
    }

    @After
    public void tearDown() {
        AccountManager.INSTANCE = null;
    }

    @Test
    public void tappedReasonIsMarked() {
        Bundle bundle = new Bundle();
        bundle.putString("puid", "77");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FreezePersonActivity.class).putExtra("args", bundle);
        FreezePersonActivity activity = Robolectric.buildActivity(FreezePersonActivity.class, intent).setup().get();
        LinearLayout reasons = activity.findViewById(R.id.llReportType);
        assertEquals(LinearLayout.VERTICAL, reasons.getOrientation());
        assertEquals(4, reasons.getChildCount());
        View other = reasons.getChildAt(3);
        assertEquals("Other", ((TextView) other.findViewById(R.id.tvReport)).getText().toString());

        other.performClick();
        assertEquals(View.VISIBLE, other.findViewById(R.id.ivReport).getVisibility());
        assertEquals(View.GONE, reasons.getChildAt(1).findViewById(R.id.ivReport).getVisibility());
    }
}
