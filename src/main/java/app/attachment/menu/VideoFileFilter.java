/*
 * Lets directories through and accepts regular files whose path ends in .mp4, .3gp or .flv in any
 * case and whose length is above zero.
 */
package app.attachment.menu;

import android.annotation.SuppressLint;

import java.io.File;
import java.io.FileFilter;

public class VideoFileFilter implements FileFilter{
	private long maxSize = 50 * 1024 * 1024;
	@Override
	public boolean accept(File f) {
		if(f.isFile()){
			if(isVideoFile(f)){
				return f.length() > 0;
			}
		}else if(f.isDirectory()){
			return true;
		}
		return false;
	}
	@SuppressLint("DefaultLocale")
	public static boolean isVideoFile(File f){
		return 	f.getAbsolutePath().toLowerCase().endsWith(".mp4")
				|| f.getAbsolutePath().toLowerCase().endsWith(".3gp")
				|| f.getAbsolutePath().toLowerCase().endsWith(".flv");
	}
}
