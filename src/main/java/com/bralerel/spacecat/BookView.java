/*
 * Draws a swipeable picture book: a background with the page number, the current page image, and
 * the left or right neighbour once it is dragged far enough to show. Touch drags move imgX;
 * releasing, or a left or right key press, calls goPrevPage, goNextPage or snapInPlace. A page
 * turn shifts the three cached bitmaps and moves imgX by one page, so the new image starts where
 * it was drawn before. A background thread then steps imgX back to 0 and redraws. The PlayListener
 * hears onPageEntering as a turn starts and onPageEntered from the snap thread once the image
 * rests; stopView clears keepRunning and wakes that thread.
 */
package com.bralerel.spacecat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

public class BookView extends View implements View.OnKeyListener {
	private Bitmap current;
	private Bitmap background;
	private Bitmap left, right;
	private Bitmap imgBkg;
	private int w, h;
	/**
	 * Horizontal offset of the current image: 0 is its resting place, and a positive value means
	 * it is dragged right, toward the previous page. The UI thread and the snap thread both write
	 * it.
	 */
	private volatile float imgX;
	/**
	 * Gap between neighbouring images, set to two thirds of the width with integer division: 320
	 * when w is 480.
	 */
	private float imgSpace;
	private float imgY;

	private volatile boolean isTurningPage;
	/**
	 * Stays -1 until the first goNextPage, which moves to page 0 from the starting offset.
	 */
	private volatile int currentPage = -1;
	Paint numberStyle;
	float lastX = -1;
	volatile boolean keepRunning = true;
	int step, smallerStep, lastStage;
	long stepPause;
	volatile boolean goSlow, snaping;
	private Thread snapThread;
	private PlayListener playListener;
	private int size;
	private int[] imageIds;
	private Context context;
	private int screenW, screenH;

	public BookView(Context context, int backResId, int[] mediaIds,
			PlayListener playListener) {
		super(context);
		this.context = context;
		this.playListener = playListener;

		setOnKeyListener(this);

		Display d = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		screenW = d.getWidth();
		screenH = d.getHeight();
		w = screenW;
		h = screenH;
		imgSpace = w / 3 * 2;

		background = BitmapFactory.decodeResource(context.getResources(),
				backResId);
		imgBkg = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.imgbkg);

		this.imageIds = mediaIds;
		this.size = mediaIds.length;
		// Needs at least two ids, because pages 0 and 1 are decoded here into current and right.
		current = BitmapFactory.decodeResource(context.getResources(),
				mediaIds[0]);
		right = BitmapFactory.decodeResource(context.getResources(),
				mediaIds[1]);
		// All pages are centred vertically by the height of the first image; an image at least h -
		// 1 tall keeps imgY at 0.
		if (current.getHeight() < h - 1) {
			imgY = (h - current.getHeight()) / 2;
		}
		// The first image starts one full page to the right, off-screen, so the first goNextPage
		// slides it in.
		imgX = w + imgSpace;

		numberStyle = new Paint();
		numberStyle.setColor(Color.WHITE);
		numberStyle.setTextSize(42);
		numberStyle.setTypeface(Typeface.SERIF);
		setKeepScreenOn(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(screenW, screenH);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Reads the volatile offset once, so every image in this frame is drawn from the same
		// position while the snap thread changes it.
		float imgX = this.imgX;
		canvas.drawBitmap(background, 0, 0, null);
		canvas.drawText(String.valueOf(currentPage + 1), w / 2 - 22,
				h / 2, numberStyle);
		// Neighbours sit w + imgSpace away from the current image. The left one is drawn only once
		// the current image has moved at least imgSpace to the right. imgBkg is drawn 3 px up and
		// to the left behind each image.
		if (imgX >= imgSpace && left != null) {
			canvas.drawBitmap(imgBkg, imgX - w - imgSpace - 3f, imgY > 0 ? imgY - 3f
					: 0, null);
			canvas.drawBitmap(left, imgX - w - imgSpace, imgY, null);
		}
		canvas.drawBitmap(imgBkg, imgX - 3f, imgY > 0 ? imgY - 3f : 0, null);
		canvas.drawBitmap(current, imgX, imgY, null);
		if (-imgX >= imgSpace && right != null) {
			canvas.drawBitmap(imgBkg, w + imgX + imgSpace - 3f, imgY > 0 ? imgY - 3f
					: 0, null);
			canvas.drawBitmap(right, w + imgX + imgSpace, imgY, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			float dif = event.getX() - lastX;
			// lastX is -1 after a release, so the first move of a new drag only records its
			// position instead of jumping.
			if (lastX > 0 && dif != 0) {
				imgX += dif;
				invalidate();
			}
			lastX = event.getX();
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			lastX = -1;
			// Releasing past half the gap turns the page. With imgSpace 320, imgX 170 goes back a
			// page, -170 goes forward, and anything from -159 to 159 snaps back.
			if (imgX >= imgSpace / 2) {
				goPrevPage(false);
			} else if (-imgX >= imgSpace / 2) {
				goNextPage(false);
			} else {
				snapInPlace(false);
			}
		}
		return true;
	}

	/**
	 * Requests arriving while a snap runs are ignored. One thread is reused and later requests
	 * wake it from its long sleep. Example with w = 480 at normal speed: step 9, smallerStep 4,
	 * lastStage 48. At fast speed: step 13, smallerStep 8.
	 */
	private void snapInPlace(boolean goSlower) {
		if (!snaping) {
			snaping = true;
			goSlow = goSlower;
			int plus = 0;
			if (Settings.instance.getStoryScrollSpeed() == Settings.SCROLL_SPEED_FAST) {
				plus = 15;
			}
			step = w / (50 - plus);
			smallerStep = w / (120 - plus * 4);
			lastStage = w / 10;
			stepPause = 20;
			if (snapThread == null) {
				snapThread = new Thread() {
					public void run() {
						while (keepRunning) {
							// Moves imgX toward 0 every 20 ms. It uses the smaller step within the
							// last tenth of the width or when goSlow is set. It lands exactly on 0
							// once less than a step remains, so the loop ends.
							while (imgX != 0) {
								float sub = Math.abs(imgX);
								int currentStep = sub < lastStage || goSlow ? smallerStep
										: step;
								if (sub < currentStep) {
									imgX = 0;
								} else {
									if (imgX > 0) {
										imgX -= currentStep;
									} else {
										imgX += currentStep;
									}
								}
								postInvalidate();
								try {
									sleep(stepPause);
								} catch (InterruptedException e) {

								}
							}
							// Only a snap started by a page turn reports onPageEntered; a plain
							// snap back leaves the page unchanged.
							if (isTurningPage) {
								playListener.onPageEntered(currentPage);
								isTurningPage = false;
							}
							// idle until the next snap request interrupts the sleep
							try {
								// Clearing snaping before the sleep lets the next snapInPlace call
								// go through and interrupt this sleep.
								snaping = false;
								sleep(99999999);
							} catch (InterruptedException e) {

							}
						}
					}
				};
				snapThread.start();
			} else {
				// Reuses the idle thread: interrupting its sleep starts another loop with the new
				// step sizes.
				snapThread.interrupt();
			}
		}
	}

	public void stopView() {
		keepRunning = false;
		if (snapThread != null) {
			snapThread.interrupt();
		}
	}

	public void goNextPage(boolean goSlower) {
		// On the first call, page 0 is already in current, placed off-screen by the constructor,
		// so it only needs a slow snap in.
		if (currentPage == -1) {
			currentPage = 0;
			isTurningPage = true;
			snapInPlace(true);
			playListener.onPageEntering(currentPage);
		} else if (currentPage == size - 1) {
			snapInPlace(false);
			playListener.onStoryEnded();
		} else {
			// Moves the offset by one page, so the new current image starts where it was drawn as
			// the right neighbour. With w 480 and imgSpace 320, imgX -200 becomes 600 and then
			// snaps to 0.
			imgX += w + imgSpace;
			currentPage++;
			if (current == null) {
				current = BitmapFactory.decodeResource(context.getResources(),
						imageIds[0]);
			} else {
				left = current;
				current = right;
			}
			// right becomes null after the last page, so onDraw skips it.
			if (currentPage + 1 < size) {
				right = BitmapFactory.decodeResource(context.getResources(),
						imageIds[currentPage + 1]);
			} else {
				right = null;
			}
			isTurningPage = true;
			snapInPlace(goSlower);
			playListener.onPageEntering(currentPage);
		}
	}

	public void goPrevPage(boolean goSlower) {
		// Page 0 has no previous page, so the image only snaps back.
		if (currentPage == 0) {
			snapInPlace(false);
		} else {
			// Mirror of goNextPage: imgX -200 would become -1000, and the old current becomes
			// right.
			imgX -= w + imgSpace;
			currentPage--;
			right = current;
			current = left;
			if (currentPage - 1 >= 0) {
				left = BitmapFactory.decodeResource(context.getResources(),
						imageIds[currentPage - 1]);
			} else {
				left = null;
			}
			isTurningPage = true;
			snapInPlace(goSlower);
			playListener.onPageEntering(currentPage);
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// One press turns one page: key-up is consumed without turning.
		if (event.getAction() != KeyEvent.ACTION_DOWN) {
			return true;
		}
		// Only the left and right pad keys turn pages; other keys are still reported as handled.
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
			goPrevPage(false);
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			goNextPage(false);
			break;
		}
		return true;
	}
}
