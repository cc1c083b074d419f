package biz.talronix.android.lib.aaau.model;

import android.os.Build;

import java.io.Serializable;

/**
 * Reusable utility class that represents a version of a product. 
 */
public class VersionInfo implements Serializable {

	/**
	 * This product's package name.
	 */
	private String packageName;
	
	/**
	 * The version code or build number.
	 */
	private int versionCode;
	
	/**
	 * URL used to download this version.
	 */
	private String downloadUrl;

	/**
	 * Maximum SDK version that this product version will run on.
	 */
	private int maxSdk;

	/**
	 * Minimum SDK version that this product version will run on.
	 * <p>
	 * The default value is 3, which corresponds to Android's Cupcake.
	 */
	private int minSdk = Build.VERSION_CODES.CUPCAKE;
	
	/**
	 * Creates a new instance using details about a product version.
	 * 
	 * @param packageName
	 *            The package name of the product, for example
	 *            {@code "com.example.product"}.
	 * @param downloadUrl
	 *            The URL to download the product.
	 * @param versionCode
	 *            The version's code, such as {@code "2"}.
	 * @param maxSdk
	 *            The maximum SDK version that this product version will
	 *            run on.
	 */
	public VersionInfo(
		String packageName,
		String downloadUrl,
		String versionCode,
		String maxSdk) {
		
		super();
		
		this.packageName = packageName;
		this.downloadUrl = downloadUrl;

		try {
			this.versionCode = Integer.parseInt(versionCode);
		} catch (Exception e) {
			// parsing failed, default value will be used
			this.versionCode = 0;
		}
		
		try {
			this.maxSdk = Integer.parseInt(maxSdk);
		} catch (Exception e) {
			// parsing failed, default value will be used
			this.maxSdk = Integer.MAX_VALUE;
		}
	}

	/**
	 * @return
	 *            A product's package name, such as
	 *            {@code "com.example.product"}.
	 */
	public String getPackageName() {
		return this.packageName;
	}

	/**
	 * @return
	 *            version code, or build number for this version.
	 */
	public int getVersionCode() {
		return this.versionCode;
	}

	/**
	 * @return
	 *            Download URL for this version.
	 */
	public String getDownloadUrl() {
		return this.downloadUrl;
	}
	
	/**
	 * @return
	 *            The maximum SDK version that this product version will
	 *            run on.
	 */
	public int getMaxSdk() {
		return maxSdk;
	}
	
	/**
	 * @return
	 *            The minimum SDK version that this product version will
	 *            run on.
	 */
	public int getMinSdk() {
		return minSdk;
	}
	
	/**
	 * @param minSdk
	 *            The minimum SDK version that this product version will
	 *            run on.
	 */
	public void setMinSdk(String minSdk) {
		try {
			this.minSdk = Integer.parseInt(minSdk);
		} catch (Exception e) {
			// parsing failed, previous value is kept
		}
	}
	
}
