/*
 * Builds the info screen once, wires its buttons to analytics events and outgoing intents, and
 * slides it in from the top each time showView is called. The share button opens a dialog, and all
 * five choices go to one ShareChoiceListener, which starts an SMS, email or browser intent or
 * dismisses the dialog. As a ViewListener, it starts background music after a delay when the view
 * is shown. It stops and releases the music when the view is hidden or removed, and this object's
 * lock guards the player field.
 */
package com.bralerel.spacecat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.flurry.android.FlurryAgent;

public class InfoController implements ViewListener {
	private View view;
	private Activity activity;
	private MediaPlayer bkgMusic;
	/**
	 * Ids of the share dialog's buttons; each gets the same ShareChoiceListener, which switches on
	 * these ids.
	 */
	private int[] ids = { R.id.ShareTextMsg, R.id.ShareEmail,
			R.id.ShareFacebook, R.id.ShareTwitter, R.id.ShareLater };

	public InfoController(Activity activity) {
		this.activity = activity;
	}

	public void showView() {
		FlurryAgent.onEvent("show info view");
		// The layout and its listeners are created on the first call only; later calls reuse the
		// same view.
		if (view == null) {
			view = activity.getLayoutInflater().inflate(R.layout.info, null);

			Button done = (Button) view.findViewById(R.id.InfoDone);
			done.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					goBack();
				}
			});

			Button shareButton = (Button) view
					.findViewById(R.id.InfoShareButton);
			shareButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					FlurryAgent.onEvent("show sharing dialog");
					final Dialog dialog = new Dialog(activity);
					dialog.setContentView(R.layout.share_generic);
					dialog.setTitle("Choose a sharing method");
					dialog.show();
					// Each tap makes a new dialog and listener; the listener keeps the dialog so
					// the ShareLater choice can dismiss it.
					ShareChoiceListener l = new ShareChoiceListener(dialog);
					for (int id : ids) {
						View v2 = dialog.findViewById(id);
						v2.setOnClickListener(l);
					}
				}
			});

			Button sendNote = (Button) view.findViewById(R.id.InfoSendNote);
			sendNote.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					FlurryAgent.onEvent("open send a note email");
					openFeedbackEmail();
				}
			});

			Button followTwitter = (Button) view
					.findViewById(R.id.InfoFollowTwitter);
			followTwitter.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					FlurryAgent.onEvent("open follow twitter");
					openLink("http://twitter.com/kidtales");
				}
			});

			Button followFacebook = (Button) view
					.findViewById(R.id.InfoFollowFacebook);
			followFacebook.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					FlurryAgent.onEvent("open follow facebook");
					openLink("http://www.facebook.com/pages/KidTales/000000000000000?ref=billy_android");
				}
			});

			// Starts the endless upward scroll of the info text's children.
			Anims.applyLayoutScrollAnimaton((ViewGroup) view
					.findViewById(R.id.InfoTextScrollLayout));
		}
		Anims.slideInView(view, true);
	}

	private void goBack() {
		Anims.slideOutView(true);
	}

	public View getView() {
		return view;
	}

	/**
	 * Hands the URL to whatever app handles ACTION_VIEW, such as a browser.
	 */
	private void openLink(String url) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		activity.startActivity(i);
	}

	private void openEmail() {
		final Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("plain/text");
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "" });
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Check out this");
		emailIntent
				.putExtra(
						Intent.EXTRA_TEXT,
						"Billy the SpaceCat, it is a great story for kids...  \nhttp://www.kidtales.example/spacecat/");
		// createChooser lets the user pick which app sends the message.
		activity.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
	}

	private void openFeedbackEmail() {
		final Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("plain/text");
		emailIntent.putExtra(Intent.EXTRA_EMAIL,
				new String[] { "feedback@kidtales.example" });
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Billy the SpaceCat");
		emailIntent.putExtra(Intent.EXTRA_TEXT,
				"I'd like to receive the next story for free!  \nOther feedback (optional): ");
		activity.startActivity(Intent.createChooser(emailIntent,
				"Send note mail..."));
	}

	private void openSMS() {
		Intent sendIntent = new Intent(Intent.ACTION_VIEW);
		sendIntent
				.putExtra(
						"sms_body",
						"Hey, check out Billy the SpaceCat. It is a great story for kids... http://www.kidtales.example/spacecat/");
		sendIntent.setType("vnd.android-dir/mms-sms");
		activity.startActivity(sendIntent);
	}

	/**
	 * Waits 1.5 s on a new thread while holding this object's lock, so a stopPlayer call in that
	 * time blocks until the start is done. The player is created once and reused while it exists,
	 * and the volume is read again from Settings on each start.
	 */
	private void startPlayer() {
		new Thread() {
			public void run() {
				synchronized (InfoController.this) {
					try {
						sleep(1500);
					} catch (InterruptedException e) {

					}
					if (Settings.instance.isMusicEnabled()) {
						if (bkgMusic == null) {
							bkgMusic = MediaPlayer.create(
									activity.getApplicationContext(),
									R.raw.lost_my_world);
						}
						float vol = Settings.instance.getMusicVolume();
						bkgMusic.setVolume(vol, vol);
						bkgMusic.start();
					}
				}
			}
		}.start();
	}

	/**
	 * Releases the player and clears the field, so the next start creates a new one.
	 */
	private synchronized void stopPlayer() {
		if (bkgMusic != null) {
			bkgMusic.stop();
			bkgMusic.release();
			bkgMusic = null;
		}
	}

	public void onViewHide() {
		stopPlayer();
	}

	public void onViewRemoved() {
		stopPlayer();
	}

	public void onViewShow() {
		startPlayer();
	}

	/**
	 * Maps each share button to its intent; the dialog stays open for every choice except
	 * ShareLater.
	 */
	protected class ShareChoiceListener implements View.OnClickListener {
		private Dialog dialog;

		public ShareChoiceListener(Dialog dialog) {
			this.dialog = dialog;
		}

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ShareTextMsg:
				FlurryAgent.onEvent("open share sms");
				openSMS();
				break;
			case R.id.ShareEmail:
				FlurryAgent.onEvent("open share email");
				openEmail();
				break;
			case R.id.ShareFacebook:
				FlurryAgent.onEvent("open share facebook");
				openLink("http://www.facebook.com/sharer.php?u=http://www.kidtales.example/");
				break;
			case R.id.ShareTwitter:
				FlurryAgent.onEvent("open share twitter");
				openLink("http://twitter.com/home?status=Checkout%20http%3A%2F%2Fwww.kidtales.example%2Fspacecat%2F%20%20%20It%20is%20a%20great%20narrated%20children's%20story");
				break;
			case R.id.ShareLater:
				dialog.dismiss();
				break;
			}
		}
	}
}
