/*
 * Exercises the main screen, the settings form, the info screen and its share and link actions.
 * Settings are checked through stored preferences and through a relaunch; outgoing actions are
 * checked through the intents the shadow activity records as started.
 */
package com.bralerel.spacecat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

public class ScreenTest extends AppTestBase {

	@Test
	public void splashGivesWayToTheMainScreen() {
		assertTrue(activity.findViewById(R.id.PlayButton).isShown());
		assertTrue(activity.findViewById(R.id.SettingsButton).isShown());
		assertTrue(activity.findViewById(R.id.InfoButton).isShown());
		// After the base setup's 3.3 s idle the splash view is gone from the hierarchy.
		assertNull(activity.findViewById(R.id.SplashImageView));

		// stopped during the splash, then back
		controller.destroy();
		launch();
		controller.pause().stop();
		idle(2500 + 800);
		controller.restart().resume();
		idle(2500 + 800);
		assertTrue(activity.findViewById(R.id.PlayButton).isShown());
	}

	@Test
	public void settingsOkStoresAllSevenValues() {
		tap(R.id.SettingsButton);
		assertTrue(((CheckBox) activity.findViewById(R.id.NarrationCheckBox)).isChecked());
		// Seek bars run from 0 to 100, so the 0.8 default music volume shows as 80.
		assertEquals(80, ((SeekBar) activity.findViewById(R.id.MusicScroll)).getProgress());
		activity.findViewById(R.id.NarrationCheckBox).performClick();
		assertFalse(activity.findViewById(R.id.NarrationScroll).isEnabled());
		((SeekBar) activity.findViewById(R.id.NarrationScroll)).setProgress(50);
		((SeekBar) activity.findViewById(R.id.MusicScroll)).setProgress(40);
		activity.findViewById(R.id.MusicCheckBox).performClick();
		activity.findViewById(R.id.SoundCheckBox).performClick();
		activity.findViewById(R.id.VibrationCheckBox).performClick();
		((Spinner) activity.findViewById(R.id.StoryScrollSpeed)).setSelection(Settings.SCROLL_SPEED_FAST);
		tap(R.id.OkSettingsButton);
		assertNotNull(ViewController.currentView.findViewById(R.id.PlayButton));

		SharedPreferences prefs = activity.getSharedPreferences("com.bralerel.spacecat", Context.MODE_PRIVATE);
		assertFalse(prefs.getBoolean("narrationEnabled", true));
		assertEquals(0.5f, prefs.getFloat("narrationVolume", 0), 0);
		assertFalse(prefs.getBoolean("musicEnabled", true));
		assertEquals(0.4f, prefs.getFloat("musicVolume", 0), 0);
		assertFalse(prefs.getBoolean("soundEffectsEnabled", true));
		assertFalse(prefs.getBoolean("vibrationEffectsEnabled", true));
		assertEquals(Settings.SCROLL_SPEED_FAST, prefs.getInt("storyScrollSpeed", 0));

		// Relaunching clears Settings.instance, so the form below shows values read back from
		// preferences.
		controller.destroy();
		startApp();
		tap(R.id.SettingsButton);
		assertFalse(((CheckBox) activity.findViewById(R.id.NarrationCheckBox)).isChecked());
		assertEquals(40, ((SeekBar) activity.findViewById(R.id.MusicScroll)).getProgress());
		assertFalse(activity.findViewById(R.id.MusicScroll).isEnabled());
		assertEquals(Settings.SCROLL_SPEED_FAST,
				((Spinner) activity.findViewById(R.id.StoryScrollSpeed)).getSelectedItemPosition());
	}

	@Test
	public void settingsOkAppliesVolumesToAPlayingStory() throws Exception {
		playBook();
		choose(openMenu(), "Settings");
		((SeekBar) activity.findViewById(R.id.MusicScroll)).setProgress(40);
		tap(R.id.OkSettingsButton);
		waitFor("music ducked from the new level", () -> playing(R.raw.fairy_world)
				&& shadow(player(R.raw.fairy_world)).getLeftVolume() == 0.4f - SoundController.BKG_VOLUME_DELTA
				&& shadow(player(R.raw.voice)).getCurrentPositionRaw() >= 14000, 15000);
	}

	@Test
	public void settingsCancelDropsTheEdits() {
		tap(R.id.SettingsButton);
		activity.findViewById(R.id.VibrationCheckBox).performClick();
		// Cancel leaves Settings unchanged, and the reopened form shows the stored value again.
		tap(R.id.CancelSettingsButton);
		assertTrue(Settings.instance.isVibrationEffectsEnabled());
		tap(R.id.SettingsButton);
		assertTrue(((CheckBox) activity.findViewById(R.id.VibrationCheckBox)).isChecked());
	}

	@Test
	public void infoPlaysItsMusicUntilDone() throws Exception {
		tap(R.id.InfoButton);
		assertSame(MainActivity.infoController.getView(), ViewController.currentView);
		// The info text has a layout animation set; Done returns to the main screen and releases
		// the info music player.
		assertNotNull(((android.view.ViewGroup) activity.findViewById(R.id.InfoTextScrollLayout)).getLayoutAnimation());
		waitFor("info music", () -> playing(R.raw.lost_my_world), 5000);
		tap(R.id.InfoDone);
		assertNotNull(ViewController.currentView.findViewById(R.id.PlayButton));
		assertEquals(ShadowMediaPlayer.State.END, shadow(player(R.raw.lost_my_world)).getState());
	}

	private Intent started() {
		// Takes the next started intent off the shadow's record, or null when none is left.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void shareChoicesStartTheirIntentsAndLaterCloses() {
		tap(R.id.InfoButton);
		tap(R.id.InfoShareButton);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());

		dialog.findViewById(R.id.ShareTextMsg).performClick();
		Intent sms = started();
		// The text message choice starts an intent of the messaging type with a fixed text in its
		// body.
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertTrue(sms.getStringExtra("sms_body").contains("Billy the SpaceCat"));
		dialog.findViewById(R.id.ShareEmail).performClick();
		// The email choice starts a wrapping intent, and the send intent itself is carried in its
		// EXTRA_INTENT.
		Intent email = started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("Check out this", email.getStringExtra(Intent.EXTRA_SUBJECT));
		dialog.findViewById(R.id.ShareFacebook).performClick();
		// The two remaining share choices open links whose address starts with each service's
		// share path.
		assertTrue(started().getDataString().startsWith("http://www.facebook.com/sharer.php"));
		dialog.findViewById(R.id.ShareTwitter).performClick();
		assertTrue(started().getDataString().startsWith("http://twitter.com/home?status="));

		// Later only closes the dialog, so no further intent is recorded.
		dialog.findViewById(R.id.ShareLater).performClick();
		assertFalse(dialog.isShowing());
		assertNull(started());
	}

	@Test
	public void sendANoteAndFollowLinks() {
		tap(R.id.InfoButton);
		tap(R.id.InfoSendNote);
		// The note is also a wrapped send intent with one recipient, and the follow buttons each
		// open a link.
		Intent note = started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("feedback@kidtales.example", note.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		tap(R.id.InfoFollowTwitter);
		assertEquals("http://twitter.com/kidtales", started().getDataString());
		tap(R.id.InfoFollowFacebook);
		assertTrue(started().getDataString().startsWith("http://www.facebook.com/pages/KidTales/"));
	}
}
