/*
 * Selects MP3 files and directories for a recursive file scan, and separately looks up MediaStore
 * metadata for one audio file path. accept lets every directory through so the scan can descend,
 * while a file must be under maxFileSize and end in .mp3. queryAudioItem is a standalone static
 * lookup that turns the first matching media row into an AudioItem.
 */
package app.bookimport;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.elnoren.bookshelf.imports.AudioItem;

import java.io.File;
import java.io.FileFilter;

public class AudioFileFilter implements FileFilter {
    /**
     * 最大文件大小
     */
    public long maxFileSize = 50 * 1024 * 1024;


    @SuppressLint("DefaultLocale")
    public static boolean isMp3File(File file) {
        // Matches on the lowercased absolute path, so "SONG.MP3" passes while "song.mp3.bak" does
        // not.
        return file.getAbsolutePath().toLowerCase().endsWith(".mp3");
    }


    /**
     * A file that is too large or not an MP3 falls through to false, as does a path that is
     * neither file nor directory.
     */
    @Override
    public boolean accept(File file) {
        if (file.isFile() && file.length() < maxFileSize) {
            if (isMp3File(file)) {
                return true;
            }


        } else if (file.isDirectory()) {
            return true;

        }
        return false;
    }


    /**
     * 根据路径查询歌曲详情
     */
    public static AudioItem queryAudioItem(Context context, String path) {
        ContentResolver resolver = context.getContentResolver();
        String sel = MediaStore.Audio.Media.DATA + "=?";
        // Matches rows whose DATA column equals the path exactly; no row or a null cursor makes
        // the method return null.
        Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, sel, new String[]{path}, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                AudioItem item = new AudioItem();

                long id = cursor.getLong(cursor
                        .getColumnIndex(MediaStore.Audio.Media._ID));
                String title = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Audio.Media.TITLE));
                String artist = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Audio.Media.ARTIST));
                // MediaStore's "<unknown>" artist marker is swapped for a display label before it
                // reaches the item.
                if ("<unknown>".equals(artist)) {
                    artist = "未知艺术家";
                }
                String album = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Audio.Media.ALBUM));
                String url = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Audio.Media.DATA));
                long size = cursor.getLong(cursor
                        .getColumnIndex(MediaStore.Audio.Media.SIZE));
                String name = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));

                item.setTitle(title);
                item.setArrtist(artist);
                item.setAlbum(album);
                item.setSize(size);
                item.setUrl(url);
                item.setName(name);
                item.setId(id);

                return item;
            }
        } finally {
            // Closing in finally also covers the early return of the item, so the cursor is
            // released on every path.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
