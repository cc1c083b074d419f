/*
 * Builds a full path from a folder and a file name, and strips the last extension from a file
 * name.
 */
package biz.talronix.android.commons;

import java.io.File;

public class FileUtil {

	public static String getFullPath(File folder, String fileName) {
		String result = folder.getAbsolutePath();
		
		// The separator is added only when missing; for the root folder "/" plus "a.txt" this
		// gives "/a.txt", not "//a.txt".
		if (!result.endsWith(File.separator)) { result += File.separator; }
		
		result += fileName;
		
		return result;
	}
	
	public static String getFullPath(String folderName, String fileName) {
		File folder = new File(folderName);
		return getFullPath(folder, fileName);
	}
	
	public static String stripExtension(String fileName) {
		String result;
		
		if (fileName == null) {
			result = null;
		} else {
			// Uses the last dot, so "a.tar.gz" gives "a.tar"; a name with no dot comes back
			// unchanged, and null passes through.
			int pos = fileName.lastIndexOf(".");
			
			if (pos == -1) {
				result = fileName;
			} else {
				result = fileName.substring(0, pos);
			}
		}
		
		return result;
	}
}
