/*
 * Holds a package name, version code, download URL and file size in a Serializable form, so it can
 * travel as an intent extra. Numbers arrive as strings and are parsed once, in the constructor.
 */
package biz.talronix.android.lib.aaau.data;

import java.io.Serializable;

public class VersionInfo implements Serializable {

	private static final long serialVersionUID = -2651894813971065047L;
	
	private String packageName;
	private int versionCode;
	private String downloadURL;
	private int fileSize;
	
	
	public VersionInfo(String packageName, String downloadURL, 
			String versionCode, String fileSize) {
		
		this.packageName = packageName;
		this.downloadURL = downloadURL;
		
		try {
			// Null or non-numeric text, such as "12a", gives 0 instead of throwing.
			this.versionCode = Integer.parseInt(versionCode);
		} catch (Exception e) {
			this.versionCode = 0;
		}
		
		try {
			this.fileSize = Integer.parseInt(fileSize);
		} catch (Exception e) {
			// An unparsable size becomes Integer.MAX_VALUE, not 0, so it never reads as an empty
			// file.
			this.fileSize = Integer.MAX_VALUE;
		}
	}
	
	public String getPackageName() {
		return packageName;
	}
	
	public int getVersionCode() {
		return versionCode;
	}
	
	public String getDownloadURL() {
		return downloadURL;
	}
	
	public int getFileSize() {
		return fileSize;
	}
	
}
