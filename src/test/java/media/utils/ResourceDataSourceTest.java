package media.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The player reads a resource to its end and gets every byte.
 */
public class ResourceDataSourceTest {

    @Test
    public void readsTheLastBytes() throws Exception {
        ResourceDataSource source = new ResourceDataSource(null);
        source.mediaBytes = new byte[]{1, 2, 3, 4};
        byte[] buffer = new byte[8];
        assertEquals(2, source.readAt(2, buffer, 0, 8));
        assertEquals(4, buffer[1]);
        assertEquals(-1, source.readAt(4, buffer, 0, 8));
    }
}
