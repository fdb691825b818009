/*
 * A TextView whose text is the span between a given moment and now, in minutes or larger units.
 */
package com.quatadex.okhthayati.library;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that shows how long ago a moment was, e.g. "5 minutes ago".
 */
public class RelativeTimeTextView extends TextView {

    public RelativeTimeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setReferenceTime(long referenceTime) {
        // The span is measured against the clock once, when this is called, and the text does not
        // update itself. Example: a reference time 300000 ms before now gives five minutes ago.
        setText(DateUtils.getRelativeTimeSpanString(referenceTime, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS));
    }
}
