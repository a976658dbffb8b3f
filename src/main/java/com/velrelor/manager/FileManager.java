/*
 * Maps folder names and URLs to files under external storage when it is mounted, and otherwise
 * under the application's internal files directory. It also offers small helpers to read, write,
 * delete and rename those files. getRootFilePath picks the root on every call, so paths can change
 * when storage is mounted or removed. ImageCache uses getSaveFile for its disk cache.
 */
package com.velrelor.manager;

import android.os.Environment;

import com.velrelor.VelrelorApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileManager {

	public static File getSaveFile(String dirfolderName, String url) {
        File file = null;
        String path;
        // getRootFilePath already ends in "/", so with a card the path becomes root + "/" + folder
        // + "/".
        if (hasSDCard())
        	path = getRootFilePath() + "/" + dirfolderName + "/";
        else
        	path = getRootFilePath() + "/" + dirfolderName ;
        
        // The name is url.hashCode() in decimal, e.g. a hash of -42 gives "-42"; URLs with equal
        // hashes map to the same file.
        String fileName = String.valueOf(url.hashCode());
        if (path != null) {
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            file = new File(dir, fileName);
            // An empty file is created up front, and callers read zero length as not yet saved.
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file;
    }


	/**
	 * The folder under getRootFilePath(), created when missing.
	 */
	public static File getDirFile(String folder) {
		// No separator is added here; the root's trailing "/" joins it to folder.
		File dir = new File(getRootFilePath() + folder);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * getRootFilePath() + folder + "/" + name, the place getSaveFile uses; only the folder is
	 * created.
	 */
	public static File getFile(String folder, String name) {
		return new File(getDirFile(folder), name);
	}

	/**
	 * The whole file as UTF-8 text, or null when it can't be read.
	 */
	public static String readFile(File file) {
		try {
			FileInputStream in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Writes the text as UTF-8; mode 0 replaces the file, any other mode appends.
	 */
	public static void writeFile(String content, int mode, File file) {
		try {
			FileOutputStream out = new FileOutputStream(file, mode != 0);
			out.write(content.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void removeFile(String path) {
		// The result of delete is ignored, so a missing file is skipped without notice.
		new File(path).delete();
	}

	public static void removeFile(String folder, String name) {
		getFile(folder, name).delete();
	}

	public static void rename(String oldPath, String newPath) {
		// The result of renameTo is ignored, and a failed rename leaves the old file in place.
		new File(oldPath).renameTo(new File(newPath));
	}

	public static boolean hasSDCard() {
		// True only in the MEDIA_MOUNTED state; a read-only mount counts as no card.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	public static String getRootFilePath() {
		if (hasSDCard()) {
			return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
		} else {
			// The internal-storage fallback depends on the application singleton already existing.
			return VelrelorApplication.getInstance().getFilesDir().getAbsolutePath() + "/";
		}
	}
}
