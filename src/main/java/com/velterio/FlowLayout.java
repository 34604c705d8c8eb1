/*
 * A ViewGroup that places its children left to right in rows, wrapping to a new row when the next
 * child would cross the right padding. onMeasure and onLayout walk the children by the same rules:
 * GONE children are skipped, mHorizontalPadding follows each child, and mVerticalPadding separates
 * rows, so layout lands on the positions that measuring sized for. Both gaps come from XML
 * attributes read in init; the one-argument constructor leaves them at zero.
 */
package com.velterio;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.velterio.flowlayout.R;

public class FlowLayout extends ViewGroup {

    private int mHorizontalPadding;
    private int mVerticalPadding;

    public FlowLayout(Context context) {
        super(context);
    }
    public FlowLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context, attributeSet);
    }
    public FlowLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        init(context, attributeSet);
    }

    /**
     * Reads both gaps in pixels, defaulting to 0, and recycles the TypedArray in finally even if a
     * read throws.
     */
    private void init(final Context context, final AttributeSet attributeSet) {
        final TypedArray styledAttributes = context.obtainStyledAttributes(attributeSet, R.styleable.FlowLayout);
        try {
            this.mHorizontalPadding = styledAttributes.getDimensionPixelSize(R.styleable.FlowLayout_horizontalPadding, 0);
            this.mVerticalPadding = styledAttributes.getDimensionPixelSize(R.styleable.FlowLayout_verticalPadding, 0);
        }
        finally {
            styledAttributes.recycle();
        }
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        // Width resolves to 100 px when the parent sets no limit, to the given size when it is
        // exact, and to 100 under a larger at-most limit such as 500.
        final int width = resolveSize(100, widthMeasureSpec);
        int index = 0;
        int lineHeight = 0;
        final int childCount = this.getChildCount();
        while (index < childCount) {
            final View child = this.getChildAt(index);
            int newLineHeight = lineHeight;
            int newTop = top;
            int newLeft = left;
            if (child.getVisibility() != View.GONE) {
                final ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
                // Children are measured against the parent's full specs, since no space is
                // reserved for padding or siblings.
                child.measure(getChildMeasureSpec(widthMeasureSpec, 0, layoutParams.width), getChildMeasureSpec(heightMeasureSpec, 0, layoutParams.height));
                final int childWidth = child.getMeasuredWidth();
                final int childHeight = child.getMeasuredHeight();
                newLineHeight = Math.max(childHeight, lineHeight);
                // wrap to the next line when the child does not fit
                if (left + childWidth + this.getPaddingRight() > width) {
                    newLeft = this.getPaddingLeft();
                    // Example with no padding, width 300, gaps of 10 and 8 and rows 40 high:
                    // children 120 and 150 wide sit at left 0 and 130, after which left is 290, so
                    // a 100-wide third child wraps to top 48.
                    newTop = top + (this.mVerticalPadding + lineHeight);
                    newLineHeight = childHeight;
                }
                else {
                    newTop = top;
                    newLeft = left;
                }
                newLeft += childWidth + this.mHorizontalPadding;
            }
            ++index;
            lineHeight = newLineHeight;
            top = newTop;
            left = newLeft;
        }
        // Height is the last row's top plus that row's height and the bottom padding, resolved
        // against the parent's height spec.
        this.setMeasuredDimension(width, resolveSize(top + lineHeight + this.getPaddingBottom(), heightMeasureSpec));
    }

    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        int left = this.getPaddingLeft();
        int top = this.getPaddingTop();
        // Rows are recomputed against the width the parent actually assigned, using the sizes from
        // the last measure pass.
        final int width = r - l;
        int i = 0;
        int lineHeight = 0;
        while (i < this.getChildCount()) {
            final View child = this.getChildAt(i);
            int newLineHeight = lineHeight;
            int newTop = top;
            int newLeft = left;
            if (child.getVisibility() != View.GONE) {
                final int measuredWidth = child.getMeasuredWidth();
                final int measuredHeight = child.getMeasuredHeight();
                lineHeight = Math.max(measuredHeight, lineHeight);
                if (left + measuredWidth + this.getPaddingRight() > width) {
                    left = this.getPaddingLeft();
                    // Advances by the previous row's height, which newLineHeight still holds,
                    // because lineHeight has already been raised to include this child.
                    top += this.mVerticalPadding + newLineHeight;
                    lineHeight = measuredHeight;
                }
                child.layout(left, top, left + measuredWidth, top + measuredHeight);
                newLeft = left + (measuredWidth + this.mHorizontalPadding);
                newLineHeight = lineHeight;
                newTop = top;
            }
            ++i;
            lineHeight = newLineHeight;
            top = newTop;
            left = newLeft;
        }
    }
}
