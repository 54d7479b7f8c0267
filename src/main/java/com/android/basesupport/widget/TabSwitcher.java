/*
 * A tab strip that lays out one text item per string of a resource array, sharing the width (or
 * the height, when vertical) equally, with an indicator image drawn beneath the text. Attributes
 * are read in the constructor and the strings are loaded in onFinishInflate. The items and the
 * indicator are built only in onSizeChanged, once the measured size is known. A click on an item,
 * or a drag and release of the indicator when dragging is enabled, animates the indicator to its
 * new slot and reports the position to the listener through the shared mLastPos and mCurrPos.
 */
package com.android.basesupport.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.basesupport.R;

public class TabSwitcher extends FrameLayout implements View.OnClickListener, View.OnTouchListener {
	private static final String TAG = "TabSwitcher";
	
	/**
	 * Values of the tabOrientation attribute; any value other than HORIZONTAL makes isHorizontal
	 * false, so the items are laid out vertically.
	 */
	private static final int HORIZONTAL = 0;
	private static final int VERTICAL = 1;
	
	/**
	 * Length in milliseconds of every indicator move.
	 */
	private static final int SWITCH_DURATION = 300;
	private static final int DEFAULT_FONTSIZE = 14;
	
	/**
	 * Set in init from getContext and used to create each child view.
	 */
	private Context mContext;
	
	/** Items里的item的显示文字 **/
	private String[] mItemText;
	
	/** item的布局指针 **/
	private TextView[] mTVItem;
	
	/** 上一次的位置 **/
	private int mLastPos;
	
	/** 当前位置 **/
	private int mCurrPos;
	
	/** 滑块的长度 **/
	private int mIndicatorLength;
	
	/** 触摸点 **/
	private int[] mTouchXYPair = new int[2];
	
	/** 移动动画插值器 **/
	private Interpolator mInterpolator = new AccelerateDecelerateInterpolator();
	
	/** 主背景 **/
	private int mBg;
	
	/** 滑块背景 **/
	private int mBgIndicator;

	/** 布局方向 **/
	private int mOrientation;
	
	/** item text资源 **/
	private int mArrayId;
	
	/** 文字大小 **/
	private float mTextSize;
	
	/** 文字颜色 **/
	private ColorStateList mTextColor;
	
	/** 指示器 **/
	private ImageView mIVIndicator;
	
	/** 能否拖动滑块 **/
	private boolean mCanDrag;
	
	/**
	 * Called only when the selected position changes, either from a click or from releasing a
	 * drag.
	 */
	private OnItemClickListener mOnItemClickListener;
	
	public TabSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
		Log.i(TAG, "TabSwitcher(Context mContext, AttributeSet attrs)");
		init();
		
		// Only this constructor reads the attributes, so a TabSwitcher built with just a Context
		// keeps zero resource ids and field defaults.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TabSwitcher);
		mOrientation = a.getInt(R.styleable.TabSwitcher_tabOrientation, HORIZONTAL);
		mArrayId = a.getResourceId(R.styleable.TabSwitcher_arrayId, 0);
		mBg = a.getResourceId(R.styleable.TabSwitcher_bg, 0);
		mBgIndicator = a.getResourceId(R.styleable.TabSwitcher_indicator, 0);
		// The default of 14 is taken as sp and turned into pixels, like the attribute.
		mTextSize = a.getDimension(R.styleable.TabSwitcher_fontSize, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, DEFAULT_FONTSIZE, getResources().getDisplayMetrics()));
		mTextColor = a.getColorStateList(R.styleable.TabSwitcher_fontColor);
		mCanDrag = a.getBoolean(R.styleable.TabSwitcher_canDrag, false);
		
		a.recycle();
	}
	
    public TabSwitcher(Context context) {
    	super(context);
    	init();
    }
    
    /**
     * Both constructors call this before any attribute is read.
     */
    private void init() {
		mContext = getContext();
    	LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	this.setLayoutParams(params);
    }

	private boolean isHorizontal() {
		return mOrientation == HORIZONTAL;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		this.setBackgroundResource(mBg);
		// Without an arrayId attribute the array is empty and the check below throws, so at least
		// one string is required.
		mItemText = mArrayId != 0 ? getResources().getStringArray(mArrayId) : new String[0];
		if (mItemText.length < 1) {
			throw new IllegalStateException("TabSwitcher should at least has one item!");
		}
		mTVItem = new TextView[mItemText.length];
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A TabSwitcher built in code is never inflated, so it has no items to lay out.
		if (mItemText == null) return;
		
		if (mCurrPos > mItemText.length - 1) {
			throw new IllegalArgumentException("The position can't be great than the count of items!");
		}
		
		final LinearLayout layout = new LinearLayout(mContext);
		layout.setOrientation(isHorizontal() ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
		// Each item gets zero length along the layout axis and weight 1, so the axis is split
		// equally; across the axis it fills the measured size.
		final LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(isHorizontal() ? 0 : getMeasuredWidth(),
																											isHorizontal() ? getMeasuredHeight() : 0);
		itemParams.weight = 1;
		itemParams.gravity = Gravity.CENTER;
		
		for (int i = 0; i < mItemText.length; i++) {
			TextView item = new TextView(mContext);
			item.setTag(i);
			item.setText(mItemText[i]);
			item.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
			// Without the color attribute the item keeps its default text color.
			if (mTextColor != null) item.setTextColor(mTextColor);
			item.setGravity(Gravity.CENTER);
			item.setOnClickListener(this);
			// The selected item is made unclickable, which is how onClick tells a tap on the
			// current item apart from a real change.
			item.setClickable(mCurrPos != i);
			
			mTVItem[i] = item;
			layout.addView(item, itemParams);
		}
		
		mLastPos = mCurrPos;
		// Integer division, e.g. a width of 300 with 3 items gives 100 px slots; with 301 the last
		// pixel is left over.
		mIndicatorLength = (isHorizontal() ? getMeasuredWidth() : getMeasuredHeight()) / mItemText.length;
		final LinearLayout.LayoutParams indicatorParams = new LinearLayout.LayoutParams(isHorizontal() ? mIndicatorLength : getMeasuredWidth(),
																																isHorizontal() ? getMeasuredHeight() : mIndicatorLength);
		
		mIVIndicator = new ImageView(mContext);
		mIVIndicator.setBackgroundResource(mBgIndicator);
		// Making the indicator clickable lets it consume the down event, so it keeps getting the
		// move and up events after onTouch returns false.
		mIVIndicator.setOnTouchListener(this);
		mIVIndicator.setClickable(true);
		// The item layout covers the whole switcher.
		final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(getMeasuredWidth(), getMeasuredHeight());
		
		// The indicator is added before the item layout, so it is drawn under the text; those of an
		// earlier size are removed first.
		this.post(new Runnable() {
			@Override
			public void run() {
				// Posting runs the child swap later on the UI thread rather than inside
				// onSizeChanged.
				removeAllViews();
				addView(mIVIndicator, indicatorParams);
				addView(layout, layoutParams);
			}
		});
		
		invalidate();
		postInvalidate();
	}

	@Override
	public void onClick(View v) {
		// The tag set in onSizeChanged gives the item's index.
		mCurrPos = (Integer) v.getTag();
		if (mTVItem[mCurrPos].isClickable()) {
			mTVItem[mLastPos].setClickable(true);
			mTVItem[mCurrPos].setClickable(false);
			
			// Example: from slot 0 to slot 2 with 100 px slots gives -200, so the indicator is
			// placed at 200 and animates in from its old spot at 0.
			moveTo((mLastPos - mCurrPos) * mIndicatorLength);
			mLastPos = mCurrPos;
			if (mOnItemClickListener != null) {
				mOnItemClickListener.onItemClick(v, mCurrPos);
			}
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false here and at the end leaves each event to the indicator's own touch
		// handling.
		if (!mCanDrag) return false;
		final int action = event.getAction();
		// Screen coordinates minus the switcher's getLeft and getTop are used because the
		// indicator itself moves under the finger, which would shift getX and getY.
		final int x = ((int) event.getRawX()) - this.getLeft();
		final int y = ((int) event.getRawY()) - this.getTop();
		switch (action) {
			// Remembers where inside the indicator the finger landed, so the indicator keeps that
			// offset while dragged.
			case MotionEvent.ACTION_DOWN:
				mTouchXYPair[0] = ((int) event.getX());
				mTouchXYPair[1] = ((int) event.getY());
				v.postInvalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				// Only the layout axis follows the finger; the other edge stays at 0.
				int l = isHorizontal() ? (x - mTouchXYPair[0]) : 0;
				int r = l + v.getWidth();
				int t = isHorizontal() ? 0 : (y - mTouchXYPair[1]);
				int b = t + v.getHeight();
				
				// 将滑块限制在控件范围内
				if (isHorizontal() && l < 0) {
					l = 0;
					r = l + v.getWidth();
				}
				if (isHorizontal() && r > getMeasuredWidth()) {
					r = getMeasuredWidth();
					l = r - v.getWidth();
				}
				
				if (!isHorizontal() && t < 0) {
					t = 0;
					b = t + v.getHeight();
				}
				if (!isHorizontal() && b > getMeasuredHeight()) {
					b = getMeasuredHeight();
					t = b - v.getHeight();
				}
				v.layout(l, t, r, b);
				v.postInvalidate();
				break;
			case MotionEvent.ACTION_CANCEL:
				break;
			case MotionEvent.ACTION_UP:
				// The item at the old position becomes clickable again before the new position is
				// worked out.
				mTVItem[mLastPos].setClickable(true);
				// Snaps to the nearest slot and sets mCurrPos.
				moveToAppropriatePos();
				if (mLastPos != mCurrPos && mOnItemClickListener != null) {					
					mOnItemClickListener.onItemClick(mTVItem[mCurrPos], mCurrPos);
				}
				mLastPos = mCurrPos;
				mTVItem[mCurrPos].setClickable(false);
				break;
			default: break;
		}
		return false;
	}
	
	/**
	 * The indicator is first laid out at its final slot; the animation then starts fromDelta away
	 * and ends at zero offset, and fillAfter keeps that end state.
	 */
	private void moveTo(float fromDelta) {
		TranslateAnimation anim = null;
		
		if (isHorizontal()) {
			mIVIndicator.layout(mCurrPos * mIndicatorLength, mIVIndicator.getTop(), mCurrPos * mIndicatorLength + mIVIndicator.getWidth(), mIVIndicator.getBottom());
			anim = new TranslateAnimation(fromDelta, 0, 0, 0);
		} else {
			mIVIndicator.layout(mIVIndicator.getLeft(), mCurrPos * mIndicatorLength, mIVIndicator.getRight(), mCurrPos * mIndicatorLength + mIVIndicator.getHeight());
			anim = new TranslateAnimation(0, 0, fromDelta, 0);
		}
		
		anim.setInterpolator(mInterpolator);
		anim.setDuration(SWITCH_DURATION);
		anim.setFillAfter(true);
		mIVIndicator.startAnimation(anim);
	}
	
	private void moveToAppropriatePos() {
		int currPos = isHorizontal() ? mIVIndicator.getLeft() : mIVIndicator.getTop();
		// Example: a left edge of 160 with 100 px slots rounds 1.6 to slot 2, so the indicator is
		// laid out at 200 and animates in from -40.
		mCurrPos = Math.round((float) currPos / mIndicatorLength);
		int appropriatePos = mCurrPos * mIndicatorLength;
		
		moveTo(currPos - appropriatePos);
	}
	
	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public static interface OnItemClickListener {
		void onItemClick(View itemView, int pos);
	}
	
	/**
	 * Only the superclass state is saved and restored; the selected position is not part of it.
	 */
	@Override
	protected Parcelable onSaveInstanceState() {
		return super.onSaveInstanceState();
	}
	
	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		super.onRestoreInstanceState(state);
	}
}
