/*
 * Holds the fields describing one InMobi native ad, filled through setters and read back through
 * getters, together with a listener and an object of type d. The icon has a setter but no getter;
 * only toString reads it, printing its URL.
 */
package com.calldorado.android.ad.adaptor.model;

import helper.AdCallback;
import helper.AdImage;

import com.inmobi.a.d;

public class InMobiInfo {
	private String title;
	private String description;
	private int rating;
	private String install;
	private AdImage icon;
	private AdCallback adListener;
	private String landingUrl;
	private d nativeAd;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getRating() {
		return rating;
	}

	public void setRating(int rating) {
		this.rating = rating;
	}

	public String getInstall() {
		return install;
	}

	public void setInstall(String install) {
		this.install = install;
	}

	public void setIcon(AdImage icon) {
		this.icon = icon;
	}

	public AdCallback getAdListener() {
		return adListener;
	}

	public void setAdListener(AdCallback adListener) {
		this.adListener = adListener;
	}


	public String getLandingUrl() {
		return landingUrl;
	}

	public void setLandingUrl(String landingUrl) {
		this.landingUrl = landingUrl;
	}

	public d getNativeAd() {
		return nativeAd;
	}

	public void setNativeAd(d nativeAd) {
		this.nativeAd = nativeAd;
	}

	@Override
	public String toString() {
		// Builds a one-line debug string; an unset icon prints null for its URL instead of
		// throwing, and the int rating prints as, for example, '4'.
		return "InMobiInfo { title = '" + title +
				"', desc = '" + description +
				"', rating = '" + rating +
				"', install = '" + install +
				"', landingUrl = '" + landingUrl +
				"', iconUrl = '" + (icon != null ? icon.getUrl() : null) +
				"', InMobi Native Ad = '" + nativeAd +
			"'}";
	}
}
