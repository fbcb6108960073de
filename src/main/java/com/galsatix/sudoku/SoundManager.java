/*
 * Loads, plays, stops and releases audio assets by integer index. Assets ending in ".mid" each get
 * their own MediaPlayer, which is prepared and then started from the seek-complete callback. All
 * other assets become samples in one static SoundPool, whose load-complete listener plays the
 * samples that asked to start once loaded. The static soundTable holds every loaded sound, and
 * playAfterLoads maps pending sample ids to indices. init must therefore run before loading, so
 * that it registers that listener and resets the table; stopAll frees every sound and empties the
 * table.
 */
package com.galsatix.sudoku;

import android.annotation.SuppressLint;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.media.SoundPool;
import android.util.Log;
import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

/**
 * Each instance holds one loaded sound: a MediaPlayer for ".mid" assets, otherwise a sample in the
 * shared SoundPool. All instances live in soundTable, keyed by the caller's index.
 */
@SuppressWarnings("deprecation")
public class SoundManager implements OnPreparedListener, OnErrorListener, OnSeekCompleteListener, OnCompletionListener {
	private static final String TAG = "TTFs";
	
	private MediaPlayer mp = null;
	/**
	 * Shared by all sounds: up to 32 simultaneous streams on the music stream.
	 */
	private static SoundPool sp = new SoundPool(32, AudioManager.STREAM_MUSIC, 0);
	private static final float SoundVolume = 1.0f;
	
	/**
	 * For MediaPlayer sounds, playAfterLoad decides whether onSeekComplete starts playback, so
	 * while it is true a seekTo(0) acts as a play command.
	 */
	boolean music = false, looped = false, playAfterLoad;
    /**
     * A value of -1 means no sample is loaded or no stream is active, and every check tests for >=
     * 0.
     */
    int soundID = -1;	
    int streamID = -1;
	
	private static SparseArray<SoundManager> soundTable = new SparseArray<SoundManager>();
	private String file;
	
	// sample id -> sound index to play once the sample has finished loading
	@SuppressLint("UseSparseArrays")
	private static Map<Integer, Integer> playAfterLoads = new HashMap<Integer, Integer>(); 
	
	public static void init(){
		soundTable.clear();
		sp.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				// Only samples loaded with playAfterLoad appear in the map, and the entry is
				// removed so that each registration plays at most once.
				Integer idx = playAfterLoads.get(sampleId);
				if(idx != null){
					playAfterLoads.remove(sampleId);
					playSfx(idx, SoundVolume);
				}
			}
		});
	}
	
	public static void loadSound(String file, int idx, int looped, boolean playAfterLoad){
		if (MainActivity.isExit)
			return;

		// An index already in the table is not reloaded and the file argument is ignored; with
		// playAfterLoad set, the existing sound is restarted through playMusic instead.
		if(soundTable.get(idx)!=null){
			Log.i(TAG, "loadSound "+idx+" already loaded");
			if(playAfterLoad)
				playMusic(idx);
		}else{
			try{
				Log.i(TAG, "loadSound: " + file+", idx="+idx+"play="+playAfterLoad);
				AssetFileDescriptor afd;
				SoundManager sound = new SoundManager();
				sound.file = file;
				sound.looped = false;
				sound.playAfterLoad = playAfterLoad;
							
				if(file.endsWith(".mid")){
					Log.i(TAG, "loadMusic: " + file);
					sound.mp = new MediaPlayer();
					afd = MainActivity.getActivity().getAssets().openFd(sound.file);
					sound.mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					// These listeners route prepare, seek, completion and error events of this
					// player back to this sound instance.
					sound.mp.setOnPreparedListener(sound);
					sound.mp.setOnErrorListener(sound);
					sound.mp.setOnSeekCompleteListener(sound);
					sound.mp.setOnCompletionListener(sound);
					sound.mp.prepare();
					sound.mp.setLooping(false);
				}else{
					afd = MainActivity.getActivity().getAssets().openFd(sound.file);
					// load returns at once and the sample may not be playable until
					// onLoadComplete, so a wanted playback is queued under the returned sample id.
					sound.soundID = sp.load(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength(), 1); 
					if(playAfterLoad)
						playAfterLoads.put(sound.soundID, idx);
				}
				afd.close();
				
				// This is reached only if every step succeeded; after an exception nothing is
				// stored, so the index stays free for a later load.
				soundTable.append(idx, sound);
			}catch(Exception e){
				Log.e(TAG, "Fail to open " + file, e);
			}
		}
	}
	
	public static void releaseSound(int idx){
		// Unknown indices are ignored; a known index has its player released or its sample
		// unloaded before the entry is dropped.
		if(soundTable.get(idx)!=null){
			Log.d(TAG, "release: " + idx);
			SoundManager sound = soundTable.get(idx);
			if(sound.mp != null){
				sound.mp.release();
				sound.mp = null;
				Log.d(TAG, "release music: " + idx);
				soundTable.remove(idx);
			}else if(sound.soundID >= 0){
				Log.d(TAG, "release sound: " + idx);
				sp.unload(sound.soundID);
				soundTable.remove(idx);
			}else{
				Log.e(TAG, "Failed releaseSound: " + idx);
			}
		}
	}	
	
	
	public static void playMusic(int idx){
		if(soundTable.get(idx)==null){
			Log.e(TAG, "playMusic: failed find: " + idx);
		}else{
			SoundManager sound = soundTable.get(idx);
			Log.i(TAG, "playMusic: " + idx + ", sound.mp=" + sound.mp);
			sound.music = true;
			sound.playAfterLoad = true;
			// Any previous stream of this sample is stopped first, so each index has at most one
			// stream.
			if(sound.soundID >= 0){
				if(sound.streamID >= 0)
					sp.stop(sound.streamID);
				sound.streamID = sp.play(sound.soundID, SoundVolume, SoundVolume, 1, sound.looped ? -1 : 0, 1.0f);
			}
			// The player restarts through onSeekComplete, which starts it because playAfterLoad
			// was just set to true.
			if(sound.mp != null)
				sound.mp.seekTo(0);
		}
	}
	
	public static void playSfx(int idx){
		// The value -1 makes the private overload fall back to SoundVolume.
		playSfx(idx, -1f);
	}
	
	private static void playSfx(int idx, float volume){
		if(soundTable.get(idx) == null){
			Log.e(TAG, "playSfx: " + idx + " not found");
		}else{
			SoundManager sound = soundTable.get(idx);
			// Any volume at or below zero means the default; the load-complete listener passes
			// SoundVolume explicitly.
			if (volume<=0.0f) 
				volume = SoundVolume;
			if(sound.soundID >= 0){
				if(sound.streamID >= 0)
					sp.stop(sound.streamID);
				sound.streamID = sp.play(sound.soundID, volume, volume, 1, sound.looped ? -1 : 0, 1.0f);
			}
			// A player only restarts here if playAfterLoad is still true, because the start
			// happens in onSeekComplete.
			if(sound.mp != null)
				sound.mp.seekTo(0);
		}
	}	
	
	public static void setSfxVolume(int idx, float volume){
		if(soundTable.get(idx) != null){
			SoundManager sound = soundTable.get(idx);
			if(sound.streamID >= 0)
				sp.setVolume(sound.streamID, 0.01f * volume, 0.01f * volume);
			if(sound.mp != null)
				sound.mp.setVolume(0.01f * volume, 0.01f * volume);
		}
	}	

	public static void setMusicVolume(int idx, float volume){
		if(soundTable.get(idx) != null){
			SoundManager sound = soundTable.get(idx);
			// This follows the same percentage scaling and the same live-stream rule as
			// setSfxVolume.
			if(sound.streamID >= 0)
				sp.setVolume(sound.streamID, 0.01f * volume, 0.01f * volume);
			if(sound.mp != null)
				sound.mp.setVolume(0.01f * volume, 0.01f * volume);
		}
	}	
	
	public static void stopAll(){
		// Nothing is done while the activity is exiting; otherwise every stream is stopped, every
		// sample unloaded and every player paused and released before the table is cleared.
		if (MainActivity.isExit)
			return;
		for(int i=0;i<soundTable.size();i++){
			SoundManager sound = soundTable.valueAt(i);
			if(sound.streamID >= 0){
				sp.stop(sound.streamID);
				sound.streamID = -1;
			}
			if(sound.soundID >= 0)
				sp.unload(sound.soundID);
			if(sound.mp != null){
				if(sound.mp.isPlaying()){
					sound.mp.pause();
				}
				sound.mp.release();
				sound.mp = null;
			}
		}
		soundTable.clear();
	}
		
	public static void stopMusic(int idx){
		if(soundTable.get(idx) != null){
			SoundManager sound = soundTable.get(idx);
			if(sound.streamID >= 0){
				sp.stop(sound.streamID);
				sound.streamID = -1;
			}
			if(sound.mp != null){
				// A player that is not playing yet (still seeking or preparing) has playAfterLoad
				// cleared, so onSeekComplete will not start it later.
				if(sound.mp.isPlaying())
					sound.mp.pause();
				else
					sound.playAfterLoad = false;
			}
		}
	}
	
	public static void stopSfx(int idx){
		if(soundTable.get(idx) != null){
			SoundManager sound = soundTable.get(idx);
			if(sound.streamID >= 0){
				sp.stop(sound.streamID);
				sound.streamID = -1;
			}
			// Unlike stopMusic, a player that has not started keeps playAfterLoad, so a pending
			// seek can still start it.
			if(sound.mp != null){
				if(sound.mp.isPlaying())
					sound.mp.pause();
			}
		}
	}	
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		boolean r;
		try{
			r = true;
			mp.reset();
			AssetFileDescriptor afd = MainActivity.getActivity().getAssets().openFd(file);
			mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
			mp.prepareAsync();
			mp.setLooping(looped);
		}catch(Exception e){
			r = false;
		}
		return r;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		Log.i(TAG, "onPrepared");
		// Seeking to 0 leaves the start decision to onSeekComplete.
		mp.seekTo(0);
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		Log.i(TAG, "onSeekComplete");
		mp.setLooping(looped);
		if (playAfterLoad)
			mp.start();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.i(TAG, "onCompletion");
		j.native_music_complete();
	}
}
