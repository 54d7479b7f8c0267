/*
 * Fragment that shows a series of full-page images in a ViewPager, where the last page ends the
 * guide. onCreateView must run before init or setAdapter, because both use the pager it looks up.
 * init builds a GuidePagerAdapter over the image ids. The adapter creates a plain image page for
 * each position and an exit page for the last one. The exit page feeds its image's touches to a
 * gesture detector, so touching that image calls onGuideExit. The same listener travels from init
 * through the adapter and newInstance into the exit page, and instantiateItem sets it again on
 * reused pages.
 */
package com.android.basesupport.widget;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.basesupport.R;

import org.apache.commons.lang3.ArrayUtils;

public class GuideFragment extends Fragment {

    public interface OnGuideExitListener {
        public void onGuideExit();
    }

    /**
     * Assigned in onCreateView and null until then.
     */
    private ViewPager mPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout root's own layout parameters are not applied; the
        // fragment manager attaches the returned view.
        View v = inflater.inflate(R.layout.guide, null);
        mPager = (ViewPager) v.findViewById(R.id.guide_pager);
        return v;
    }

    /**
     * 用来显示的图片资源， 最后一张图是显示后退出的图片
     */
    public void init(OnGuideExitListener onExitListener, int... images) {
        // The page fragments are owned by this fragment's host manager, not a child manager. If no
        // images are given, the adapter throws IllegalStateException once the pager asks it for
        // the count.
        GuidePagerAdapter adapter = new GuidePagerAdapter(getFragmentManager(), images);
        adapter.setOnExitListener(onExitListener);
        mPager.setAdapter(adapter);
    }

    /**
     * Replaces the guide adapter with any pager adapter; no exit handling is added here.
     */
    public void setAdapter(PagerAdapter adapter) {
        mPager.setAdapter(adapter);
    }

    public static class GuideImageFragment extends Fragment {

        /**
         * Bundle key for the image resource id, kept in the arguments so a page rebuilt from saved
         * state still knows its image.
         */
        private static final String IMG_RES_ID = "IMG_RES_ID";

        protected ImageView mIVPage;

        /**
         * @param withExit 当前页为最后一页时是否带有后退操作处理
         */
        public static GuideImageFragment newInstance(int imgResId, boolean withExit, OnGuideExitListener onExitListener) {
            GuideImageFragment f;
            // Only the image id goes into the arguments; the listener is kept as a plain field on
            // the exit page.
            if (withExit)
                f = new ExitGuideImageFragment().setOnExitListener(onExitListener);
            else
                f = new GuideImageFragment();
            Bundle b = new Bundle();
            b.putInt(IMG_RES_ID, imgResId);
            f.setArguments(b);
            return f;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View v = inflater.inflate(R.layout.guide_element, null);
            mIVPage = (ImageView) v.findViewById(R.id.iv_guide_element);
            // The image is set as the view's background, so it is stretched to the view's bounds.
            mIVPage.setBackgroundResource(getArguments().getInt(IMG_RES_ID));
            return v;
        }
    }

    private static class GuidePagerAdapter extends FragmentPagerAdapter {

        /**
         * Image ids in page order; the last one becomes the exit page.
         */
        private int[] mImages;
        private OnGuideExitListener mOnExitListener;

        public void setOnExitListener(OnGuideExitListener onExitListener) {
            this.mOnExitListener = onExitListener;
        }

        public GuidePagerAdapter(FragmentManager fm, int... imgs) {
            super(fm);
            mImages = imgs;
        }

        @Override
        public int getCount() {
            // ArrayUtils.isEmpty is true for both a null and a zero-length array, so either one
            // throws.
            if (ArrayUtils.isEmpty(mImages))
                throw new IllegalStateException("You should set the image list first");
            return mImages.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Only the final index gets an exit page. Example: with three images, positions 0 and
            // 1 are plain pages and position 2 is the exit page.
            return GuideImageFragment.newInstance(mImages[position], getCount() - 1 == position, mOnExitListener);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The base class returns the fragment already in the fragment manager for this
            // position, and calls getItem only when there is none.
            Object item = super.instantiateItem(container, position);
            // A page the system recreated is reused as it is, without a listener, so it gets this one.
            if (item instanceof ExitGuideImageFragment)
                ((ExitGuideImageFragment) item).setOnExitListener(mOnExitListener);
            return item;
        }

    }

    public static class ExitGuideImageFragment extends GuideImageFragment {

        GestureDetector mGestureDetector;
        private View.OnTouchListener mOnTouchListener;
        private OnGuideExitListener mOnExitListener;
        private DefaultGestureDetector mOnGestureListener;

        /**
         * May run before or after onCreate. Before, onCreate picks the field up when it builds the
         * gesture listener; after, the new listener is pushed into the existing gesture listener
         * as well.
         */
        public ExitGuideImageFragment setOnExitListener(OnGuideExitListener onExitListener) {
            this.mOnExitListener = onExitListener;
            if (mOnGestureListener != null)
                mOnGestureListener.setOnExitListener(onExitListener);
            return this;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The gesture listener, the detector and the touch listener are built once per
            // fragment instance. The touch listener hands every touch on the image to the
            // detector.
            DefaultGestureDetector onGestureListener = new DefaultGestureDetector();
            onGestureListener.setOnExitListener(mOnExitListener);
            mOnGestureListener = onGestureListener;
            mGestureDetector = new GestureDetector(onGestureListener);
            mOnTouchListener = new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return mGestureDetector.onTouchEvent(event);
                }
            };

        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = super.onCreateView(inflater, container, savedInstanceState);
            mIVPage.setLongClickable(true);
            // The touch listener goes on the image view, so only touches on the image reach the
            // detector.
            mIVPage.setOnTouchListener(mOnTouchListener);
            return v;
        }
    }

    private static class DefaultGestureDetector implements GestureDetector.OnGestureListener {

        private OnGuideExitListener mOnExitListener;

        public void setOnExitListener(OnGuideExitListener onExitListener) {
            this.mOnExitListener = onExitListener;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            boolean ret = false;
            // The exit fires on the first down event, before any tap, scroll or fling is
            // recognised, so any touch on the last image exits, including the start of a swipe.
            // Returning true claims the gesture; with no listener, false lets the touch pass on.
            if (mOnExitListener != null) {
                mOnExitListener.onGuideExit();
                ret = true;
            }
            return ret;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        /**
         * This and the remaining callbacks do nothing and return false, so onDown is the only
         * callback with an effect.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    }
}
