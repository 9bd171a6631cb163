package com.bralerel.spacecat;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Plays looping background music, timed narration segments from one voice resource, and one-shot
 * sound effects. Music changes run on a worker thread under bkgMusicLock, which the fades let go
 * of while they wait, while the flags below make pending work give up.
 */
public class SoundController {
	// how much the music is lowered while narration plays
	public static final float BKG_VOLUME_DELTA = 0.2f;
	private MediaPlayer bkgMusic;
	private MediaPlayer voice;
	private float bkgVolume = 0.5f;
	private float bkgVolumeHigh = 0.8f;
	private float voiceVolume = 1f;
	private int voiceID;
	private Context context;
	private TimerTask currentTask;
	private Timer timer = new Timer();
	private Object bkgMusicLock = new Object();
	private int currentMusicID;
	private boolean enableVoice, enableMusic, enableSounds;
	public static SoundController instance;
	private volatile boolean isStoppingMusic, isStoppingVoice;
	public SoundController(int voiceID, Context context) {
		this.context = context;
		instance = this;
		this.voiceID = voiceID;
		setVolumeLevels();
	}


	public void setVolumeLevels() {
		voiceVolume = Settings.instance.getNarrationVolume();
		bkgVolumeHigh = Settings.instance.getMusicVolume();
		// Music is ducked by 0.2 during narration, e.g. 0.8 becomes 0.6; a setting under 0.2
		// yields a negative level.
		bkgVolume = bkgVolumeHigh - BKG_VOLUME_DELTA;
		enableVoice = Settings.instance.isNarrationEnabled();
		enableMusic = Settings.instance.isMusicEnabled();
		enableSounds = Settings.instance.isSoundEffectsEnabled();
		// A disabled channel counts as stopping, so play calls for it do nothing until
		// resumeSounds clears the flag.
		isStoppingMusic = !enableMusic;
		isStoppingVoice = !enableVoice;
	}
	
	/**
	 * Start and end are seconds into the voice resource; the segment is cut off by a timer after
	 * end - start seconds, e.g. 3 to 7 plays 4 seconds.
	 */
	public void playVoiceSegment(int start, int end) {
		if(!isStoppingVoice && enableVoice) {
			if (voice == null) {
				voice = MediaPlayer.create( context, voiceID);
			}
			
			if (voice.isPlaying()) {
				voice.pause();
			}
			
			// Only one cut-off may be pending, or an older timer would pause the new segment
			// early.
			if(currentTask != null) {
				currentTask.cancel();
			}
			
			// restore music
			currentTask = new TimerTask() {
				@Override public void run() {
					if (voice != null) {
						voice.pause();
					}
					
					currentTask = null;
					
					synchronized(bkgMusicLock) {
						if(bkgMusic != null && bkgMusic.isPlaying()) {
							bkgMusic.setVolume(bkgVolumeHigh, bkgVolumeHigh);
						}
					}
					
				}
			};
			
			// If end is not after start the delay is zero or negative; a negative delay makes
			// Timer.schedule throw.
			timer.schedule(currentTask, (end - start) * 1000);
			
			
			synchronized(bkgMusicLock) {
				if (bkgMusic != null && bkgMusic.isPlaying()) {
					bkgMusic.setVolume(bkgVolume, bkgVolume);
				}
			}
			
			
			voice.setVolume(voiceVolume, voiceVolume);
			voice.seekTo(start * 1000);
			voice.start();
		}
	}

	
	
	public void playBkgMusic (final int musicID) {
		// The same track keeps playing without restarting; any other case swaps the player on a
		// background thread.
		if (currentMusicID == musicID && bkgMusic != null && !isStoppingMusic && enableMusic) {
			if(!bkgMusic.isPlaying()) {
				bkgMusic.start();
			}
			
		} else {
			// fade out previous music
			currentMusicID = musicID;
			
			if (!isStoppingMusic) {
				new Thread() {
					@Override public void run() {
						synchronized(bkgMusicLock) {
							// Checked again under the lock, since a stop may have come in before
							// the thread ran.
							if( !isStoppingMusic && enableMusic) {
								// start a new music
								boolean paused = false;
								if(bkgMusic != null) {
									if (bkgMusic.isPlaying()) {
										fadeOut();
										// A stop during the fade released the track; a pause left it
										// paused, and the new track then waits for resumeSounds.
										if (bkgMusic == null) {
											return;
										}
										paused = !bkgMusic.isPlaying();
										bkgMusic.stop();
									}
									
									bkgMusic.release();
								}
								
								bkgMusic = MediaPlayer.create( context, currentMusicID);
								bkgMusic.setLooping(true);
								// Starts silent and then ramps up, so the new track does not begin
								// at full level.
								bkgMusic.setVolume(0, 0);
								if (!paused) {
									bkgMusic.start();
								}
								fadeIn();
							}
						}
						
					}
				}.start();
			}
		}
	}
	
	
	/**
	 * Blocks the caller about 200 ms per 0.05 step, e.g. 0.6 takes 12 steps, about 2.4 s. Between
	 * steps it waits without holding bkgMusicLock, and it ends early once the track is released.
	 */
	public void fadeOut() {
		float min = 0.05f;
		float level;
		float delta = 0.05f;
		long sleepMS = 200;
		
		if (bkgMusic != null && bkgMusic.isPlaying()) {
			level = bkgVolume;
			
			while(level > min && bkgMusic != null) {
				level -= delta;
				bkgMusic.setVolume(level, level);
				
				try {
					synchronized(bkgMusicLock) {
						bkgMusicLock.wait(sleepMS);
					}
				} catch(Exception e) {}
			}
			
		}
	}
	
	/**
	 * Ramps from 0 to the ducked level, not the full one, waiting between steps as fadeOut does.
	 */
	private void fadeIn() {
		float level = 0;
		float delta = 0.05f;
		long sleepMS = 200;
		
		while(level < bkgVolume && bkgMusic != null) {
			level += delta;
			bkgMusic.setVolume(level, level);
			
			try {
				synchronized(bkgMusicLock) {
					bkgMusicLock.wait(sleepMS);
				}
			} catch(Exception e) {}
		}
	}
	
	
	public void stopAndReleaseSounds(boolean stopVoice, boolean stopMusic) {
		if (stopVoice) {
			// Raised first so a fade thread that has not taken the lock yet skips playback.
			isStoppingVoice = true;
			
			if(currentTask != null) {
				currentTask.cancel();
				currentTask = null;
			}
			
			if (voice != null) {
				if (voice.isPlaying()) {
					voice.stop();
				}
				
				voice.release();
				voice = null;
			}
		}
		
		if(stopMusic) {
			isStoppingMusic = true;
			
			synchronized(bkgMusicLock) {
				if (bkgMusic != null) {
					bkgMusic.stop();
					bkgMusic.release();
					bkgMusic = null;
				}
			}
		}
	}
	
	
	public void playSound(int soundId) {
		if(!enableSounds) {
			return;
		}
		
		MediaPlayer mp = MediaPlayer.create(context, soundId);
	
		try {
			// set volume according policy
			mp.setVolume(bkgVolumeHigh, bkgVolumeHigh);
			// released once the sound has played
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer player) {
					player.release();
				}
			});
			mp.start();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	
	public void vibrate() {
		Vibrator vb = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
		
		long[] pattern = {200,200,200,300,300,300,300,100,100,100};
		vb.vibrate(pattern, -1);
	}
	
	
	
	public void pauseSounds() {
		if(currentTask != null) {
			currentTask.cancel();
			currentTask = null;
		}
		
		if(voice != null && voice.isPlaying()) {
			voice.pause();
		}
		
		synchronized(bkgMusicLock) {
			if(bkgMusic != null) {
				bkgMusic.pause();
			}
		}
	}
	
	
	public void unLoopMusic() {
		if(bkgMusic != null) {
			bkgMusic.setLooping(false);
		}
	}
	
	
	public void resumeSounds() {
		
		// start music loop
		isStoppingMusic = false;
		// Voice is unblocked here as well, but only music is restarted.
		isStoppingVoice = false;
		
		synchronized(bkgMusicLock) {
			if(bkgMusic != null) {
				bkgMusic.start();
			}
		}
	}
	
	
}
