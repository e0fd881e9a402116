package base.common.course.data.folder.move;

import com.elnoren.mobile.resource.Resource;

import java.util.ArrayList;
import java.util.List;

/**
 * The course data folders last fetched by the move screen, kept for the whole app.
 */
public class FolderCache {

    private static final FolderCache instance = new FolderCache();

    private final List<Resource> folders = new ArrayList<>();

    public static FolderCache getInstance() {
        return instance;
    }

    /**
     * Replaces the kept folders with a copy of the given ones.
     */
    public synchronized void store(List<Resource> list) {
        folders.clear();
        if (list != null) {
            folders.addAll(list);
        }
    }
}
