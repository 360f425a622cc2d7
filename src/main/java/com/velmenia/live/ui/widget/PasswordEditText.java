/*
 * An EditText that draws its own PIN-style box instead of normal text. The box is a bordered
 * rectangle split into maxLength cells by vertical dividers, with one filled dot per entered
 * character. Sizes and colors come from defaults, then from XML attributes in initAttributes.
 * onDraw recomputes the cell width from the current view width on each draw, then draws the
 * border, the dividers and the dots in that order, reusing one Paint.
 */
package com.velmenia.live.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

import com.velmenia.live.R;
import com.velmenia.live.core.utils.StaticMethodKt;

@SuppressLint("AppCompatCustomView")
public class PasswordEditText extends EditText {


    /**
     * The number of cells drawn, which is also the divisor for the cell width. Entered text is not
     * limited by this value here.
     */
    public int maxLength = 6;
    public int borderColor = Color.parseColor("#FF9E25");
    public int borderWidth = 1;
    public int cornerRadius = 5;
    public int dividerColor = borderColor;
    public int dividerWidth = 1;
    public int dotColor = dividerColor;
    public int dotRadius = 5;
    public Paint paint;
    public int cellWidth;
    /**
     * One rectangle is reused for each border draw, so drawing allocates nothing.
     */
    public final RectF borderRect = new RectF();

    public PasswordEditText(Context context) {
        this(context, null);
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
        initAttributes(context, attrs);
        // Numeric password input with a hidden cursor. LTR layout direction keeps the view's own
        // layout fixed; drawDots handles right-to-left placement separately.
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        setCursorVisible(false);
        setLayoutDirection(LAYOUT_DIRECTION_LTR);
    }

    public final void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
    }

    public final void initAttributes(Context context, AttributeSet attrs) {
        // dotColor falls back to dividerColor, which is read just above it.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PasswordEditText);
        // getDimension returns pixels, so each dp default is converted with dpToPx before it is
        // used as the fallback.
        dividerWidth = (int) ta.getDimension(R.styleable.PasswordEditText_dividerWidth, dpToPx(dividerWidth));
        dotRadius = (int) ta.getDimension(R.styleable.PasswordEditText_dotRadius, dpToPx(dotRadius));
        borderWidth = (int) ta.getDimension(R.styleable.PasswordEditText_borderLineWidth, dpToPx(borderWidth));
        // The default is 0 rather than the field's value, so without this attribute drawBorder
        // uses a plain rectangle.
        cornerRadius = (int) ta.getDimension(R.styleable.PasswordEditText_borderRadius, 0);
        borderColor = ta.getColor(R.styleable.PasswordEditText_borderColor, borderColor);
        dividerColor = ta.getColor(R.styleable.PasswordEditText_dividerColor, dividerColor);
        dotColor = ta.getColor(R.styleable.PasswordEditText_dotColor, dividerColor);
        ta.recycle();
    }

    public final int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Integer division. For example, width 600, dividerWidth 2 and maxLength 6 give (600 -
        // 2*5) / 6 = 98.
        cellWidth = (getWidth() - dividerWidth * (maxLength - 1)) / maxLength;
        drawBorder(canvas);
        drawDividers(canvas);
        drawDots(canvas);
    }

    public final void drawBorder(Canvas canvas) {
        paint.setColor(borderColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderWidth);
        // The rectangle is inset by borderWidth on every side, so the stroke is not clipped at the
        // view edges.
        borderRect.set(borderWidth, borderWidth, getWidth() - borderWidth, getHeight() - borderWidth);
        if (cornerRadius == 0) {
            canvas.drawRect(borderRect, paint);
        } else {
            canvas.drawRoundRect(borderRect, cornerRadius, cornerRadius, paint);
        }
    }

    public final void drawDividers(Canvas canvas) {
        paint.setStrokeWidth(dividerWidth);
        paint.setColor(dividerColor);
        for (int i = 0; i < maxLength - 1; i++) {
            // With borderWidth 3 and the 98px cells above, the first divider (i = 0) falls at x =
            // 3 + 98 + 2 = 103.
            float locationX = borderWidth + (cellWidth * (i + 1) + dividerWidth * (i + 1));
            canvas.drawLine(locationX, borderWidth, locationX, getHeight() - borderWidth, paint);
        }
    }

    public final void drawDots(Canvas canvas) {
        int textLength = getText().length();
        paint.setColor(dotColor);
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < textLength; i++) {
            int location;
            if (!StaticMethodKt.isRtl()) {
                // Each dot is centred in its cell. With the numbers above, the first dot is at 0 +
                // 0 + 49 + 3 = 52 in LTR, and at 600 - 52 = 548 in RTL.
                location = (cellWidth * i) + dividerWidth * i + cellWidth / 2 + borderWidth;
            } else {
                // mirrored position, measured from the right edge
                location = getWidth() -((cellWidth * i) + dividerWidth * i + cellWidth / 2 + borderWidth);
            }
            canvas.drawCircle(location, getHeight() / 2, dotRadius, paint);
        }
    }


}
