/*
 * Callbacks a page view sends its player about page changes and story end.
 */
package com.bralerel.spacecat;

public interface PlayListener {
	public void onPageEntering(int pageNum);
	public void onPageEntered(int pageNum);
	public void onStoryEnded();
}
