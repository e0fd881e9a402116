package app.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.GsonBuilder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GsonFactoryTest {

    public static class Item {
        public int count = -1;
        public long size;
        public double score;
        public Boolean top;
        public String name;
        public List<Integer> ids;
    }

    private final GsonConfigurator nullsConfigurator = new GsonConfigurator() {
        @Override
        public void configure(GsonBuilder builder) {
            builder.serializeNulls();
        }
    };

    @After
    public void tearDown() {
        GsonFactory.configurators.remove(nullsConfigurator);
        GsonFactory.gson = null;
    }

    @Test
    public void readsServerValuesLeniently() {
        Item item = GsonFactory.fromJson("{\"count\":\"12\",\"size\":\"1.0E3\",\"score\":\"\","
                + "\"top\":1,\"name\":42,\"ids\":\"[1,2]\"}", Item.class);

        assertEquals(12, item.count);
        assertEquals(1000L, item.size);
        assertEquals(0.0, item.score, 0.0);
        assertEquals(Boolean.TRUE, item.top);
        assertEquals("42", item.name);
        assertEquals(Arrays.asList(1, 2), item.ids);
    }

    @Test
    public void badNumberLeavesTheDefault() {
        Item item = GsonFactory.fromJson("{\"count\":\"n/a\",\"top\":\"maybe\"}", Item.class);

        assertEquals(-1, item.count);
        assertNull(item.top);
    }

    @Test
    public void addedConfiguratorRebuildsTheSharedGson() {
        Item item = new Item();
        item.name = "<b>";
        String plain = GsonFactory.toJson(item);
        assertTrue(plain, plain.contains("\"<b>\""));
        assertTrue(plain, !plain.contains("\"top\""));

        GsonFactory.addConfigurator(nullsConfigurator);

        assertTrue(GsonFactory.toJson(item).contains("\"top\":null"));
    }
}
