// Stand-in for WheelPicker (cn.aigestudio.wheelpicker 1.1.x), which no registry here serves: a
// vertical wheel of text items. It draws the visible items around the selected one, scrolls and
// flings with touch, settles on the nearest item and then tells the OnItemSelectedListener.
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

public class WheelPicker extends View {

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller mScroller;
    private final int mMinimumVelocity;
    private final int mMaximumVelocity;
    private VelocityTracker mTracker;
    private List mData = new ArrayList();
    private OnItemSelectedListener mOnItemSelectedListener;
    private int mVisibleItemCount = 7;
    private int mItemHeight;
    private int mSelectedItemTextColor = Color.BLACK;
    private int mItemTextColor = Color.GRAY;
    /** Scroll offset in px: item i is centred when mScrollY == i * mItemHeight. */
    private int mScrollY;
    private int mCurrentItemPosition;
    private int mSelectedItemPosition;
    private float mLastY;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The text size is fixed at 18sp and attrs is passed only to View, so XML attributes for
        // the wheel's text size, colours or visible item count have no effect in this stub, unlike
        // the library's WheelPicker, which reads them from its styled attributes.
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                context.getResources().getDisplayMetrics());
        mPaint.setTextSize(textSize);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mItemHeight = (int) (textSize * 2);
        mScroller = new Scroller(context);
        ViewConfiguration conf = ViewConfiguration.get(context);
        mMinimumVelocity = conf.getScaledMinimumFlingVelocity();
        mMaximumVelocity = conf.getScaledMaximumFlingVelocity();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mOnItemSelectedListener = listener;
    }

    public List getData() {
        return mData;
    }

    public void setData(List data) {
        mData = data == null ? new ArrayList() : data;
        if (mSelectedItemPosition > mData.size() - 1 || mCurrentItemPosition > mData.size() - 1) {
            mSelectedItemPosition = mCurrentItemPosition = Math.max(0, mData.size() - 1);
        } else {
            mSelectedItemPosition = mCurrentItemPosition;
        }
        mScroller.forceFinished(true);
        mScrollY = mSelectedItemPosition * mItemHeight;
        requestLayout();
        invalidate();
    }

    public int getVisibleItemCount() {
        return mVisibleItemCount;
    }

    public void setVisibleItemCount(int count) {
        mVisibleItemCount = count;
        requestLayout();
    }

    public int getSelectedItemPosition() {
        return mSelectedItemPosition;
    }

    public void setSelectedItemPosition(int position) {
        setSelectedItemPosition(position, true);
    }

    /** Moves the wheel to position, scrolling there when animated; the listener is told when it lands. */
    public void setSelectedItemPosition(int position, boolean animated) {
        if (mData.isEmpty()) {
            return;
        }
        position = Math.min(Math.max(position, 0), mData.size() - 1);
        mSelectedItemPosition = position;
        mScroller.forceFinished(true);
        int target = position * mItemHeight;
        if (animated && isAttachedToWindow()) {
            mScroller.startScroll(0, mScrollY, 0, target - mScrollY);
            postInvalidateOnAnimation();
        } else {
            mScrollY = target;
            mCurrentItemPosition = position;
            invalidate();
        }
    }

    public int getCurrentItemPosition() {
        return mCurrentItemPosition;
    }

    public void setSelectedItemTextColor(int color) {
        mSelectedItemTextColor = color;
        invalidate();
    }

    public void setItemTextColor(int color) {
        mItemTextColor = color;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float maxWidth = 0;
        for (Object item : mData) {
            maxWidth = Math.max(maxWidth, mPaint.measureText(String.valueOf(item)));
        }
        int width = (int) maxWidth + getPaddingLeft() + getPaddingRight();
        int height = mItemHeight * mVisibleItemCount + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mData.isEmpty()) {
            return;
        }
        int centerX = (getWidth() + getPaddingLeft() - getPaddingRight()) / 2;
        int centerY = (getHeight() + getPaddingTop() - getPaddingBottom()) / 2;
        int first = mScrollY / mItemHeight - mVisibleItemCount / 2 - 1;
        int last = mScrollY / mItemHeight + mVisibleItemCount / 2 + 1;
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        float baselineShift = -(fm.ascent + fm.descent) / 2;
        for (int i = Math.max(0, first); i <= Math.min(mData.size() - 1, last); i++) {
            float y = centerY + i * mItemHeight - mScrollY;
            boolean selected = Math.abs(y - centerY) < mItemHeight / 2f;
            mPaint.setColor(selected ? mSelectedItemTextColor : mItemTextColor);
            canvas.drawText(String.valueOf(mData.get(i)), centerX, y + baselineShift, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || mData.isEmpty()) {
            return false;
        }
        if (mTracker == null) {
            mTracker = VelocityTracker.obtain();
        }
        mTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                mScroller.forceFinished(true);
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = mLastY - event.getY();
                mLastY = event.getY();
                mScrollY = clampScroll((int) (mScrollY + dy));
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                mTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                int velocity = (int) mTracker.getYVelocity();
                if (Math.abs(velocity) > mMinimumVelocity) {
                    mScroller.fling(0, mScrollY, 0, -velocity, 0, 0, 0, (mData.size() - 1) * mItemHeight);
                    int end = Math.round(mScroller.getFinalY() / (float) mItemHeight) * mItemHeight;
                    mScroller.setFinalY(clampScroll(end));
                } else {
                    settle();
                }
                postInvalidateOnAnimation();
                recycleTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                settle();
                postInvalidateOnAnimation();
                recycleTracker();
                break;
            default:
                break;
        }
        return true;
    }

    private void recycleTracker() {
        if (mTracker != null) {
            mTracker.recycle();
            mTracker = null;
        }
    }

    private void settle() {
        int target = clampScroll(Math.round(mScrollY / (float) mItemHeight) * mItemHeight);
        mScroller.startScroll(0, mScrollY, 0, target - mScrollY);
    }

    private int clampScroll(int y) {
        return Math.min(Math.max(y, 0), Math.max(0, (mData.size() - 1) * mItemHeight));
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            mScrollY = clampScroll(mScroller.getCurrY());
            postInvalidateOnAnimation();
            if (!mScroller.isFinished()) {
                return;
            }
        } else if (mScrollY % mItemHeight == 0) {
            int position = mScrollY / mItemHeight;
            if (position != mCurrentItemPosition || position != mSelectedItemPosition) {
                onLanded(position);
            }
            return;
        } else {
            return;
        }
        if (mScrollY % mItemHeight != 0) {
            settle();
            postInvalidateOnAnimation();
        } else {
            onLanded(mScrollY / mItemHeight);
        }
    }

    private void onLanded(int position) {
        if (mData.isEmpty()) {
            return;
        }
        position = Math.min(Math.max(position, 0), mData.size() - 1);
        mCurrentItemPosition = position;
        mSelectedItemPosition = position;
        if (mOnItemSelectedListener != null) {
            mOnItemSelectedListener.onItemSelected(this, mData.get(position), position);
        }
    }
}
