/*
 * Adapts the AppLovin interstitial SDK to the InterstitialProvider interface. Initialization runs
 * on the UI thread: it sets up the SDK, requests the next interstitial ad with this object as the
 * load listener, and creates a display dialog that reports display and click events back here. A
 * received ad is classed as "video" or "image" and checked against the type that
 * InterstitialAdsManager requested. A mismatch schedules a delayed reinitialization, and a match
 * reports a successful load. RESUME reruns the whole initialization.
 */
package com.galnelix.advideo;

import android.app.Activity;

import com.galnelix.adimage.InterstitialProvider;
import com.galnelix.adlisteners.InterstitialListener;
import com.galnelix.common.ProviderUpdateAction;
import com.galnelix.controllers.InterstitialAdsManager;
import com.galnelix.logger.AdsATALog;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdService;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdType;
import com.applovin.sdk.AppLovinSdk;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class ProviderAppLovin implements InterstitialProvider, AppLovinAdClickListener, AppLovinAdDisplayListener, AppLovinAdLoadListener
{
	private String mAdType = "video";
	/**
	 * Null until the initialization runnable has run; isAvailable and showAd check for that.
	 */
	private AppLovinInterstitialAdDialog adDialog;
	/**
	 * Counts consecutive type-mismatch retries. Values 0 to 9 schedule a 10-second retry and
	 * increment the count; at 10 the count resets and the wait is 60 seconds, so the cycle is ten
	 * short retries and then one long one.
	 */
	private int attemptNum = 0;
	private static final int MAX_ATTEMPT_COUNT = 10;
	private static final int RETRY_INTERVAL_SEC = 10;
	private static final int DELAY_INTERVAL_SEC = 60;

	@Override
	public void initializeProviderSDK(final Activity activity, String... ids)
	{
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// Initialize the AppLovin SDK
					AppLovinSdk.initializeSdk(activity);
					AppLovinSdk sdk = AppLovinSdk.getInstance(activity);
					AppLovinAdService adService = sdk.getAdService();
					AdsATALog.i("#PROVIDER =APPLOVIN=(Interstitial) INSTANTIATED");

					// The ad request starts before adDialog exists; its result arrives through
					// adReceived or failedToReceiveAd.
					adService.loadNextAd(AppLovinAdSize.INTERSTITIAL, ProviderAppLovin.this);

					// Each initialization replaces the dialog, and isAvailable then reflects the
					// new dialog's readiness.
					adDialog = AppLovinInterstitialAd.create(sdk, activity);
					adDialog.setAdDisplayListener(ProviderAppLovin.this);
					adDialog.setAdClickListener(ProviderAppLovin.this);
				}
				catch (Exception e)
				{
					InterstitialAdsManager.getInstance().initializeProviderCrash("Applovin", activity);
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public boolean isAvailable()
	{
		return adDialog != null && adDialog.isAdReadyToDisplay();
	}

	@Override
	public void showAd()
	{
		if (adDialog != null)
			adDialog.show();
	}

	@Override
	public void updateProviderSDK(ProviderUpdateAction action, Activity activity)
	{
		switch (action)
		{
		case RESUME:
			// Every RESUME requests a new ad and builds a new dialog; PAUSE and other actions are
			// ignored.
			initializeProviderSDK(activity);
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
	public void adReceived(AppLovinAd ad)
	{
		// Incentivized ads count as "video" and every other type as "image", overwriting any value
		// from setAdType.
		mAdType = (ad.getType() == AppLovinAdType.INCENTIVIZED) ? "video" : "image";
		String requestedAdType = InterstitialAdsManager.getInstance().getAdType();

		// A request of "interstitial" accepts either type. For example, a request for "video" that
		// receives a regular ad gets mAdType "image", takes this branch and schedules a retry.
		if (!requestedAdType.equals("interstitial") && !requestedAdType.equals(mAdType))
		{
			AdsATALog.i(String.format("#PROVIDER =APPLOVIN=(%sInterstitial) AD TYPE DOES NOT MATCH.", requestedAdType));

			Runnable retryTask = new Runnable()
			{
				@Override
				public void run()
				{
					// Runs on the executor thread, with whatever activity InterstitialListener
					// holds at that moment; initializeProviderSDK then moves the work back to that
					// activity's UI thread.
					initializeProviderSDK(InterstitialListener.activity);
				}
			};
			// A new single-thread executor is created for every mismatch; it shuts down once its
			// task has run.
			ScheduledExecutorService scheduledExecutor = Executors.newSingleThreadScheduledExecutor();

			if (attemptNum < MAX_ATTEMPT_COUNT)
			{
				attemptNum++;
				scheduledExecutor.schedule(retryTask, RETRY_INTERVAL_SEC, TimeUnit.SECONDS);
			}
			else
			{
				attemptNum = 0;
				scheduledExecutor.schedule(retryTask, DELAY_INTERVAL_SEC, TimeUnit.SECONDS);
			}
			scheduledExecutor.shutdown();
		}
		else
		{
			InterstitialListener.interstitialAdsManager.providerLoadedSuccess("Applovin", mAdType);
			AdsATALog.i(String.format("#PROVIDER =APPLOVIN=(%sInterstitial) AD AVAILABLE", mAdType));

			if (InterstitialListener.events != null && InterstitialListener.isFirstAdLoad(mAdType))
				InterstitialListener.notifyFirstInterstitialLoad(mAdType, "Applovin");
		}
	}

	@SuppressWarnings("boxing")
	@Override
	public void failedToReceiveAd(int errorCode)
	{
		// The failure is only logged; no retry is scheduled here.
		AdsATALog.i(String.format("#PROVIDER =APPLOVIN=(%sInterstitial) AD UNAVAILABLE (code:%d).", mAdType, errorCode));
	}

	@Override
	public void adDisplayed(AppLovinAd ad)
	{
		InterstitialListener.notifyInterstitialStarted(mAdType, "Applovin");
	}

	@Override
	public void adHidden(AppLovinAd ad)
	{
		InterstitialListener.notifyInterstitialClosed(mAdType, "Applovin");
	}

	@Override
	public void adClicked(AppLovinAd ad)
	{
		InterstitialListener.notifyInterstitialClicked(mAdType, "Applovin");
	}
}
