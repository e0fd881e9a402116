package app.file.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.DocumentsContract;

import com.elnoren.android.file.UriFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A folder picked with the document-tree picker resolves to that folder.
 */
@RunWith(RobolectricTestRunner.class)
public class UriPathResolverTest {

    private static final String AUTHORITY = "app.test.documents";

    /**
     * Answers document queries for one folder, "Download".
     */
    public static class FolderProvider extends ContentProvider {

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            MatrixCursor.RowBuilder row = cursor.newRow();
            row.add(DocumentsContract.Document.COLUMN_DOCUMENT_ID, DocumentsContract.getDocumentId(uri));
            row.add(DocumentsContract.Document.COLUMN_DISPLAY_NAME, "Download");
            row.add(DocumentsContract.Document.COLUMN_MIME_TYPE, DocumentsContract.Document.MIME_TYPE_DIR);
            row.add(DocumentsContract.Document.COLUMN_FLAGS, 0);
            row.add(DocumentsContract.Document.COLUMN_SIZE, 0L);
            row.add(DocumentsContract.Document.COLUMN_LAST_MODIFIED, 1000L);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return DocumentsContract.Document.MIME_TYPE_DIR;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        Robolectric.buildContentProvider(FolderProvider.class).create(info);
    }

    @Test
    public void pickedTreeUriResolvesToTheFolder() {
        Uri treeUri = DocumentsContract.buildTreeDocumentUri(AUTHORITY, "primary:Download");

        UriFile file = UriFile.factory().fromUri(RuntimeEnvironment.getApplication(), treeUri);

        assertNotNull(file);
        assertEquals("Download", file.getName());
        assertTrue(file.isDirectory());
    }

    @Test
    public void pickedTreeUriResolvesToTheFolderThroughTheFilesFactory() {
        Uri treeUri = DocumentsContract.buildTreeDocumentUri(AUTHORITY, "primary:Download");

        com.elnoren.files.UriFile file = com.elnoren.files.UriFile.factory().fromUri(RuntimeEnvironment.getApplication(), treeUri);

        assertNotNull(file);
        assertEquals("Download", file.getName());
        assertTrue(file.isDirectory());
    }
}
