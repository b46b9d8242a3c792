/*
 * Sizes a single-line text view: whenever its width or text changes, fitText steps the size down
 * from the one set at construction until the text fits.
 */
package com.iap.basic.alipay.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A one-line TextView that shrinks its text size until the text fits its width.
 */
public class ZoomTextView extends AppCompatTextView {

    public static final float MIN_TEXT_SIZE_SP = 8;
    public float maxTextSize;

    public ZoomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // maxTextSize is the inflated size in pixels, the ceiling that fitText starts from each
        // time. While the super constructor sets text, it is still 0, so fitText returns early.
        maxTextSize = getTextSize();
        setSingleLine(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitText(w);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fitText(getWidth());
    }

    public void fitText(int width) {
        int available = width - getPaddingLeft() - getPaddingRight();
        // Before layout the width is 0, so calls made before the first measure do nothing.
        if (available <= 0 || maxTextSize <= 0) {
            return;
        }
        float minSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                getResources().getDisplayMetrics());
        Paint paint = new Paint(getPaint());
        float size = maxTextSize;
        paint.setTextSize(size);
        String text = getText().toString();
        // Measuring uses a copy of the paint, stepping down one pixel at a time. It stops at the
        // 8sp floor even if the text still overflows; at density 2 that floor is 16px.
        while (size > minSize && paint.measureText(text) > available) {
            size--;
            paint.setTextSize(size);
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
