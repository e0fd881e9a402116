package d.g.c.guide;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GuideManagerTest {

    @Test
    public void orderedStepsAppearOneAfterAnother() {
        List<String> shown = new ArrayList<>();
        GuideManager manager = GuideManager.newBuilder(RuntimeEnvironment.getApplication())
                .setPrefsName("guide_test").addGuide("a").addGuide("b").setOrdered().build();
        manager.start();
        manager.addGuide(new GuideStep("a", () -> shown.add("a")), null);
        manager.addGuide(new GuideStep("b", () -> shown.add("b")), null);
        manager.dismissCurrent();
        assertEquals(Arrays.asList("a", "b"), shown);
    }
}
