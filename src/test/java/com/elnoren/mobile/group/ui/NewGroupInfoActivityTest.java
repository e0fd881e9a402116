package com.elnoren.mobile.group.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import app.api.SdkInitializer;
import app.net.ApiClient;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.account.model.UnitConfigInfo;

/**
 * The group info page, opened the way the group list opens it (GroupUtils.openGroupInfo): it loads
 * the group, then its members, shows them in rows, and its QR code entry opens the group's code.
 */
@RunWith(RobolectricTestRunner.class)
public class NewGroupInfoActivityTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if (path.contains("/api/group-info")) {
                    return new MockResponse().setBody("{\"result\":1,\"data\":{\"id\":\"42\",\"name\":\"Physics club\",\"mem_count\":2}}");
                }
                if (path.contains("/api/member-list")) {
                    return new MockResponse().setBody("{\"result\":1,\"data\":{\"allCount\":2,\"pageCount\":1,\"list\":["
                            + "{\"uid\":\"7\",\"name\":\"Ada\",\"manager\":5},{\"uid\":\"8\",\"name\":\"Grace\",\"manager\":0}]}}");
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        ApiClient.hostOverride = server.url("/").toString();
        SdkInitializer.init(RuntimeEnvironment.getApplication());
        Account account = new Account();
        account.setUid("1");
        account.setPuid("1");
        account.setUnitConfigInfo(new UnitConfigInfo());
        AccountManager.create(RuntimeEnvironment.getApplication(), null).cachedAccount = account;
    }

    @After
    public void tearDown() throws Exception {
        ApiClient.hostOverride = null;
        AccountManager.INSTANCE = null;
        server.shutdown();
    }

    @Test
    public void showsTheGroupItsMembersAndOpensItsQrCode() throws Exception {
        Group group = new Group();
        group.setId("42");
        group.setName("Physics");
        GroupAuth auth = new GroupAuth();
        auth.showBarcode = 1;
        group.setGroupAuth(auth);
        Bundle bundle = new Bundle();
        bundle.putParcelable("groupInfo", group);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewGroupInfoActivity.class).putExtra("data", bundle);

        NewGroupInfoActivity activity = Robolectric.buildActivity(NewGroupInfoActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.lvGroupUser);
        for (int i = 0; i < 100 && list.getAdapter().getCount() < 3; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Header, one row of members, footer.
        assertEquals(3, list.getAdapter().getCount());
        ViewGroupInfoHeader header = (ViewGroupInfoHeader) list.getAdapter().getView(0, null, list);
        assertEquals("Physics club", header.nameView.getText().toString());
        GroupMemberView row = (GroupMemberView) list.getAdapter().getView(1, null, list);
        assertEquals("Ada", row.names[0].getText().toString());
        assertEquals("Grace", row.names[1].getText().toString());
        assertTrue(server.getRequestCount() >= 2);

        assertEquals(View.VISIBLE, header.qrCodeView.getVisibility());
        header.qrCodeView.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GroupQRCodeActivity.class.getName(), next.getComponent().getClassName());
        Group shown = next.getBundleExtra("args").getParcelable("groupInfo");
        assertEquals("42", shown.getId());
    }

    @Test
    public void takingAGroupPhotoOpensTheCamera() throws Exception {
        Group group = new Group();
        group.setId("42");
        group.setGroupAuth(new GroupAuth());
        Bundle bundle = new Bundle();
        bundle.putParcelable("groupInfo", group);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewGroupInfoActivity.class).putExtra("data", bundle);
        NewGroupInfoActivity activity = Robolectric.buildActivity(NewGroupInfoActivity.class, intent).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ListView list = activity.findViewById(R.id.lvGroupUser);
        ViewGroupInfoHeader header = (ViewGroupInfoHeader) list.getAdapter().getView(0, null, list);

        header.avatarView.performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.choose_camera).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, next.getAction());
    }
}
