/*
 * Adapts the InMobi interstitial SDK to the InterstitialProvider interface. Initialization stores
 * the account and placement IDs, then on the UI thread initializes InMobi, builds an interstitial
 * with this object as its listener and starts loading it. A successful load is reported to the
 * manager and to first-load listeners, while a failed load is only logged. Display and dismiss
 * callbacks become started and closed notifications, and RESUME repeats the initialization with
 * the stored IDs.
 */
package com.galnelix.advideo;

import android.app.Activity;

import com.galnelix.adimage.InterstitialProvider;
import com.galnelix.adlisteners.InterstitialListener;
import com.galnelix.common.ProviderUpdateAction;
import com.galnelix.controllers.InterstitialAdsManager;
import com.galnelix.logger.AdsATALog;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.sdk.InMobiSdk;

import java.util.Map;

public final class ProviderInMobi implements InterstitialProvider, InMobiInterstitial.InterstitialAdListener
{
	private String mAdType = "video";
	private InMobiInterstitial interstitial;
	/**
	 * Kept so that RESUME can initialize again with the same IDs.
	 */
	private String mAccountID, mPlacementID;

	@Override
	public void initializeProviderSDK(final Activity activity, String... args)
	{
		// args must hold the account ID and then the placement ID; a shorter array throws before
		// the UI-thread runnable is posted.
		mAccountID = args[0];
		mPlacementID = args[1];

		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					InMobiSdk.init(activity, mAccountID);
					// The placement ID must be a decimal long, for example "1234" becomes 1234L; a
					// non-numeric value throws NumberFormatException, which the handler below
					// reports as a provider crash.
					interstitial = new InMobiInterstitial(activity, Long.parseLong(mPlacementID), ProviderInMobi.this);
					interstitial.load();
					AdsATALog.i("#PROVIDER =INMOBI=(VideoInterstitial) INSTANTIATED");
				}
				catch (Exception e)
				{
					InterstitialAdsManager.getInstance().initializeProviderCrash("InMobi", activity);
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public boolean isAvailable()
	{
		// isReady becomes true only after the started load has finished successfully.
		return interstitial != null && interstitial.isReady();
	}

	@Override
	public void showAd()
	{
		if (interstitial != null)
			interstitial.show();
	}

	@Override
	public void updateProviderSDK(ProviderUpdateAction action, Activity activity)
	{
		switch (action)
		{
		case RESUME:
			// Each RESUME creates a new interstitial and starts a new load, replacing the previous
			// one.
			initializeProviderSDK(activity, mAccountID, mPlacementID);
			break;
		default:
			break;
		}
	}

	@Override
	public String getAdType()
	{
		return mAdType;
	}

	@Override
	public void setAdType(String adType)
	{
		mAdType = adType;
	}

	// /////////////////////////////////////////
	// CallBacks
	// /////////////////////////////////////////

	@Override
	public void onAdRewardActionCompleted(InMobiInterstitial ad, Map<Object, Object> rewards)
	{
	}

	/**
	 * The started and closed events always report the type "video", even after setAdType has
	 * changed mAdType.
	 */
	@Override
	public void onAdDisplayed(InMobiInterstitial ad)
	{
		// Called by the InMobi SDK when the ad is displayed.
		InterstitialListener.notifyInterstitialStarted("video", "InMobi");
	}

	@Override
	public void onAdDismissed(InMobiInterstitial ad)
	{
		// Called by the InMobi SDK when the interstitial ad is dismissed.
		InterstitialListener.notifyInterstitialClosed("video", "InMobi");
	}

	@Override
	public void onAdInteraction(InMobiInterstitial ad, Map<Object, Object> params)
	{
	}

	@Override
	public void onAdLoadSucceeded(InMobiInterstitial ad)
	{
		// The success is reported under mAdType, which defaults to "video" and changes only
		// through setAdType.
		InterstitialListener.interstitialAdsManager.providerLoadedSuccess("InMobi", mAdType);
		AdsATALog.i("#PROVIDER =INMOBI=(VideoInterstitial) AD AVAILABLE");

		if (InterstitialListener.events != null && InterstitialListener.isFirstAdLoad(mAdType))
			InterstitialListener.notifyFirstInterstitialLoad(mAdType, "InMobi");
	}

	@Override
	public void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus status)
	{
		// The failure status is not examined, and no reload is started until the next RESUME.
		AdsATALog.i("#PROVIDER =INMOBI=(VideoInterstitial) AD UNAVAILABLE.");
	}

	@Override
	public void onUserLeftApplication(InMobiInterstitial ad)
	{
	}
}
