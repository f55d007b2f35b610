package com.fenrorex.livaia.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * One-line text that scrolls without end; the marquee settings are set here so it scrolls
 * whatever the layout says.
 */
public class MarqueeView extends TextView {

    public MarqueeView(Context context) {
        this(context, null);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
    }

    /**
     * Shows the text and selects the view, which starts the marquee without focus.
     */
    public void setContent(String content) {
        setText(content);
        setSelected(true);
    }
}
