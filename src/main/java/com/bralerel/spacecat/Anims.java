/*
 * Static helpers that start view animations: a one-second alpha fade, an 800 ms vertical slide of
 * ViewController.currentView in or out, and an endless scrolling layout animation. The slide
 * helpers work with ViewController: slideInView passes the new view to ViewController.setTopView
 * and animates it in, then hides the second view when the slide ends. Sliding out makes the second
 * view visible before moving, and removes the top view only after the slide finishes.
 */
package com.bralerel.spacecat;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;

public class Anims {
	public static void applyFadeAnimation(View view, boolean fadeIn) {
		float fromAlpha = 0;
		float toAlpha = 1;
		if (!fadeIn) {
			fromAlpha = 1;
			toAlpha = 0;
		}

		Animation animation = new AlphaAnimation(fromAlpha, toAlpha);
		animation.setDuration(1000);

		view.startAnimation(animation);
	}

	/**
	 * Does nothing when the view is already shown, so a second call while it is visible starts no
	 * new slide.
	 */
	public static void slideInView(View newView, boolean fromTop) {
		if (!newView.isShown()) {
			ViewController.setTopView(newView, false, false);
			applySlideTopAnimation(true, fromTop);
		}
	}

	public static void slideOutView(boolean fromTop) {
		applySlideTopAnimation(false, fromTop);
	}

	public static void applySlideTopAnimation(boolean slideIn, boolean fromTop) {
		TranslateAnimation trans;
		if (slideIn) {
			// Offsets are fractions of the view's own height: -1 is one full height above its
			// place, 1 is one full height below, and 0 is its resting place.
			float fromP = fromTop ? -1 : 1;
			trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
					fromP, Animation.RELATIVE_TO_SELF, 0);
		} else {
			float toP = fromTop ? -1 : 1;
			trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
					0, Animation.RELATIVE_TO_SELF, toP);
			// The view underneath is made visible before the top view starts moving, so it shows
			// through as the top view slides away.
			ViewController.getSecondView().setVisibility(View.VISIBLE);
		}
		trans.setDuration(800);
		trans.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			// Cleanup waits for the end of the animation: after sliding in, the covered view is
			// hidden; after sliding out, the top view is removed.
			public void onAnimationEnd(Animation animation) {
				if (slideIn) {
					View v = ViewController.getSecondView();
					if (v != null) {
						v.setVisibility(View.GONE);
					}
				} else {
					ViewController.removeTopView();
				}
			}
		});

		ViewController.currentView.startAnimation(trans);
	}

	/**
	 * Each child moves from 0.9 of its own height below its place to one full height above it over
	 * 35 seconds, repeating forever; setLayoutAnimation only attaches it, and it runs when the
	 * group lays out its children.
	 */
	public static void applyLayoutScrollAnimaton(ViewGroup vg) {
		TranslateAnimation trans = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0.9f, Animation.RELATIVE_TO_SELF,
				-1f);
		trans.setDuration(35000);
		trans.setRepeatCount(Animation.INFINITE);
		LayoutAnimationController lc = new LayoutAnimationController(trans);
		vg.setLayoutAnimation(lc);
	}
}
