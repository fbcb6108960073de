/*
 * Listens for Google Mobile Ads events: a loaded ad calls MainActivity.updateAds(true), and a
 * failed load calls MainActivity.updateAds(false) after logging and sending an analytics event.
 * Opening an ad also sends an analytics event. The constructor publishes the newest instance in a
 * static field. The banner type set by showBanner and read in its log line is static, so it is
 * shared by every instance. canShowAds returns false for any provider.
 */
package com.galsatix.sudoku;

import android.util.Log;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdListener;

public class AdsHelper extends AdListener
{
	// ads
	private static AdsHelper instance;
	private static String TAG = "TTF_ads";
	private static final int BannerTypeNone = -1;
	private static final int BannerTypeBurstly = 0;
	
	private static final String burstlyAppId 		= "YOUR_BURSTLY_APP_ID";
	private static final String burstlyZoneName 	= "Sudoku - Game Over";
	private static final String burstlyZoneId 		= "YOUR_BURSTLY_ZONE_ID";
	private static final String burstlyTargetParameters = "appversion=1.1";
	
	private static int AdventureBannerType = BannerTypeNone;
	
	/**
	 * Resets the shared banner type to none before running initBurstly; an Exception thrown there
	 * is logged, not rethrown, so construction still completes.
	 */
	public AdsHelper(){
		AdventureBannerType = BannerTypeNone;
		instance = this;
		try {
			initBurstly();
		}
		catch(Exception ex)
		{
			Log.e(TAG, "initBurstly failed", ex);
		}
	}
	
	private void initBurstly() {
		MainActivity.getActivity();
	}


	public void onPause(MainActivity act) {
	}

	public void onResume(MainActivity act) {
	}

	public void dispose() {
	}
	
	public static void showBanner(int banner)
	{
		AdventureBannerType = banner;
		
		Log.i(TAG, "show adventure: " + AdventureBannerType);
	}
	
	/**
	 * Only BannerTypeBurstly (0) is matched; any other value, including BannerTypeNone (-1), falls
	 * to the default branch and logs a warning.
	 */
	public void executeBannerInternal(int type)
	{
		switch(type)
		{
			case BannerTypeBurstly:
			{
				
			}
			break;
			
			default:
				Log.w(TAG, "executeBannerInternal, Unknown Banner type: "+ type);
			break;
		}
	}
	
	public static void executeBanner()
	{
	}
		
	public static boolean canShowAds(int adsProvider)
	{
		return false;
	}
	
	@Override
	public void onAdClosed() {
		super.onAdClosed();
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		super.onAdFailedToLoad(errorCode);	
		//reset ads flag
        Log.e(TAG, "onFailedToReceiveAd: " + errorCode);
        
        // Google Analytics
        EasyTracker.getTracker().sendEvent("GoogleAds", "onFailedToReceiveAd: " + errorCode, 
				"0", 0l);
        
        MainActivity.updateAds(false);    
	}

	@Override
	public void onAdLeftApplication() {
		super.onAdLeftApplication();
	}

	@Override
	public void onAdOpened() {
		super.onAdOpened();
		  // Google Analytics
        EasyTracker.getTracker().sendEvent("GoogleAds", "onPresentScreen", 
				"0", 0l);
	}

	
	@Override
	public void onAdLoaded() {
		
		super.onAdLoaded();
		Log.d(TAG, "onReceiveAd");
		// Tells MainActivity that an ad is available; the failure path reports false through the
		// same call.
		MainActivity.updateAds(true);

	}
}
