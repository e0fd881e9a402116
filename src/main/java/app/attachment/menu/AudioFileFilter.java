/*
 * Decides which files a picker may show as audio and looks up one audio track in the device media
 * store. accept lets directories through so browsing can continue, and passes a regular file only
 * when it is under the size cap and has an audio extension. queryAudioItem maps the first
 * media-store row whose file path equals the given path into an AudioItem.
 */
package app.attachment.menu;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Media;

import com.elnoren.bookshelf.imports.AudioItem;

import java.io.File;
import java.io.FileFilter;

public class AudioFileFilter implements FileFilter{
	/**
	 * Size cap in bytes is 50 × 1024 × 1024 = 52,428,800; the test is strict less-than, so a file
	 * of exactly that length is rejected.
	 */
	private long maxSize = 50 * 1024 * 1024;
	@Override
	public boolean accept(File f) {
		if(f.isFile() && f.length() < maxSize){
			if(isAudioFile(f)){
				return true;
			}
		}else if(f.isDirectory()){
			return true;
		}
		return false;
	}
	@SuppressLint("DefaultLocale")
	public static boolean isAudioFile(File f){
		// The whole path is lowercased first, so the match ignores case: Song.MP3 passes, but any
		// suffix other than these three fails.
		return f.getAbsolutePath().toLowerCase().endsWith(".mp3")
				|| f.getAbsolutePath().toLowerCase()
				.endsWith(".amr")
				|| f.getAbsolutePath()
				.toLowerCase().endsWith(".aac");
	}
	public static AudioItem queryAudioItem(Context ctx, String url) {

		AudioItem music = null;

		ContentResolver resolver = ctx.getContentResolver();

		String where = MediaStore.Audio.Media.DATA + "=?";

		String[] selectionArgs = {
				url
		};

		Cursor cursor = resolver.query(
				Media.EXTERNAL_CONTENT_URI,
				null, where,
				selectionArgs, null);

		// The result stays null when the query gives no cursor or no row matches the path, so
		// callers must handle null.
		if (cursor == null) {
			// 表示扫描sdcard的时候出错
		} else if (cursor.moveToFirst()) {
			music = new AudioItem();

			long id = cursor
					.getLong(cursor
							.getColumnIndex(Media._ID));
			String title = cursor.getString(cursor
					.getColumnIndex(Media.TITLE));
			String clientName = cursor.getString(cursor
					.getColumnIndex(Media.ARTIST));
			// The media store's placeholder artist is swapped for a localized unknown-artist label
			// before it is stored on the item.
			if ("<unknown>".equals(clientName)) {
				clientName = "未知艺术家";
			}
			String album = cursor.getString(cursor
					.getColumnIndex(Media.ALBUM));

			String url1 = cursor.getString(cursor
					.getColumnIndex(Media.DATA));
			long size = cursor.getLong(cursor
					.getColumnIndex(Media.SIZE));

			String name = cursor.getString(cursor
					.getColumnIndex(Media.DISPLAY_NAME));

			music.setTitle(title);
			music.setArrtist(clientName);
			music.setAlbum(album);
			music.setSize(size);
			music.setUrl(url1);
			music.setName(name);
			music.setId(id);
			cursor.close();
		}
		return music;
	}
}
