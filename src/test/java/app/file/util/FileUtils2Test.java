package app.file.util;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * A file saved where its name is taken gets the first numbered name that is still free.
 */
@RunWith(RobolectricTestRunner.class)
public class FileUtils2Test {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void uniqueFileSkipsEveryNumberedCopyWhateverTheListingOrder() throws Exception {
        File dir = temp.newFolder("Pictures");
        File original = new File(dir, "photo.jpg");
        original.createNewFile();
        // Copies made out of order, so the folder lists them neither ascending nor descending.
        for (int index : new int[]{5, 2, 8, 1, 10, 3, 7, 4, 9, 6}) {
            new File(dir, "photo (" + index + ").jpg").createNewFile();
        }

        assertEquals(new File(dir, "photo (11).jpg"), FileUtils2.uniqueFile(original));
    }
}
