package com.velrelor.cache;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class FileManager {

	/**
	 * Equal urls map to the same file; the folder and an empty file are created when missing, and
	 * an existing file is reused.
	 */
	public static File getSaveFile(String dirfolderName, String url) {
        File file = null;
        String path;
        // Only the external path ends in "/"; new File(dir, name) adds the separator either way.
        if (hasSDCard())
        	path = getRootFilePath() + "/" + dirfolderName + "/";
        else
        	path = getRootFilePath() + "/" + dirfolderName ;
        
        // url must not be null; the hash can be negative, giving a name like "-1234".
        String fileName = String.valueOf(url.hashCode());
        if (path != null) {
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            file = new File(dir, fileName);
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


	public static boolean hasSDCard() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	public static String getRootFilePath() {
		if (hasSDCard()) {
			return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
		} else {
			return Environment.getDataDirectory().getAbsolutePath() + "/data/";
		}
	}
}
