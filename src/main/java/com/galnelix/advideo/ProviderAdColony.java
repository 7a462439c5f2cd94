/*
 * Adapts the AdColony video SDK to the InterstitialProvider interface. Initialization stores the
 * app and zone IDs, then on the UI thread configures AdColony, registers this object for
 * availability changes and resumes the SDK. Initialization failures are reported to
 * InterstitialAdsManager. Availability callbacks set the isAvailable flag and report loads to
 * InterstitialListener, and showAd plays a zone video whose start and finish callbacks become
 * started and closed notifications.
 */
package com.galnelix.advideo;

import android.app.Activity;

import com.galnelix.adimage.InterstitialProvider;
import com.galnelix.adlisteners.InterstitialListener;
import com.galnelix.common.ProviderUpdateAction;
import com.galnelix.controllers.InterstitialAdsManager;
import com.galnelix.logger.AdsATALog;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyVideoAd;

public final class ProviderAdColony implements InterstitialProvider, AdColonyAdAvailabilityListener, AdColonyAdListener
{
	private String mAdType = "video";
	/**
	 * Set by the availability callback, and cleared by showAd when the zone is no longer active.
	 */
	private boolean isAvailable = false;
	private String mAppId, mZoneId;

	@SuppressWarnings("static-access")
	@Override
	public void initializeProviderSDK(final Activity activity, String... args)
	{
		// args must hold at least the app ID and then the zone ID; a shorter array throws on the
		// caller's thread, before the try below.
		mAppId = args[0];
		mZoneId = args[1];

		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					AdColony.configure(activity, "version:2.1,store:google", mAppId, mZoneId); // configure ADCOLONY with the provided APP ID & ZONE ID
					AdColony.addAdAvailabilityListener(ProviderAdColony.this);
					AdColony.e();
					AdsATALog.i("#PROVIDER =ADCOLONY=(VideoInterstitial) INSTANTIATED");

					AdColony.resume(activity); // ADCOLONY resume
				}
				catch (Exception e)
				{
					// Only exceptions raised inside this UI-thread runnable reach this handler.
					InterstitialAdsManager.getInstance().initializeProviderCrash("AdColony", activity);
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public boolean isAvailable()
	{
		// Both must hold: the last callback reported availability and the zone status is "active";
		// any other status gives false even while the flag is true.
		return isAvailable && AdColony.statusForZone(mZoneId).equals("active");
	}

	@Override
	public void showAd()
	{
		if (AdColony.statusForZone(mZoneId).equals("active"))
		{
			AdColonyVideoAd ad = new AdColonyVideoAd(mZoneId);
			ad.withListener(this).show();
		}
		else
		{
			// Clearing the flag keeps isAvailable false until the SDK reports availability again.
			isAvailable = false;
			AdsATALog.i("#PROVIDER =ADCOLONY=(VideoInterstitial) AD UNAVAILABLE.");
		}
	}

	@Override
	public void updateProviderSDK(ProviderUpdateAction action, Activity activity)
	{
		// Only PAUSE and RESUME are forwarded to AdColony; other actions do nothing.
		switch (action)
		{
		case PAUSE:
			AdColony.pause();
			break;
		case RESUME:
			AdColony.resume(activity);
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

	/*#######################################################################################
	 * 
	 * AdColony Interface & CallBacks
	 * 
	 ######################################################################################*/

	@Override
	public void onAdColonyAdAvailabilityChange(boolean avail, String zoneId)
	{
		// The zoneId argument is not compared with mZoneId, so a change for any zone updates the
		// flag.
		isAvailable = avail;
		if (avail)
		{
			InterstitialListener.interstitialAdsManager.providerLoadedSuccess("AdColony", mAdType);
			AdsATALog.i("#PROVIDER =ADCOLONY=(VideoInterstitial) AD AVAILABLE");

			// The first-load notification fires only when listeners are registered and this is the
			// first load for this ad type.
			if (InterstitialListener.events != null && InterstitialListener.isFirstAdLoad(mAdType))
				InterstitialListener.notifyFirstInterstitialLoad(mAdType, "AdColony");
		}
		else
			AdsATALog.i("#PROVIDER =ADCOLONY=(VideoInterstitial) AD UNAVAILABLE.");

	}

	@Override
	public void onAdColonyAdStarted(AdColonyAd ad)
	{
		InterstitialListener.notifyInterstitialStarted(mAdType, "AdColony");
	}

	@Override
	public void onAdColonyAdAttemptFinished(AdColonyAd ad)
	{
		// Every finished attempt is reported as a close under the current ad type.
		InterstitialListener.notifyInterstitialClosed(mAdType, "AdColony");
	}
}
