/*
 * Loads one native ad through the Pubnative request library and exposes it as a view. loadRequest
 * creates the ad view and builds the request from the configuration, so it must run before
 * startLoading, which starts that request. On success the first returned ad model is bound into
 * the view. When binding completes, the loader marks itself rendered, notifies its callback, keeps
 * the view for getAdView and starts tracking. On failure the callback hears onAdFailed at most
 * once, guarded by the shared rendered flag.
 */
package com.calldorado.android.ad.adaptor;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import helper.AdConfig;
import helper.AdLoader;
import helper.Logger;

import java.util.List;
import java.util.Map;

import net.pubnative.library.request.PubnativeRequest;
import net.pubnative.library.request.model.PubnativeAdModel;

public class PubnativeLoader extends AdLoader {

// ------------------------------------------ Constants ----------------------------------------- //
	private final String logTag = PubnativeLoader.class.getSimpleName();
	/**
	 * Placeholder token sent as "apptoken" whenever the configured ad unit id is null or empty.
	 */
	private final String defaultAdUnitId = "YOUR_PUBNATIVE_APP_TOKEN";
// ------------------------------------------ Members ------------------------------------------- //

	private PubnativeAd pubnativeAd;
	private Map<String, String> requestParams;
	private PubnativeAdModel adModel;

	private Context context;
	private PubnativeRequest request;

// ------------------------------------------ Constructors -------------------------------------- //

	public PubnativeLoader(Context context, AdConfig conf) {
		this.context = context;
		adUnitId = conf.getAdUnitId();
		adSize = conf.getAdSize();
		requestParams = conf.getRequestParams();
	}

	private RelativeLayout adContainer;

	private String adUnitId;

	private final String adSize;

	@Override
	public void loadRequest() {
		pubnativeAd = new PubnativeAd(context);

		Logger.debug(logTag, "Controller get adunit id = " + adUnitId);
		if (TextUtils.isEmpty(adUnitId))
		{
			adUnitId = defaultAdUnitId;
		}

		Logger.debug(logTag, "ADUnit id = " + adUnitId);
		Logger.debug(logTag, "size = " + adSize);


		// request ad
		request = new PubnativeRequest();
		request.setParameter("apptoken", adUnitId);

		// Copies every configured parameter except "adsize" onto the request; the map must be
		// non-null, since iterating a null map throws.
		for (String key : requestParams.keySet())
		{
			if (!key.equals("adsize"))
			{
				request.setParameter(key, requestParams.get(key));
			}
		}
	}

	@Override
	public void startLoading(Context context) {
		request.start(context, new PubnativeRequest.Listener() {
			@Override
			public void onPubnativeRequestSuccess(PubnativeRequest request, List<PubnativeAdModel> ads) {
				Logger.info(logTag, "onReceiveAd Finished" + Thread.currentThread());
				Logger.debug(logTag, "onReceiveAd ads size = " + ads.size());
				if (ads != null && !ads.isEmpty()) {
					// Only the first model is used; any further ads in the list are ignored.
					adModel = ads.get(0);
					pubnativeAd.bind(adModel, new OnPubnativeCallback() {
						@Override
						public void onComplete() {
							Logger.info(logTag, "Pubnative onRendererFinished");
							rendered = true;
							callback.onAdRendered();
							// The view is stored after onAdRendered returns, so getAdView returns
							// null during that first callback and only the bound view afterwards.
							adContainer = pubnativeAd;
							// Tracking runs on the bound view; the impression, click and offer
							// callbacks do nothing here.
							adModel.startTracking(adContainer, new PubnativeAdModel.Listener() {
								@Override
								public void onPubnativeAdModelImpression(PubnativeAdModel pubnativeAdModel, View view) {

								}

								@Override
								public void onPubnativeAdModelClick(PubnativeAdModel pubnativeAdModel, View view) {

								}

								@Override
								public void onPubnativeAdModelOpenOffer(PubnativeAdModel pubnativeAdModel) {

								}
							});

						}
					});
				}
			}

			@Override
			public void onPubnativeRequestFailed(PubnativeRequest request, Exception exception) {
				Logger.info(logTag, "onFailedToReceiveAd exception = " + exception.getMessage());
				// A failure after a successful render, or a second failure, does not reach the
				// callback.
				if (!rendered)
				{
					rendered = true;
					callback.onAdFailed();
				}
			}
		});
	}

	@Override
	public ViewGroup getAdView() {
		return adContainer;
	}
}
