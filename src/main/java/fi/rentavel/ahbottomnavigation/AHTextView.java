/*
 * Wraps AppCompatTextView so a caller can set a text color and later pass null to restore the
 * color the view had before its first change.
 */
package fi.rentavel.ahbottomnavigation;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * This class is just a wrapper for a TextView with an extra functionality for keeping the original
 * text color
 */
public class AHTextView extends AppCompatTextView {

    /**
     * Stays null until the first setTextColor(Integer) call, then holds the color read at that
     * moment and is never overwritten.
     */
    private Integer originalTextColor;

    public AHTextView(Context context) {
        super(context);
    }

    public AHTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AHTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTextColor(Integer color) {
        // This must run before any super.setTextColor, or the saved color would be the new color.
        saveOriginalTextColor();
        if (color == null) {
            super.setTextColor(originalTextColor);
        } else {
            super.setTextColor(color);
        }
    }

    private void saveOriginalTextColor() {
        if (originalTextColor == null) {
            originalTextColor = getCurrentTextColor();
        }
    }
}
