/*
 * Makes an inline HTML image tappable: a click opens the picture in a dialog lightbox, but only
 * when the drawable's intrinsic width reaches the screen width in pixels. The lightbox fragment
 * inflates its own layout and starts an ImageGetterAsyncTask on the image source kept in its
 * arguments. The task's callback then delivers the loaded drawable into the ImageView found at
 * inflation.
 */
package com.android.basesupport.html;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.basesupport.R;
import com.android.basesupport.widget.ImageGetterAsyncTask;
import com.android.basesupport.widget.URLDrawable;

/**
 * 添加图片Spanned使其可以被点击
 * 
 */
public class ClickableImageSpan extends ClickableSpan
{

    private ImageSpan mImageSpan;
    private FragmentActivity mActivity;

    public ClickableImageSpan()
    {
        super();
    }

    /**
     * onClick reads the span and activity given here. The activity supplies the screen metrics and
     * the fragment manager.
     */
    public ClickableImageSpan( ImageSpan span, FragmentActivity activity )
    {
        super();
        mImageSpan = span;
        mActivity = activity;
    }

    @Override
    public void onClick( View widget )
    {

        DisplayMetrics displayMetrics = mActivity.getResources().getDisplayMetrics();
        Drawable d = mImageSpan.getDrawable();

        System.out.println( d.getIntrinsicWidth() + "  " + displayMetrics.widthPixels );

        // For example, on a screen 1080 pixels wide, a drawable 1080 wide opens the lightbox,
        // while one 600 wide does nothing.
        if ( d.getIntrinsicWidth() >= displayMetrics.widthPixels )
        {
            ImgLightBoxFragment.newInstance( mImageSpan ).show( mActivity.getSupportFragmentManager(),
                    "ImgLightBoxFragment" );
        }
    }

    /**
     * 在灯箱中显示图片
     * 
     * 
     */
    public static class ImgLightBoxFragment extends DialogFragment
            implements ImageGetterAsyncTask.OnDrawableLoadedCallBack
    {
        private static final String IMG_SOURCE = "IMG_SOURCE";

        private ImageSpan mImageSpan;
        private ImageView mIVLightBox;

        /**
         * Goes through the span constructor so the image source is stored in the arguments.
         */
        public static ImgLightBoxFragment newInstance( ImageSpan span )
        {
            return new ImgLightBoxFragment( span );
        }

        /**
         * The image's source also travels in the arguments, so a fragment the system recreates
         * through the no-arg constructor, with a null span, loads the same image again.
         */
        public ImgLightBoxFragment( ImageSpan span )
        {
            super();
            mImageSpan = span;
            Bundle b = new Bundle();
            b.putString( IMG_SOURCE, span.getSource() );
            setArguments( b );
        }

        public ImgLightBoxFragment()
        {
            super();
        }

        @Override
        public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
        {
            View view = inflater.inflate( R.layout.imagespan_lightbox, container, false );
            mIVLightBox = (ImageView)view.findViewById( R.id.iv_image_span_lightbox );
            setDrawable();
            return view;
        }

        private void setDrawable()
        {
            // The cast requires the span's drawable to be a URLDrawable. After recreation the span
            // is null, so a fresh URLDrawable is loaded from the source saved in the arguments.
            ImageGetterAsyncTask asyncTask = new ImageGetterAsyncTask( mImageSpan != null ? (URLDrawable)mImageSpan.getDrawable() : new URLDrawable() );
            asyncTask.setOnDrawableLoaded( this );
            asyncTask.execute( getArguments().getString( IMG_SOURCE ) );
        }

        @Override
        public void onDrawableLoaded( Drawable d )
        {
            // mIVLightBox is assigned in onCreateView before the task starts.
            mIVLightBox.setImageDrawable( d );
        }

        @Override
        public void onCreate( Bundle savedInstanceState )
        {
            super.onCreate( savedInstanceState );
            // Set here, before the dialog is built, so the dialog shows no title bar.
            setStyle( DialogFragment.STYLE_NO_TITLE, 0 );
        }

        @Override
        public void onActivityCreated( Bundle savedInstanceState )
        {
            super.onActivityCreated( savedInstanceState );
            // A tap outside the dialog dismisses the lightbox.
            getDialog().setCanceledOnTouchOutside( true );
        }
    }
}
