/*
 * Shows the settings screen and writes the user's choices into Settings. The layout is inflated
 * once and reused, and each showView reloads every widget from Settings, so edits left by Cancel
 * are discarded. Checkbox clicks only enable or disable the matching volume slider. OK copies all
 * widgets into Settings, commits once, asks any live SoundController to apply the new volumes, and
 * slides the screen out.
 */
package com.bralerel.spacecat;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.flurry.android.FlurryAgent;

public class SettingsController implements View.OnClickListener {

	private Activity activity;
	private View view;
	
	public SettingsController(Activity activity) {
		this.activity = activity;
	}

	public void showView() {
		FlurryAgent.onEvent("show settings view");
		if (view == null) {
			this.view = activity.getLayoutInflater().inflate(R.layout.settings, null);
			// Only these four widgets get the click listener; the other checkboxes, sliders and
			// spinner are read when OK is pressed.
			int viewIds[] = {
				R.id.NarrationCheckBox,
				R.id.MusicCheckBox,
				R.id.CancelSettingsButton,
				R.id.OkSettingsButton
			};
			for (int i : viewIds) {
				view.findViewById(i).setOnClickListener(this);
			}
		}
		// Runs on every show, not just the first, so the widgets always match the saved settings.
		resetSettings();
		Anims.slideInView(view, false);
}
	
	private void resetSettings() {
		SeekBar narrationScroll = ((SeekBar) view.findViewById(R.id.NarrationScroll));
		narrationScroll.setEnabled(Settings.instance.isNarrationEnabled());
		// Volumes from 0 to 1 map to slider progress from 0 to 100; the default music volume 0.8
		// shows as 80.
		narrationScroll.setProgress((int) (Settings.instance.getNarrationVolume() * 100));
		((CheckBox) view.findViewById(R.id.NarrationCheckBox)).setChecked(Settings.instance.isNarrationEnabled());
		SeekBar musicScroll = ((SeekBar) view.findViewById(R.id.MusicScroll)); 
		musicScroll.setEnabled(Settings.instance.isMusicEnabled());
		musicScroll.setProgress((int) (Settings.instance.getMusicVolume() * 100));
		((CheckBox) view.findViewById(R.id.MusicCheckBox)).setChecked(Settings.instance.isMusicEnabled());
		((CheckBox) view.findViewById(R.id.SoundCheckBox)).setChecked(Settings.instance.isSoundEffectsEnabled());
		((CheckBox) view.findViewById(R.id.VibrationCheckBox)).setChecked(Settings.instance.isVibrationEffectsEnabled());
		((Spinner) view.findViewById(R.id.StoryScrollSpeed)).setSelection(Settings.instance.getStoryScrollSpeed());
	}
	
	private void goBack() {
		Anims.slideOutView(false);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.NarrationCheckBox:
			view.findViewById(R.id.NarrationScroll).setEnabled(((CheckBox) v).isChecked());
			break;
		case R.id.MusicCheckBox:
			view.findViewById(R.id.MusicScroll).setEnabled(((CheckBox) v).isChecked());
			break;
		case R.id.CancelSettingsButton:
			goBack();
			break;
		case R.id.OkSettingsButton:
			FlurryAgent.onEvent("settings changed");
			int scroll = ((SeekBar) view.findViewById(R.id.NarrationScroll)).getProgress();
			// Progress 80 becomes 0.8 and progress 0 becomes 0. The volume is saved even when the
			// checkbox disables narration.
			Settings.instance.setNarrationVolume(scroll > 0 ? scroll/100f : 0);
			Settings.instance.setNarrationEnabled(((CheckBox) view.findViewById(R.id.NarrationCheckBox)).isChecked());
			scroll = ((SeekBar) view.findViewById(R.id.MusicScroll)).getProgress();
			Settings.instance.setMusicVolume(scroll > 0 ? scroll/100f : 0);
			Settings.instance.setMusicEnabled(((CheckBox) view.findViewById(R.id.MusicCheckBox)).isChecked());
			Settings.instance.setSoundEffectsEnabled(((CheckBox) view.findViewById(R.id.SoundCheckBox)).isChecked());
			Settings.instance.setVibrationEffectsEnabled(((CheckBox) view.findViewById(R.id.VibrationCheckBox)).isChecked());
			Settings.instance.setStoryScrollSpeed(((Spinner) view.findViewById(R.id.StoryScrollSpeed)).getSelectedItemPosition());
			// A single commit covers all the setters above; the refresh below runs only when a
			// sound controller exists.
			Settings.instance.commitChanges();
			if (SoundController.instance != null) {
				SoundController.instance.setVolumeLevels();
			}
			goBack();
			break;
		}		
	}

}
