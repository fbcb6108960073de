/*
 * Declares the native entry points and groups static methods that forward audio calls to
 * SoundManager, analytics calls to the tracker, and sign-in, leaderboard and achievement calls to
 * the activity. Audio calls pass straight through, except that playSfx is dropped while the
 * activity is paused and loadSound's integer play flag becomes a boolean. The URL and app-launch
 * helpers catch failures and log them rather than throwing, and they fall back to callRateGame
 * when an app cannot be opened.
 */
package com.galsatix.sudoku;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.google.analytics.tracking.android.EasyTracker;

public class j {
	/**
	 * Called from SoundManager.onCompletion whenever a MediaPlayer finishes.
	 */
	public static native void native_music_complete();
	
	public static native boolean native_start(final String apkPath, final Object assets, final String filesDir, final String locale, final String deviceId);
	public static native void native_pause();	
	public static native void native_gl_resize(int width, int height);
	public static native void native_gl_render();
	public static native void native_gl_resume();
	public static native void native_on_touch(int action, float x, float y);
	public static native void native_resume();
	public static native void native_back_pressed();
	public static native void native_GameCircleInited();
	public static native void native_menu_pressed();
	public static native void native_update_promo(final String promoUrl, final String promoName);
	public static native void set_ads_pos(final boolean top);
	public static native void native_set_state(final boolean state);
	public static native void native_buy_result(final int index, int cost);
	
	public static void nativeCrashed(){
		Log.e("TTF", "nativeCrashed");
		// The exception is printed, not thrown, so execution continues and only a Java stack trace
		// lands in the log.
		new RuntimeException("crashed here (native trace should follow after the Java trace)").printStackTrace();
	}	 
	
	public static void releaseSound(int idx){
		SoundManager.releaseSound(idx);
	}

	public static void loadSound(final String path, final int idx, final int looped, int play){
		// Any nonzero play value requests playback once the sound is loaded.
		SoundManager.loadSound(path, idx, looped, play != 0);
	}
	
	public static void playMusic(int idx){
		SoundManager.playMusic(idx);
	}
	
	public static void playSfx(int idx){
		// Sound effects requested while the activity is paused are dropped, not queued.
		if(!MainActivity.isPaused())
			SoundManager.playSfx(idx);
	}	
	
	public static void setSfxVolume(int idx, float volume){
		SoundManager.setSfxVolume(idx, volume);
	}	

	public static void setMusicVolume(int idx, float volume){
		SoundManager.setMusicVolume(idx, volume);
	}	
	
	public static void stopMusic(int idx){
		SoundManager.stopMusic(idx);
	}
	
	public static void stopSfx(int idx){
		SoundManager.stopSfx(idx);
	}	
	
	public static void logEvent(String event) {
		// The event is sent with fixed "0" action and label strings and a zero value.
		EasyTracker.getTracker().sendEvent(event, "0", "0", 0l);
	}
	
	public static void logTimedEvent(String event) {
	}	
	
	public static void endTimedEvent(String event) {
	}	
	
	public static void logEventTime(String event, String n1, String n2, int duration) {
		// The arguments go to the tracker as category, interval, name and label.
		EasyTracker.getTracker().sendTiming(event, duration, n1, n2);
	}	
	
	public static void logEventParam(String event, String key, String value) {
		EasyTracker.getTracker().sendEvent(event, key, value, 0l);
	}	
	
	public static void exitGame(){
		MainActivity.doExitGame = true;
	}	
	
	public static void openShareUrl(String url, String text){
		try{
			Log.d( "TTF", "openShareUrl: "+url );
			// A trailing asterisk is stripped before the encoded text is appended: a URL ending in
			// "?t=*" with text "a b" ends in "?t=a%20b".
			if(url.endsWith("*")){
				url = url.substring(0, url.length()-1);
			}
			String safeUrl = url + Uri.encode(text);
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(safeUrl));
			MainActivity activity = MainActivity.getActivity();
			activity.startActivity( i );
		}catch( Exception e ){
			Log.e("TTF", "openShareUrl failed: " + url, e);
		}		
	}	
	
	public static void openHelp(){
	}	
	
	@SuppressWarnings("deprecation")
	private static boolean tryOpenActivity(final String url, final String urlRate){
		Log.d( "TTF", "tryOpenActivity: " + url );
		final MainActivity activity = MainActivity.getActivity();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try{
					PackageManager manager = activity.getPackageManager();
					Intent i = manager.getLaunchIntentForPackage(url);
					// A null launch intent, such as for a package that is not installed, is thrown
					// so that it takes the same fallback as a start failure.
					if (i == null)
					    throw new PackageManager.NameNotFoundException();
					i.addCategory(Intent.CATEGORY_LAUNCHER);
					activity.startActivity(i);
				}catch( Exception e ){
					j.callRateGame(urlRate);
					Log.e("TTF", "Failed2 openActivity: " + url, e);
				}		
			}
		});
		
		
		return true;
	}
	
	public static void openPromo(String promoUrl){
		Log.d("TTF", "openPromo: " + promoUrl);
		int indx;
		
		// The marker must appear after position 0. The package name is everything after "?id=", so
		// indx + 4 skips those four characters.
		if( promoUrl.indexOf("?id=com.galsatix.") > 0){
			indx = promoUrl.indexOf("?id=com.galsatix.");
			String pkg = promoUrl.substring(indx + 4, promoUrl.length());
			
			if( tryOpenActivity(pkg, promoUrl ) )
				return;
		}

		// This is reached only when the URL lacks the marker.
		callRateGame(promoUrl);
	}
	
	public static void callRateGame(String url){
		try{
			// Any failure to resolve or start the view intent is logged rather than thrown.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			MainActivity.getActivity().startActivity(intent);			
		}catch( Exception e){
			Log.e("TTF", "callRateGame exception: ", e );					
		}
	}
	
	public static void callRateGame(){
		// Builds a market: URI for this app's own package name.
		callRateGame("market://details?id=" + MainActivity.getActivity().getPackageName());
	}	
	
	public static void doBay(int index, int number){
		callRateGame("market://details?id=com.galsatix.sudoku.full");		
	}	
	
	public static void showBanner(final int banner){
		AdsHelper.showBanner(banner);
	}	
	
	public static void onBuyEnd(){
		MainActivity.onBuyEnd();
	}	
	
	public static void openCrossPromo(){
		// Runs the promo URL held by PromoHelper through openPromo's app-or-store logic.
		openPromo( PromoHelper.PromoURL );
	}	

	public static boolean isSignedGPlus(){
		// This and the following methods forward directly to the current activity from
		// MainActivity.getActivity().
		return MainActivity.getActivity().isSignedGPlus();
	}
	
	public static void doSignGPlus(){
		MainActivity.getActivity().doSignGPlus();
	}
	
	public static void testGPlus(){
		MainActivity.getActivity().testGPlus();
	}
	
	public static void showLeaderboards(){
		MainActivity.getActivity().showLeaderboards();
	}

	public static void showAchievements(){
		MainActivity.getActivity().showAchievements();
	}	
	
	public static void unlockAchievement(int id){
		MainActivity.getActivity().unlockAchievement(id);
	}	
	
	public static void sendLeaderboards(int id, int value){
		MainActivity.getActivity().sendLeaderboards(id, value);
	}
	
}
