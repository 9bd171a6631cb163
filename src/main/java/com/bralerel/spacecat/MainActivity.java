/*
 * Runs the app's activity: it shows a splash layout, fades it out after 2.5 s, then swaps in the
 * main layout, whose buttons open the info, settings and play screens. Lifecycle callbacks are
 * passed on to the play controller and to ViewController's current view, so playback pauses and
 * resumes and views hear when they are hidden or removed. The back key and the options menu both
 * go through ViewController.goBack. The menu is rebuilt each time it opens and offers Pause or
 * Play only on the play screen.
 */
package com.bralerel.spacecat;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.flurry.android.FlurryAgent;

public class MainActivity extends Activity {

	private static final long SPLASH_TIME = 2500;
	/**
	 * Delay between starting the splash fade and showing the main layout.
	 */
	private static final long ANIM_TIME = 800;
	private static final int MENU_PLAY = 101;
	private static final int MENU_INFO = 102;
	private static final int MENU_SETTINGS = 103;
	private static final int MENU_PAUSE = 105;
	private static final int MENU_RESET = 106;
	private PlayController playController;
	private SettingsController settingsController;
	public static InfoController infoController;
	boolean started;
	/**
	 * Message 1 fades the splash out and queues message 2 after the fade; any other message shows
	 * the main layout. Messages that arrive while killed is set are dropped; onResume starts the
	 * splash over until the main layout has been shown.
	 */
	private Handler splashHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (!killed) {
				if (msg.what == 1) {
					View v = findViewById(R.id.SplashImageView);
					Anims.applyFadeAnimation(v, false);
					splashHandler.sendEmptyMessageDelayed(2, ANIM_TIME);
				} else {
					View v = getLayoutInflater().inflate(R.layout.main, null);
					ViewController.setTopView(v, false, false);
					setContentView(ViewController.mainView);
					Anims.applyFadeAnimation(ViewController.mainView, true);
					setupMainViewActions();
					started = true;
				}
			}
		}
	};
	/**
	 * Set in onStop and onDestroy and cleared at the start of onResume.
	 */
	volatile boolean killed;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		infoController = new InfoController(this);
		playController = new PlayController(this);
		settingsController = new SettingsController(this);
		// The shared FrameLayout must exist before the splash handler passes it to setContentView.
		ViewController.mainView = new FrameLayout(getApplicationContext());

		setContentView(R.layout.splash);
		// The first splash message waits 2.5 s, so Settings is created before the main layout and
		// its controllers need it.
		splashHandler.sendEmptyMessageDelayed(1, SPLASH_TIME);
		Settings.createInstance(getApplicationContext());
	}

	public void onDestroy() {
		killed = true;
		super.onDestroy();
		playController.resetPlay();
		ViewController.onViewRemoved(ViewController.currentView);
	}

	public void onPause() {
		super.onPause();
		playController.pausePlay();
		ViewController.onViewHide(ViewController.currentView);
	}

	public void onResume() {
		// If the activity stopped before the main layout appeared, splash messages may have been
		// dropped, so any pending ones are cleared and the splash timer restarts.
		if (killed && !started) {
			splashHandler.removeCallbacksAndMessages(null);
			splashHandler.sendEmptyMessageDelayed(1, SPLASH_TIME);
		}
		killed = false;
		super.onResume();
		// Playback resumes only when the play screen is on top.
		if (ViewController.currentView != null
				&& ViewController.currentView == playController.view) {
			playController.resumePlay();
		}
	}

	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	public void onStop() {
		killed = true;
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	private void setupMainViewActions() {
		ImageButton infoButton = (ImageButton) findViewById(R.id.InfoButton);
		infoButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				infoController.showView();
			}
		});

		ImageButton settingsButton = (ImageButton) findViewById(R.id.SettingsButton);
		settingsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				settingsController.showView();
			}
		});

		ImageButton playButton = (ImageButton) findViewById(R.id.PlayButton);
		playButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				playController.showView();
			}
		});
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retVal;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			onBackPressed();
			retVal = true;
		}
		else {
			retVal = super.onKeyDown(keyCode, event);
		}
		return retVal;
	}

	public void onBackPressed() {
		// When ViewController has nothing to go back from, the task is sent to the background
		// instead of finishing the activity.
		if (!ViewController.goBack()) {
			moveTaskToBack(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal;
		switch (item.getItemId()) {
		case MENU_PAUSE:
			playController.pausePlay();
			retVal = true;
			break;
		case MENU_PLAY:
			playController.resumePlay();
			retVal = true;
			break;
		case MENU_INFO:
			infoController.showView();
			retVal = true;
			break;
		case MENU_SETTINGS:
			settingsController.showView();
			retVal = true;
			break;
		case MENU_RESET:
			ViewController.goBack();
			retVal = true;
			break;
		default:
			retVal = false;
		}
		return retVal;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Rebuilt on every open, so the Play or Pause item matches the current playing state.
		menu.clear();
		if (ViewController.currentView == PlayController.instance.view) {
			if (PlayController.instance.isPlaying()) {
				menu.add(Menu.NONE, MENU_PAUSE, Menu.NONE, "Pause");
			}
			else {
				menu.add(Menu.NONE, MENU_PLAY, Menu.NONE, "Play");
			}
			menu.add(Menu.NONE, MENU_RESET, Menu.NONE, "Reset");
		}
		menu.add(Menu.NONE, MENU_INFO, Menu.NONE, "Info");
		menu.add(Menu.NONE, MENU_SETTINGS, Menu.NONE, "Settings");
		return true;
	}

}
