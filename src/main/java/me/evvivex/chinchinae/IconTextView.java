package me.evvivex.chinchinae;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view that shows an icon as a character (back, tick, heart, plus, minus, close).
 */
public class IconTextView extends TextView {

    public IconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
