/*
 * Checks rules below the screens: which pages start sounds and vibration under the settings, how
 * narration segments duck the music, how the view stack orders views and keeps each only once, and
 * how settings stay staged until committed. Most tests call the controllers directly rather than
 * tapping.
 */
package com.bralerel.spacecat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

public class RulesTest extends AppTestBase {

	/**
	 * Returns null until something has made the vibrator vibrate.
	 */
	private long[] vibration() {
		return shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getPattern();
	}

	@Test
	public void pageTableEffectsAndVibrationFollowSettings() throws Exception {
		playBook();
		PlayController play = PlayController.instance;
		play.onPageEntering(2);
		assertTrue(playing(R.raw.cat_meow));
		// Runs the looper past the 440 s that every sound is given, so the finished effect player
		// ends and is released.
		idle(440000);
		assertEquals(ShadowMediaPlayer.State.END, shadow(player(R.raw.cat_meow)).getState());
		// A player count above this later would mean an effect still played with effects turned
		// off.
		int meows = players.size();
		Settings.instance.setSoundEffectsEnabled(false);
		// The sound controller picks up the disabled effects setting only through this call.
		SoundController.instance.setVolumeLevels();
		play.onPageEntering(14);
		assertEquals(meows, players.size());

		play.onPageEntered(2);
		// Page index 2 gives no vibration; page 7 vibrates only while vibration is enabled.
		assertNull(vibration());
		Settings.instance.setVibrationEffectsEnabled(false);
		play.onPageEntered(7);
		assertNull(vibration());
		Settings.instance.setVibrationEffectsEnabled(true);
		play.onPageEntered(7);
		assertArrayEquals(new long[] {200, 200, 200, 300, 300, 300, 300, 100, 100, 100}, vibration());
	}

	@Test
	public void narrationDucksTheMusicUntilItsSegmentIsCutOff() throws Exception {
		// A standalone controller outside the app's lifecycle, so it is resumed before use and
		// released at the end.
		SoundController sounds = new SoundController(R.raw.voice, activity.getApplicationContext());
		sounds.resumeSounds();
		sounds.playBkgMusic(R.raw.fairy_world);
		waitFor("music faded in", () -> playing(R.raw.fairy_world)
				&& shadow(player(R.raw.fairy_world)).getLeftVolume() >= 0.59f, 5000);
		Thread.sleep(300);
		// Plays the segment from 3 s to 4 s; idle(0) runs its posted start, and integer division
		// places the voice at second 3.
		sounds.playVoiceSegment(3, 4);
		idle(0);
		assertTrue(playing(R.raw.voice));
		assertEquals(3, shadow(player(R.raw.voice)).getCurrentPositionRaw() / 1000);
		// The ducked level is the 0.8 music volume minus the delta, compared with zero tolerance.
		assertEquals(0.8f - SoundController.BKG_VOLUME_DELTA, shadow(player(R.raw.fairy_world)).getLeftVolume(), 0);
		Thread.sleep(500);
		// a new segment replaces the pending cut-off of the old one
		sounds.playVoiceSegment(5, 7);
		// 500 + 900 ms after the first segment began is past its 1 s length, so the voice still
		// playing shows the old cut-off was dropped; the 2 s segment is then cut off and the music
		// returns to 0.8.
		Thread.sleep(900);
		assertTrue(playing(R.raw.voice));
		waitFor("cut-off", () -> !playing(R.raw.voice), 3000);
		assertEquals(0.8f, shadow(player(R.raw.fairy_world)).getLeftVolume(), 0);
		sounds.stopAndReleaseSounds(true, true);
	}

	@Test
	public void viewStackKeepsEachViewOnceNewestFirst() {
		View main = ViewController.currentView;
		View a = new View(activity), b = new View(activity);
		// Passing true as the third argument hides the view below, so a is GONE once b is on top.
		ViewController.setTopView(a, false, false);
		ViewController.setTopView(b, false, true);
		assertEquals(View.GONE, a.getVisibility());
		// Pushing a again moves it to the top without adding a copy: three views remain in the
		// stack and in its container, with b second.
		ViewController.setTopView(a, false, false);
		assertEquals(3, ViewController.viewStack.size());
		assertEquals(3, ViewController.mainView.getChildCount());
		assertSame(b, ViewController.getSecondView());
		// Going back removes a from the stack; at the main view goBack returns false.
		assertTrue(ViewController.goBack());
		assertSame(b, ViewController.currentView);
		assertFalse(ViewController.viewStack.contains(a));
		assertTrue(ViewController.goBack());
		assertSame(main, ViewController.currentView);
		assertEquals(View.VISIBLE, main.getVisibility());
		assertFalse(ViewController.goBack());
	}

	@Test
	public void settingsStageChangesUntilCommitted() {
		SharedPreferences prefs = activity.getSharedPreferences("com.bralerel.spacecat", Context.MODE_PRIVATE);
		Settings settings = Settings.instance;
		assertTrue(settings.isNarrationEnabled() && settings.isMusicEnabled()
				&& settings.isSoundEffectsEnabled() && settings.isVibrationEffectsEnabled());
		assertEquals(1f, settings.getNarrationVolume(), 0);
		assertEquals(0.8f, settings.getMusicVolume(), 0);
		assertEquals(Settings.SCROLL_SPEED_NORMAL, settings.getStoryScrollSpeed());

		// Setting music to its 0.8 default writes nothing at commit; the speed shows in the getter
		// at once but reaches preferences only through commitChanges.
		settings.setMusicVolume(0.8f);
		settings.setStoryScrollSpeed(Settings.SCROLL_SPEED_MANUAL);
		assertEquals(Settings.SCROLL_SPEED_MANUAL, settings.getStoryScrollSpeed());
		assertFalse(prefs.contains("storyScrollSpeed"));
		settings.commitChanges();
		assertEquals(Settings.SCROLL_SPEED_MANUAL, prefs.getInt("storyScrollSpeed", -1));
		assertFalse(prefs.contains("musicVolume"));
	}

	@Test
	public void checkboxesEnableTheirVolumeBars() {
		tap(R.id.SettingsButton);
		// Each checkbox enables or disables only its own volume bar.
		activity.findViewById(R.id.MusicCheckBox).performClick();
		assertFalse(activity.findViewById(R.id.MusicScroll).isEnabled());
		assertTrue(activity.findViewById(R.id.NarrationScroll).isEnabled());
		activity.findViewById(R.id.MusicCheckBox).performClick();
		assertTrue(activity.findViewById(R.id.MusicScroll).isEnabled());
		activity.findViewById(R.id.NarrationCheckBox).performClick();
		assertFalse(activity.findViewById(R.id.NarrationScroll).isEnabled());
	}
}
