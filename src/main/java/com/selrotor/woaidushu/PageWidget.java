package com.selrotor.woaidushu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

/**
 * Shows the page bitmap on the background colour. A tap on either side flips the new page in
 * from that side; a tap in the middle third, which opens the menus, does not.
 */
public class PageWidget extends View {

	private static final int FLIP_DURATION = 300;

	private final int mWidth;
	private Bitmap mCurPageBitmap;
	private int mBgColor = Color.WHITE;
	private final Scroller mScroller;
	/** How far the current page still stands off to the side while it flips in. */
	private int mOffset = 0;

	public PageWidget(Context context, int width, int height) {
		super(context);
		mWidth = width;
		mScroller = new Scroller(context);
	}

	/** The page to show is cur; Read draws each new page into it and passes it as both. */
	public void setBitmaps(Bitmap cur, Bitmap next) {
		mCurPageBitmap = cur;
	}

	public void setMbgColor(int color) {
		mBgColor = color;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(mBgColor);
		if (mCurPageBitmap != null) {
			canvas.drawBitmap(mCurPageBitmap, mOffset, 0, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			float x = event.getX();
			if (x < mWidth / 3 || x > mWidth * 2 / 3) {
				int from = x < mWidth / 3 ? -mWidth : mWidth;
				mScroller.startScroll(from, 0, -from, 0, FLIP_DURATION);
				mOffset = from;
			}
			postInvalidate();
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			mOffset = mScroller.getCurrX();
			postInvalidate();
		}
	}

	/** Ends a running flip at once, with the page in place. */
	public void abortAnimation() {
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
		mOffset = 0;
	}
}
