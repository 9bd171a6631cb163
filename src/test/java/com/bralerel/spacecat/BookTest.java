/*
 * Drives the book through the app's own screens: playing, turning pages by swipe, key and timer,
 * ending the story, the options menu, back and lifecycle pause. Each test starts on the main
 * screen that the base class reaches past the splash. Tests mix real sleeps with looper idling
 * because page snaps run on their own thread, while turns, sounds and view changes run on the main
 * looper.
 */
package com.bralerel.spacecat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

public class BookTest extends AppTestBase {

	@Test
	public void playShowsPageOneWithNarrationAndLoopingMusic() throws Exception {
		activity.findViewById(R.id.PlayButton).performClick();
		// No looper time has passed yet, so a missing music player shows that the book is started
		// by work posted to the UI thread, not inside the click.
		Thread.sleep(300);
		// the book starts playing on the UI thread
		assertNull(player(R.raw.fairy_world));
		// Lets the slide animation finish before waiting for page 1 and its narration.
		idle(900);
		waitForPageOne();
		assertSame(PlayController.instance.view, ViewController.currentView);
		assertTrue(playing(R.raw.fairy_world));
		assertTrue(player(R.raw.fairy_world).isLooping());
		// The raw position is in milliseconds, so dividing by 1000 checks that the narration
		// starts within its first second.
		assertEquals(0, shadow(player(R.raw.voice)).getCurrentPositionRaw() / 1000);
	}

	@Test
	public void swipesAndKeysTurnPages() throws Exception {
		playBook();
		// A rightward drag on the first page has no earlier page to show, so the book must settle
		// back on page 0.
		swipe(150);
		Thread.sleep(300);
		waitForPage(0);
		// A 60 px leftward drag is expected to snap back, while the 150 px drag below turns to
		// page 1.
		swipe(-60);
		Thread.sleep(300);
		waitForPage(0);
		swipe(-150);
		waitForPage(1);
		// Waits until the narration reaches 14000 ms, which this test treats as page 2's narration
		// under way, before turning by key.
		waitFor("page 2 narration", () -> shadow(player(R.raw.voice)).getCurrentPositionRaw() >= 14000, 5000);
		PlayController.instance.view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		// Key down and key up are both sent for this turn; the left turn below sends only key
		// down, which shows that key down alone turns the page.
		PlayController.instance.view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
		waitForPage(2);
		assertTrue(playing(R.raw.cat_meow));
		PlayController.instance.view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		waitForPage(1);
	}

	@Test
	public void fastSpeedTurnsPageTwoSecondsBeforeItsDuration() throws Exception {
		Settings.instance.setStoryScrollSpeed(Settings.SCROLL_SPEED_FAST);
		playBook();
		// Timing starts once page 1 has settled with its narration; the automatic turn must come
		// between 8.5 s and 10.5 s later.
		long entered = System.currentTimeMillis();
		waitFor("the turn", () -> settledPage() != 0, 15000);
		long waited = System.currentTimeMillis() - entered;
		assertTrue("turned after " + waited + " ms", waited > 8500 && waited < 10500);
		waitForPage(1);
	}

	@Test
	public void pageTimerTurnsOnTheUiThread() throws Exception {
		playBook();
		// Even a zero delay must not turn the page during the 300 ms sleep, because the looper
		// does not run then; the posted turn happens only once waitForPage idles the looper.
		PlayController.instance.scheduleNextPage(0);
		Thread.sleep(300);
		assertEquals(0, settledPage());
		waitForPage(1);
	}

	@Test
	public void manualSpeedNeverTurns() throws Exception {
		Settings.instance.setStoryScrollSpeed(Settings.SCROLL_SPEED_MANUAL);
		playBook();
		long end = System.currentTimeMillis() + 12000;
		// The condition asserts page 0 on every poll and becomes true only after 12 s, so any turn
		// in that time fails the test; the 13 s timeout leaves room for the last poll.
		waitFor("12 s on page 1", () -> {
			assertEquals(0, settledPage());
			return System.currentTimeMillis() > end;
		}, 13000);
	}

	@Test
	public void turningPastTheLastPageEndsWithInfo() throws Exception {
		Settings.instance.setStoryScrollSpeed(Settings.SCROLL_SPEED_FAST);
		playBook();
		View book = PlayController.instance.view;
		// Page indices run from 0 to 17, and each right key moves one page and waits for it to
		// settle.
		for (int page = 1; page < 18; page++) {
			book.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
			waitForPage(page);
		}
		waitFor("last music", () -> playing(R.raw.monsters_holiday), 10000);
		// One more right key past page 17 ends the story, and the last music stops looping.
		book.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		assertFalse(player(R.raw.monsters_holiday).isLooping());
		// At 4.9 s the book is still on top; by 5.9 s it is gone and the info screen shows, with
		// the music faded below 0.1 volume.
		idle(4900);
		assertSame(book, ViewController.currentView);
		idle(1000);
		assertNull(PlayController.instance.view);
		assertSame(MainActivity.infoController.getView(), ViewController.currentView);
		assertTrue(shadow(player(R.raw.monsters_holiday)).getLeftVolume() < 0.1f);
	}

	@Test
	public void aPendingStoryEndSparesTheNextStory() throws Exception {
		Settings.instance.setStoryScrollSpeed(Settings.SCROLL_SPEED_FAST);
		playBook();
		// Starts a story end, then closes the book and opens a new one before that end runs; 5 s
		// later the new book must still be on top.
		PlayController.instance.onStoryEnded();
		pressBack();
		playBook();
		idle(5000);
		assertSame(PlayController.instance.view, ViewController.currentView);
	}

	@Test
	public void optionsMenuFollowsTheBook() throws Exception {
		// Before a story only Info and Settings are offered; during a story Pause (Play once
		// paused) and Reset come first.
		assertEquals("Info,Settings", titles(openMenu()));
		playBook();
		Menu menu = openMenu();
		assertEquals("Pause,Reset,Info,Settings", titles(menu));
		choose(menu, "Pause");
		assertFalse(playing(R.raw.fairy_world));
		menu = openMenu();
		assertEquals("Play,Reset,Info,Settings", titles(menu));
		choose(menu, "Play");
		assertTrue(playing(R.raw.fairy_world));
		// Reset returns to the main screen and releases the music player, which the shadow reports
		// as END.
		choose(openMenu(), "Reset");
		assertNull(PlayController.instance.view);
		assertNotNull(ViewController.currentView.findViewById(R.id.PlayButton));
		assertEquals(ShadowMediaPlayer.State.END, shadow(player(R.raw.fairy_world)).getState());
		choose(openMenu(), "Info");
		assertSame(MainActivity.infoController.getView(), ViewController.currentView);
	}

	private void pressBack() {
		// Only key down is sent; the 900 ms idle lets the slide animation finish.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle(900);
	}

	@Test
	public void backClosesTheBookThenLeavesTheApp() throws Exception {
		playBook();
		// The first back closes the book to the main screen; the second, with nothing left to
		// close, moves the task to the back.
		pressBack();
		assertNull(PlayController.instance.view);
		assertNotNull(ViewController.currentView.findViewById(R.id.PlayButton));
		assertFalse(shadowOf(activity).isTaskMovedToBack());
		pressBack();
		assertTrue(shadowOf(activity).isTaskMovedToBack());
	}

	@Test
	public void pauseStopsPlaybackAndResumeRestartsIt() throws Exception {
		tap(R.id.PlayButton);
		waitFor("music", () -> playing(R.raw.fairy_world), 5000);
		// paused while the music still fades in, without waiting for the fade
		long start = System.currentTimeMillis();
		controller.pause();
		assertTrue(System.currentTimeMillis() - start < 1000);
		assertFalse(playing(R.raw.fairy_world));
		assertFalse(PlayController.instance.isPlaying());
		controller.resume();
		assertTrue(playing(R.raw.fairy_world));
		assertTrue(PlayController.instance.isPlaying());

		pressBack();
		tap(R.id.InfoButton);
		waitFor("info music", () -> playing(R.raw.lost_my_world), 5000);
		// Pausing releases the info music player, and resuming must not restart the music of the
		// book closed earlier.
		controller.pause();
		assertEquals(ShadowMediaPlayer.State.END, shadow(player(R.raw.lost_my_world)).getState());
		controller.resume();
		assertFalse(playing(R.raw.fairy_world));
	}
}
