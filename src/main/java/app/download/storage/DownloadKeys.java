/*
 * Shared string keys, a chapters subpath and a zip suffix, plus integer download status codes.
 */
package app.download.storage;

public class DownloadKeys {
    public static final String ID = "id";
    public static final String FILE_PATH = "filePath";
    public static final String TOTAL_SIZE = "totalSize";
    public static final String FINISHED_SIZE = "finishedSize";

    public static final String CHAPTERS_PATH = "/chapters";

    public static class ZipFileNames {
        public static final String ZIP_SUFFIX = ".zip";
    }

    /**
     * Cancelled and failed are negative, waiting is 0 and finished is 1.
     */
    public static class DownloadStatusCodes {
        public static final int STATE_CANCELLED = -1;
        public static final int STATE_FAILED = -2;
        public static final int STATE_WAITING = 0;
        public static final int STATE_FINISHED = 1;
    }
}
