/*
 * Turns HTML markup into styled text for a TextView, using a URLImageParser bound to that TextView
 * as the image getter and no tag handler. Both public paths parse the markup, set the text and
 * return the same Spanned. The lightbox path also lays a ClickableImageSpan over each image and
 * installs LinkMovementMethod so taps reach those spans.
 */
package com.android.basesupport.helper;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.android.basesupport.html.ClickableImageSpan;
import com.android.basesupport.widget.URLImageParser;

public class HtmlTextHelper
{
    /**
     * The context argument is ignored.
     */
    @Deprecated
    public static void setHtmlText( TextView tv, String markup, Context context )
    {
        setHtmlText( tv, markup );
    }

    private static Spanned parseImgTag( TextView tv, String markup )
    {

        URLImageParser p = new URLImageParser( tv );
        return Html.fromHtml( markup, p, null );
    }

    public static Spanned setHtmlText( TextView tv, String markup )
    {
        Spanned htmlSpan = parseImgTag( tv, markup );
        tv.setText( htmlSpan );
        return htmlSpan;
    }

    public static Spanned setHtmlTextAndImageLightBox( TextView tv, String markup, FragmentActivity activity )
    {
        Spanned htmlSpan = parseImgTag( tv, markup );
        // The cast relies on Html.fromHtml returning a mutable Spannable.
        setImageSpanClickable( (Spannable)htmlSpan, activity );

        tv.setMovementMethod( LinkMovementMethod.getInstance() );
        tv.setText( htmlSpan );
        return htmlSpan;
    }

    private static void setImageSpanClickable( Spannable htmlSpan, FragmentActivity activity )
    {
        ImageSpan[] imageSpans = htmlSpan.getSpans( 0, htmlSpan.length(), ImageSpan.class );
        for ( ImageSpan imageSpan : imageSpans )
        {
            int imageSpanStart = htmlSpan.getSpanStart( imageSpan );
            int imageSpanEnd = htmlSpan.getSpanEnd( imageSpan );
            ClickableImageSpan clickableSpan = new ClickableImageSpan( imageSpan, activity );
            // EXCLUSIVE_EXCLUSIVE keeps the clickable range fixed to the image's characters. The
            // original ImageSpan stays in place and still draws the picture.
            htmlSpan.setSpan( clickableSpan, imageSpanStart, imageSpanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
        }
    }
}
