// Our own stand-in for the MarqueeView library (com.sunfusheng.marqueeview), which no registry serves.
// Written from the app's calls only: startWithList(list) and the inherited ViewFlipper members.
package com.sunfusheng.marqueeview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.List;

/**
 * Shows one item per line and flips to the next every few seconds, sliding the lines upwards.
 * Usable from XML.
 */
public class MarqueeView<T> extends ViewFlipper {

    private static final int FLIP_INTERVAL_MS = 3000;
    private static final int SLIDE_MS = 500;

    public MarqueeView(Context context) {
        this(context, null);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlipInterval(FLIP_INTERVAL_MS);
        setInAnimation(slide(1f, 0f));
        setOutAnimation(slide(0f, -1f));
    }

    /**
     * Replaces the lines with the given items (one TextView each) and starts flipping. The list is
     * typed by CharSequence rather than T so that a {@code MarqueeView<*>} (the type Kotlin's
     * synthetic view property has) accepts a list of strings.
     */
    public void startWithList(List<? extends CharSequence> items) {
        stopFlipping();
        removeAllViews();
        for (CharSequence item : items) {
            TextView line = new TextView(getContext());
            line.setText(item);
            line.setSingleLine(true);
            line.setEllipsize(TextUtils.TruncateAt.END);
            line.setGravity(Gravity.CENTER_VERTICAL);
            addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER_VERTICAL));
        }
        if (items.size() > 1) {
            startFlipping();
        }
    }

    private static Animation slide(float fromY, float toY) {
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, fromY, Animation.RELATIVE_TO_PARENT, toY);
        animation.setDuration(SLIDE_MS);
        return animation;
    }
}
