/*
 * Plays a narrated picture book. BookView reports page changes through the PlayListener callbacks,
 * and for each page the controller starts the page's music, effect sound, vibration and voice
 * segment through SoundController, then schedules an automatic page turn unless scroll speed is
 * manual. The isStopping and isPausing flags gate those callbacks. pausePlay cancels the pending
 * turn and pauses sounds, and resetPlay also releases the view and sounds; showView or resumePlay
 * rebuild them. When the story ends, an END_SHOW message fades out the sound and returns to the
 * info view after a delay.
 */
package com.bralerel.spacecat;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.flurry.android.FlurryAgent;

import java.util.Timer;
import java.util.TimerTask;

public class PlayController implements PlayListener, ViewListener {
	/**
	 * Set to the most recently constructed controller.
	 */
	public static PlayController instance;
	public BookView view;
	private SoundController soundController;
	/**
	 * isStopping starts true, so page callbacks do nothing until resumePlay clears it; onViewShow
	 * and isPlaying read these flags without holding the lock.
	 */
	private volatile boolean isStopping = true, isPausing;
	private Activity activity;
	/**
	 * Timer tasks run on the timer's own thread, so they only post work to delayedTask rather than
	 * touching the view.
	 */
	private Timer timer = new Timer();
	private TimerTask currentTask;
	static final int END_SHOW = 1;
	/**
	 * Created with no Looper argument, so it handles messages on the looper of the thread that
	 * constructs the controller.
	 */
	private Handler delayedTask = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == END_SHOW) {
		        if (soundController != null) {
		        	soundController.fadeOut();
		        }
				// The view is closed only if the book is still the current view, so a user who
				// already left it is not sent back.
				if (ViewController.currentView == view) {
					ViewController.goBack();
					MainActivity.infoController.showView();
				}
			}
		}
	};
		
	/**
	 * Indexed by the page number BookView reports. Entries give voice start and end, page duration
	 * in seconds, music, optional effect sound and vibration. For example, page 2 plays voice 46
	 * to 70 with a meow and turns after 26 seconds.
	 */
	Page pages[] = {
		new Page(0,10,11,R.raw.fairy_world), 
		new Page(14,42,29,R.raw.fairy_world), 
		new Page(46,70,26,R.raw.fairy_world,R.raw.cat_meow,false), 
		new Page(72,96,26,R.raw.fairy_world), 
		new Page(99,125,28,R.raw.fairy_world), 
		new Page(126,151,29,R.raw.fantasy_cloud), 
		new Page(152,180,29,R.raw.fantasy_cloud), 
		new Page(182,202,21,R.raw.fantasy_cloud,0,true), 
		new Page(204,221,21,R.raw.fantasy_cloud), 
		new Page(221,230,12,R.raw.fantasy_cloud,0,true),
		new Page(233,256,24,R.raw.carol_of_the_elves),
		new Page(258,280,23,R.raw.carol_of_the_elves),
		new Page(282,300,24,R.raw.carol_of_the_elves,R.raw.fireworks,true),
		new Page(302,329,31,R.raw.lost_my_world,R.raw.falling_in_water,true),
		new Page(332,362,33,R.raw.lost_my_world,R.raw.cat_meow,false),
		new Page(364,386,26,R.raw.monsters_holiday,R.raw.airplane,false),
		new Page(387,410,28,R.raw.monsters_holiday,R.raw.airplane,true),
		new Page(413,434,30,R.raw.monsters_holiday,R.raw.airplane,false),
	};
	/**
	 * One drawable per page, in the same order as pages; both arrays have 18 entries.
	 */
	private int[] imageIds = {
			R.drawable.page0,
			R.drawable.page1,
			R.drawable.page2,
			R.drawable.page3,
			R.drawable.page4,
			R.drawable.page5,
			R.drawable.page6,
			R.drawable.page7,
			R.drawable.page8,
			R.drawable.page9,
			R.drawable.page10,
			R.drawable.page11,
			R.drawable.page12,
			R.drawable.page13,
			R.drawable.page14,
			R.drawable.page15,
			R.drawable.page16,
			R.drawable.page17,
    };
	
	public PlayController(Activity activity) {
		this.activity = activity;
		instance = this;
	}

	public void showView() {
		FlurryAgent.onEvent("show playback view");
		if (view == null) {
			// The sound controller is created only together with a new view, that is on first show
			// or after resetPlay released both.
			soundController = new SoundController(R.raw.voice, activity.getApplicationContext());
			view = new BookView(activity.getApplicationContext(), R.drawable.bkg, imageIds, this);
		}		
		Anims.slideInView(view, true);
	}
	
	@Override
	public synchronized void onPageEntered(int pageNum) {
		FlurryAgent.onPageView();
		// Ignored while stopped or paused, so a hidden or reset book plays nothing and schedules
		// no turn.
		if (isStopping || isPausing) return;
		if (Settings.instance.isVibrationEffectsEnabled() && pages[pageNum].vibrate) {
			soundController.vibrate();
		}
		// Fast speed shortens every page by two seconds: page 0 lasts 11 seconds, so the turn is
		// scheduled at 11000 ms normally and 9000 ms when fast.
		int secondsOff = Settings.instance.getStoryScrollSpeed() == Settings.SCROLL_SPEED_FAST ? 2 : 0;
		soundController.playVoiceSegment(pages[pageNum].voiceStart, pages[pageNum].voiceEnd);
        scheduleNextPage((pages[pageNum].duration - secondsOff) * 1000);
		
	}

	@Override
	public synchronized void onPageEntering(int pageNum) {
		if (isStopping || isPausing) return;
		// Music starts while the page is still entering; a soundID of 0, left by the four-argument
		// Page constructor, means no effect sound.
		soundController.playBkgMusic(pages[pageNum].musicID);
		if (pages[pageNum].soundID > 0) {
			soundController.playSound(pages[pageNum].soundID);
		}
	}
	
	@Override
	public void onStoryEnded() {
        // Runs regardless of the pause and stop flags. END_SHOW fires after 5 seconds at fast
        // speed and after 30 seconds otherwise.
        soundController.unLoopMusic();
        delayedTask.sendEmptyMessageDelayed(END_SHOW, 
        		Settings.instance.getStoryScrollSpeed() == Settings.SCROLL_SPEED_FAST ? 5000 : 30000);
	}

	/**
	 * Delay is in milliseconds. Any earlier task is cancelled first, so at most one turn is
	 * pending; manual speed schedules none.
	 */
	public void scheduleNextPage(long delay) {
		if (currentTask != null) {
			currentTask.cancel();
		}
		if (Settings.instance.getStoryScrollSpeed() != Settings.SCROLL_SPEED_MANUAL) {
			currentTask = new TimerTask() {
				@Override
				public void run() {
					// The page turns on the UI thread, and not once a reset has released the view.
					delayedTask.post(new Runnable() {
						public void run() {
							// Speed is checked again because it may be switched to manual while
							// the task waits.
							if (view != null && Settings.instance.getStoryScrollSpeed() != Settings.SCROLL_SPEED_MANUAL) {
								view.goNextPage(true);
							}
						}
					});
				}
			};
			timer.schedule(currentTask, delay);
		}
	}
	
	/**
	 * Keeps the view and sounds allocated; soundController can already be null after a reset.
	 */
	public synchronized void pausePlay() {
		isPausing = true;
		if (currentTask != null) {
			currentTask.cancel();
		}
		if (soundController != null) {
			soundController.pauseSounds();
		}
	}
	
	public synchronized void resumePlay() {
		// Both flags are cleared before turning the page so that page callbacks are no longer
		// ignored.
		isStopping = false;
		isPausing = false;
		if (view != null) {
			view.goNextPage(true);
		} else {
			// After a reset the view is null, and showView rebuilds both the view and the sound
			// controller.
			showView();
		}
		if (soundController == null) {
			soundController = new SoundController(R.raw.voice, activity.getApplicationContext());
		} else {
			soundController.resumeSounds();
		}
	}
	
	/**
	 * Pauses first so that any pending advance task is cancelled, then drops a pending story end
	 * and releases the view and sounds; a later showView rebuilds both.
	 */
	public synchronized void resetPlay() {
		pausePlay();
		isStopping = true;
		// A story end still pending must not close the next story.
		delayedTask.removeMessages(END_SHOW);
		if (view != null) {
			view.stopView();
			view = null;
		}
		if (soundController != null) {
			soundController.stopAndReleaseSounds(true, true);
			soundController = null;
		}
	}
	
	public boolean isPlaying() {
		// True only when neither stopped nor paused.
		return !isStopping && !isPausing;
	}
	
	@Override
	public void onViewRemoved() {
		// Removing the view releases everything, while hiding it (onViewHide) only pauses.
		resetPlay();
	}

	@Override
	public void onViewHide() {
		pausePlay();
	}

	@Override
	public void onViewShow() {
		// After a stop, resumePlay is posted to the UI thread, and after a pause it runs on the
		// calling thread.
		if (isStopping) {
			delayedTask.post(new Runnable() {
				public void run() {
					PlayController.this.resumePlay();	
				}				
			});
		} else {
			resumePlay();
		}
	}

	
	/**
	 * With the four-argument constructor, soundID stays 0 and vibrate stays false.
	 */
	private class Page {
		int voiceStart, voiceEnd, duration, musicID, soundID;
		boolean vibrate;
		Page(int mVoiceStart, int mVoiceEnd, int mDuration, int mMusicID) {
			this.voiceStart = mVoiceStart;
			this.voiceEnd = mVoiceEnd;
			this.duration = mDuration;
			this.musicID = mMusicID;
		}
		Page(int mVoiceStart, int mVoiceEnd, int mDuration, int mMusicID, int mSoundID, boolean mVibrate) {
			this.voiceStart = mVoiceStart;
			this.voiceEnd = mVoiceEnd;
			this.duration = mDuration;
			this.musicID = mMusicID;
			this.soundID = mSoundID;
			this.vibrate = mVibrate;
		}
	}

}
