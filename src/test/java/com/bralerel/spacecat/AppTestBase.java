package com.bralerel.spacecat;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as the host does, past the splash, with clean static state. The host knows
 * every sound as 440 s long and records each player the app creates.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {
	/**
	 * The create listener may fire off the test thread while player() iterates; a copy-on-write
	 * list avoids ConcurrentModificationException.
	 */
	final List<MediaPlayer> players = new CopyOnWriteArrayList<MediaPlayer>();
	ActivityController<MainActivity> controller;
	MainActivity activity;
	private int[] pageColours;

	@Before
	public void startApp() {
		launch();
		// This gives the main looper enough time for the splash to give way to the main screen,
		// where every test starts.
		idle(2500 + 800);
	}

	/** The host starts MainActivity from a clean stack and a fresh Settings.instance; the splash shows. */
	void launch() {
		// These statics outlive a test, so without resetting them a view or Settings from the
		// previous test would carry over.
		ViewController.viewStack.clear();
		ViewController.currentView = null;
		Settings.instance = null;
		// Every sound reports 440000 ms with no preparation delay, so a sound completes only after
		// 440 s of looper time.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(440000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void closeApp() {
		controller.destroy();
	}

	void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Lets real time and the main looper run together until the condition holds. */
	void waitFor(String what, BooleanSupplier condition, long timeoutMs) throws InterruptedException {
		// Sleeping lets other threads run in real time; idling then runs what they posted to the
		// main looper.
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(20);
			idle(20);
		}
	}

	/** Taps a view on screen and lets its slide animation finish. */
	void tap(int id) {
		ViewController.currentView.findViewById(id).performClick();
		idle(900);
	}

	ShadowMediaPlayer shadow(MediaPlayer player) {
		return Shadow.extract(player);
	}

	/** The newest player made for the given sound, or null. */
	MediaPlayer player(int resId) {
		MediaPlayer found = null;
		for (MediaPlayer p : players) {
			// Players are listed in creation order, so the last match is the newest.
			if (shadow(p).getSourceResId() == resId) {
				found = p;
			}
		}
		return found;
	}

	boolean playing(int resId) {
		MediaPlayer p = player(resId);
		return p != null && shadow(p).getState() == ShadowMediaPlayer.State.STARTED;
	}

	/** The page index whose colour the book shows at column x of its middle row, or -1. */
	int pageAt(Bitmap screen, int x) {
		// Filled once; this relies on each page drawable having a top-left colour no other page
		// shares.
		if (pageColours == null) {
			pageColours = new int[18];
			for (int i = 0; i < 18; i++) {
				int id = activity.getResources().getIdentifier("page" + i, "drawable",
						activity.getPackageName());
				pageColours[i] = BitmapFactory.decodeResource(activity.getResources(), id).getPixel(0, 0);
			}
		}
		int colour = screen.getPixel(x, screen.getHeight() / 2);
		for (int i = 0; i < 18; i++) {
			if (pageColours[i] == colour) {
				return i;
			}
		}
		return -1;
	}

	Bitmap drawBook() {
		View book = PlayController.instance.view;
		Bitmap screen = Bitmap.createBitmap(book.getWidth(), book.getHeight(), Bitmap.Config.ARGB_8888);
		book.draw(new Canvas(screen));
		return screen;
	}

	/** The page resting in place at the left edge (pages are 260 px wide), or -1 while moving. */
	int settledPage() {
		Bitmap screen = drawBook();
		int page = pageAt(screen, 0);
		// A page at rest covers columns 0 to 259, so both ends give the same page and column 260
		// gives none; mid-slide, one of the checks fails.
		return page == pageAt(screen, 259) && pageAt(screen, 260) == -1 ? page : -1;
	}

	/** Waits for the page to rest in place and its snap thread to finish the page's callbacks. */
	void waitForPage(int page) throws InterruptedException {
		waitFor("page " + (page + 1),
				() -> settledPage() == page && !PlayController.instance.view.snaping, 15000);
	}

	/** Play on the main screen, then page 1 in place with its narration. */
	void playBook() throws InterruptedException {
		tap(R.id.PlayButton);
		waitForPageOne();
	}

	/** Page 1 in place with its narration. */
	void waitForPageOne() throws InterruptedException {
		waitForPage(0);
		waitFor("narration", () -> playing(R.raw.voice), 5000);
	}

	/** A finger drag of dx pixels across the middle of the screen. */
	void swipe(float dx) {
		long t = SystemClock.uptimeMillis();
		// A leftward drag starts at 250 and a rightward one at 50, so a dx of -150 ends at 100 and
		// a dx of 150 ends at 200.
		float y = 235, x = dx < 0 ? 250 : 50;
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + dx, y, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x + dx, y, 0));
	}

	/** The options menu as it opens now. */
	Menu openMenu() {
		// Only onPrepareOptionsMenu fills this menu, so items added in onCreateOptionsMenu alone
		// would not appear.
		Menu menu = new RoboMenu(activity);
		activity.onPrepareOptionsMenu(menu);
		return menu;
	}

	String titles(Menu menu) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < menu.size(); i++) {
			s.append(i > 0 ? "," : "").append(menu.getItem(i).getTitle());
		}
		return s.toString();
	}

	void choose(Menu menu, String title) {
		for (int i = 0; i < menu.size(); i++) {
			if (title.contentEquals(menu.getItem(i).getTitle())) {
				activity.onOptionsItemSelected(menu.getItem(i));
				idle(900);
				return;
			}
		}
		throw new AssertionError(title + " is not in " + titles(menu));
	}
}
