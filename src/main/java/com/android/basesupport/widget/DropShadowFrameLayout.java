/*
 * Frame layout that paints up to four edge shadow images over its children. The constructor reads
 * one drawable id and one on/off flag per side from the XML attributes, using the
 * DropShadowListView styleable. dispatchDraw first draws the children and then each enabled side's
 * bitmap, stretched into a strip along that edge. clearShadow turns all four sides off and
 * requests a redraw. Each bitmap is decoded from resources again on every draw pass.
 */
package com.android.basesupport.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.android.basesupport.R;

public class DropShadowFrameLayout extends FrameLayout {

	/**
	 * Drawable resource ids, one per side; each is -1 when its attribute is absent.
	 */
	private int mDropShadowRightId;
	private int mDropShadowLeftId;
	private int mDropShadowTopId;
	private int mDropShadowBottomId;

	/**
	 * Whether each side is drawn; every flag defaults to false.
	 */
	private boolean mDropShadowRight;
	private boolean mDropShadowLeft;
	private boolean mDropShadowTop;
	private boolean mDropShadowBottom;

	/**
	 * Side codes that dropShadow passes to getDropShadowArea to pick a strip.
	 */
	private static final int LOC_LEFT = 0;
	private static final int LOC_TOP = 1;
	private static final int LOC_RIGHT = 2;
	private static final int LOC_BOTTOM = 3;

	public DropShadowFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.DropShadowListView);
		mDropShadowRightId = a.getResourceId(R.styleable.DropShadowListView_dropShadowRightSrc, -1);
		mDropShadowLeftId = a.getResourceId(R.styleable.DropShadowListView_dropShadowLeftSrc, -1);
		mDropShadowTopId = a.getResourceId(R.styleable.DropShadowListView_dropShadowTopSrc, -1);
		mDropShadowBottomId = a.getResourceId(R.styleable.DropShadowListView_dropShadowBottomSrc, -1);

		mDropShadowRight = a.getBoolean(R.styleable.DropShadowListView_dropShadowRight, false);
		mDropShadowLeft = a.getBoolean(R.styleable.DropShadowListView_dropShadowLeft, false);
		mDropShadowTop = a.getBoolean(R.styleable.DropShadowListView_dropShadowTop, false);
		mDropShadowBottom = a.getBoolean(R.styleable.DropShadowListView_dropShadowBottom, false);
		// All values have been copied into fields before the TypedArray is recycled; it must not
		// be read after this call.
		a.recycle();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Children are drawn first, so the shadows are painted on top of them.
		super.dispatchDraw(canvas);
		dropShadow(canvas);

	}

	private void dropShadow(Canvas canvas) {
		// Sides are painted in the order right, left, top, bottom, so where strips meet at a
		// corner the later one is painted over the earlier one.
		if (mDropShadowRight) {
			Bitmap b = getBitmap(mDropShadowRightId);
			// A null source rect means the whole bitmap is scaled to fill the destination strip.
			canvas.drawBitmap(b, null, getDropShadowArea(LOC_RIGHT, canvas, b), null);
		}
		if (mDropShadowLeft) {
			Bitmap b = getBitmap(mDropShadowLeftId);
			canvas.drawBitmap(b, null, getDropShadowArea(LOC_LEFT, canvas, b), null);
		}
		if (mDropShadowTop) {
			Bitmap b = getBitmap(mDropShadowTopId);
			canvas.drawBitmap(b, null, getDropShadowArea(LOC_TOP, canvas, b), null);
		}
		if (mDropShadowBottom) {
			Bitmap b = getBitmap(mDropShadowBottomId);
			canvas.drawBitmap(b, null, getDropShadowArea(LOC_BOTTOM, canvas, b), null);
		}
	}
	
	private Bitmap getBitmap(int id) {
		// A new bitmap is decoded on every call, so each draw pass decodes once per enabled side.
		return BitmapFactory.decodeResource(getContext().getResources(), id);
	}

	/**
	 * Thickness comes from the bitmap (its width for left and right, its height for top and
	 * bottom). Length comes from the clip bounds, except the left strip, which spans the full
	 * canvas height. Example: with clip right 400, clip bottom 300 and a 10x20 bitmap, the right
	 * strip is (390,0,400,300) and the bottom strip is (0,280,400,300).
	 */
	private Rect getDropShadowArea(int side, Canvas canvas, Bitmap b) {
		Rect rect = null;
		Rect clipRect = canvas.getClipBounds();
		switch (side) {
		case LOC_LEFT:
			rect = new Rect(0, 0, b.getWidth(), canvas.getHeight());
			break;
		case LOC_TOP:
			rect = new Rect(0, 0, clipRect.right, b.getHeight());
			break;
		case LOC_RIGHT:
			rect = new Rect(clipRect.right - b.getWidth(), 0, clipRect.right, clipRect.bottom);
			break;
		case LOC_BOTTOM:
			rect = new Rect(0, clipRect.bottom - b.getHeight(), clipRect.right, clipRect.bottom);
			break;
		}

		return rect;
	}
	
	
	public void clearShadow() {
		// Only the flags are reset; the resource ids are kept.
		mDropShadowRight = mDropShadowLeft = mDropShadowTop = mDropShadowBottom = false;
		// Schedules a new draw pass, which now paints no shadows.
		invalidate();
	}

}
