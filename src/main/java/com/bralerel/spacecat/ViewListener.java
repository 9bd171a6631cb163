/*
 * Callbacks a screen gets when its view is removed, hidden or shown.
 */
package com.bralerel.spacecat;

public interface ViewListener {
	public void onViewRemoved();
	public void onViewHide();
	public void onViewShow();
}
