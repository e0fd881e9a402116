package app.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.elnoren.mobile.activity.SplashActivity;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class UmengHelperTest {

    private UmengNotificationClickHandler clickHandler() throws Exception {
        UmengHelper helper = new UmengHelper();
        helper.context = RuntimeEnvironment.getApplication();
        helper.setClickHandler();
        Field field = PushAgent.class.getDeclaredField("notificationClickHandler");
        field.setAccessible(true);
        return (UmengNotificationClickHandler) field.get(PushAgent.getInstance(helper.context));
    }

    @Test
    public void aTapOnAnActivityNotificationOpensTheScreenOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UMessage msg = new UMessage();
        msg.activity = SplashActivity.class.getName();

        clickHandler().openActivity(app, msg);

        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aTapOnAUrlNotificationOpensTheUrlOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UMessage msg = new UMessage();
        msg.url = "https://news.example/7";

        clickHandler().openUrl(app, msg);

        assertEquals("https://news.example/7", shadowOf(app).getNextStartedActivity().getDataString());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
