/*
 * Keeps the user's playback preferences in one shared instance backed by private
 * SharedPreferences. The constructor loads every value, using defaults for missing keys. Each
 * setter updates its field and stages the value in one shared editor, and also logs an analytics
 * event, but only when the value actually changes. Nothing is written to storage until
 * commitChanges runs. createInstance must run before other classes read Settings.instance.
 */
package com.bralerel.spacecat;

import android.content.Context;
import android.content.SharedPreferences;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;

public class Settings {
	/**
	 * Stays null until createInstance; later calls keep the first instance and its context.
	 */
	public static Settings instance;
	private Context context;
	private SharedPreferences prefs;

	private boolean narrationEnabled, musicEnabled, soundEffectsEnabled, vibrationEffectsEnabled;
	private int storyScrollSpeed;
	private float narrationVolume, musicVolume;
	/**
	 * A single editor collects the puts from all setters until commitChanges writes them together.
	 */
	private SharedPreferences.Editor editor;
	
	private final static String KEY_NARRATION_ENABLED = "narrationEnabled";
	private final static String KEY_NARRATION_VOLUME = "narrationVolume";
	private final static String KEY_MUSIC_ENABLED = "musicEnabled";
	private final static String KEY_MUSIC_VOLUME = "musicVolume";
	private final static String KEY_SOUNDS_EFFECTS_ENABLED = "soundEffectsEnabled";
	private final static String KEY_VIBRATION_EFFECTS_ENABLED = "vibrationEffectsEnabled";
	private final static String KEY_STORY_SCROLL_SPEED = "storyScrollSpeed";
	
	/**
	 * These codes double as spinner positions: SettingsController selects the spinner by this
	 * value and saves the selected position back as the speed.
	 */
	public static final int SCROLL_SPEED_NORMAL = 0;
	public static final int SCROLL_SPEED_FAST = 1;
	public static final int SCROLL_SPEED_MANUAL = 2;
	
	public static void createInstance(Context context) {
		if (instance == null)  {
			instance = new Settings(context);
		}
	}
	
	private Settings(Context context) {
		this.context = context;
		this.prefs = context.getSharedPreferences("com.bralerel.spacecat", Context.MODE_PRIVATE);
		// Defaults when no value is stored: narration, music, sound effects and vibration on,
		// narration volume 1, music volume 0.8, normal scroll speed.
		this.narrationEnabled = prefs.getBoolean(KEY_NARRATION_ENABLED, true);
		this.narrationVolume = prefs.getFloat(KEY_NARRATION_VOLUME, 1);
		this.musicEnabled = prefs.getBoolean(KEY_MUSIC_ENABLED, true);
		this.musicVolume = prefs.getFloat(KEY_MUSIC_VOLUME, 0.8f);
		this.soundEffectsEnabled = prefs.getBoolean(KEY_SOUNDS_EFFECTS_ENABLED, true);
		this.vibrationEffectsEnabled = prefs.getBoolean(KEY_VIBRATION_EFFECTS_ENABLED, true);
		this.storyScrollSpeed = prefs.getInt(KEY_STORY_SCROLL_SPEED, SCROLL_SPEED_NORMAL);
		this.editor = prefs.edit();
	}
	public boolean isNarrationEnabled() {
		return narrationEnabled;
	}
	public void setNarrationEnabled(boolean narrationEnabled) {
		// An unchanged value skips both the analytics event and the editor, so resaving the same
		// settings stages nothing.
		if (narrationEnabled != isNarrationEnabled()) {
			FlurryAgent.onEvent("set narrationEnabled to " + narrationEnabled);
			this.narrationEnabled = narrationEnabled;
			editor.putBoolean(KEY_NARRATION_ENABLED, narrationEnabled);
		}
	}
	public float getNarrationVolume() {
		return narrationVolume;
	}
	public void setNarrationVolume(float narrationVolume) {
		// Floats are compared exactly; setting 0.8 when 0.8 is stored does nothing.
		if (this.narrationVolume != narrationVolume) {
			HashMap<String,String> vol = new HashMap<String,String>();
			vol.put("narrationVolume", String.valueOf(narrationVolume));
			FlurryAgent.onEvent("set narrationVolume to ", vol);
			this.narrationVolume = narrationVolume;
			editor.putFloat(KEY_NARRATION_VOLUME, narrationVolume);
		}
	}
	public boolean isMusicEnabled() {
		return musicEnabled;
	}
	public void setMusicEnabled(boolean musicEnabled) {
		if (musicEnabled != this.musicEnabled) {
			FlurryAgent.onEvent("set musicEnabled to " + musicEnabled);
			this.musicEnabled = musicEnabled;
			editor.putBoolean(KEY_MUSIC_ENABLED, musicEnabled);
		}
	}
	public float getMusicVolume() {
		return musicVolume;
	}
	public void setMusicVolume(float musicVolume) {
		if (this.musicVolume != musicVolume) {
			HashMap<String,String> vol = new HashMap<String,String>();
			vol.put("musicVolume", String.valueOf(musicVolume));
			FlurryAgent.onEvent("set musicVolume to ", vol);
			this.musicVolume = musicVolume;
			editor.putFloat(KEY_MUSIC_VOLUME, musicVolume);
		}
	}
	public boolean isSoundEffectsEnabled() {
		return soundEffectsEnabled;
	}
	public void setSoundEffectsEnabled(boolean soundEffectsEnabled) {
		if  (soundEffectsEnabled != this.soundEffectsEnabled) {
			FlurryAgent.onEvent("set soundEffectsEnabled to "+soundEffectsEnabled);
			this.soundEffectsEnabled = soundEffectsEnabled;
			editor.putBoolean(KEY_SOUNDS_EFFECTS_ENABLED, soundEffectsEnabled);
		}
	}
	public boolean isVibrationEffectsEnabled() {
		return vibrationEffectsEnabled;
	}
	public void setVibrationEffectsEnabled(boolean vibrationEffectsEnabled) {
		if (vibrationEffectsEnabled != this.vibrationEffectsEnabled) {
			FlurryAgent.onEvent("set vibrationEffectsEnabled to " + vibrationEffectsEnabled);
			this.vibrationEffectsEnabled = vibrationEffectsEnabled;
			editor.putBoolean(KEY_VIBRATION_EFFECTS_ENABLED, vibrationEffectsEnabled);
		}
	}
	public int getStoryScrollSpeed() {
		return storyScrollSpeed;
	}
	public void setStoryScrollSpeed(int storyScrollSpeed) {
		if (storyScrollSpeed != this.storyScrollSpeed) {
			// Any code outside the three constants is logged as unknown but still stored.
			FlurryAgent.onEvent("set storyScrollSpeed to "+getStorySpeedName(storyScrollSpeed));
			this.storyScrollSpeed = storyScrollSpeed;
			editor.putInt(KEY_STORY_SCROLL_SPEED, storyScrollSpeed);
		}
	}
	private String getStorySpeedName(int code) {
		switch (code) {
		case SCROLL_SPEED_NORMAL:
			return "normal";
		case SCROLL_SPEED_FAST:
			return "fast";
		case SCROLL_SPEED_MANUAL:
			return "manual";
		default:
			return "unkown";
		}
	}
	public void commitChanges() {
		// commit writes the staged values synchronously on the calling thread; the getters already
		// returned the new values before this call.
		editor.commit();
		FlurryAgent.onEvent("commiting settings changes");
	}
}
