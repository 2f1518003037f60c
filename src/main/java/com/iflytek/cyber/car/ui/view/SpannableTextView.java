/*
 * Shows a string with spans: the first "剩余" is drawn at 16/18 size in a gray colour. Each digit is
 * drawn at 22/18 size in the colour from the view's first styleable attribute, white by default.
 * The text size is chosen from the measured width so the text roughly fills the view, capped at
 * maxTextSize. The width is cached in onMeasure, so sizing only takes effect after the first
 * measure.
 */
package com.iflytek.cyber.car.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.device.phone.ScreenUtils;

@SuppressLint("AppCompatCustomView")
public class SpannableTextView extends TextView {
    /**
     * Cap on the size passed to setTextSize, which reads it in scaled pixels.
     */
    private int maxTextSize = 18;

    public static final int DEFAULT_MAX_TEXT_SIZE = 18;
    private static final int DEFAULT_TEXT_SIZE = 14;
    private static final int DEFAULT_TEXT_LENGTH = 19;

    private int textViewWidth;
    /**
     * Paint at 14dp used only to measure the plain text width; the spans never apply to it.
     */
    private TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private int foregroundColor;

    public SpannableTextView(Context context) {
        this(context, null);
    }

    public SpannableTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpannableTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setTextSize(ScreenUtils.dpToPx(DEFAULT_TEXT_SIZE));
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SpannableTextView);
        foregroundColor = typedArray.getColor(0, Color.WHITE);
        typedArray.recycle();
    }

    public void setMaxTextSize(int maxTextSize) {
        this.maxTextSize = maxTextSize;
    }

    public int getMaxTextSize() {
        return maxTextSize;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        textViewWidth = getMeasuredWidth();
    }

    public void setSpannableText(String text) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        int grayColor = getResources().getColor(R.color.black_54);
        int rIndex = text.indexOf("剩余");
        if (rIndex != -1) {
            RelativeSizeSpan span = new RelativeSizeSpan(16f / 18f);
            builder.setSpan(span, rIndex, rIndex + 2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            ForegroundColorSpan graySpan = new ForegroundColorSpan(grayColor);
            builder.setSpan(graySpan, rIndex, rIndex + 2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            try {
                // A one-character string parses only when it is a digit, so this picks out digits.
                // Any other character throws and is left as is.
                Float.parseFloat(String.valueOf(c));
                RelativeSizeSpan span = new RelativeSizeSpan(22f / 18f);
                builder.setSpan(span, i, i + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(foregroundColor);
                builder.setSpan(colorSpan, i, i + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            } catch (NumberFormatException e) {
                // not a digit, leave unstyled
            }
        }

        float defaultWidth = paint.measureText(text);
        // w is the view width minus one average character width of the plain text, which leaves
        // slack for the enlarged digits.
        float w = textViewWidth - defaultWidth / text.length();
        float dpSize;

        // Example: a 400px view and a 10-character text measuring 200px at a 28px paint size give
        // an average of 20px, so w = 380. The fitted size is 380/200*28 = 53.2px, which is
        // converted, lowered by 1 because 10 < 19, then capped at maxTextSize.
        float textSize = getFitTextSize(paint, w, text);
        if (text.length() < DEFAULT_TEXT_LENGTH) {
            dpSize = ScreenUtils.pxToDp(textSize) - 1;
        } else {
            dpSize = ScreenUtils.pxToDp(textSize) - 0.5f;
        }

        // Unmeasured, the width is 0 and would give a negative size, so the current size stays.
        if (textViewWidth > 0) {
            setTextSize(dpSize > maxTextSize ? maxTextSize : dpSize);
        }
        setText(builder);
    }

    /**
     * Text width grows in proportion to size, so scaling the paint size by maxWidth over the
     * measured width gives the size at which the text is maxWidth wide.
     */
    private float getFitTextSize(TextPaint paint, float maxWidth, String text) {
        float defaultWidth = paint.measureText(text);
        return maxWidth / defaultWidth * paint.getTextSize();
    }
}
