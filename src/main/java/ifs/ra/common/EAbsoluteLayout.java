package ifs.ra.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import ifs.ra.R;

/**
 * A Layout where the positions of the children can be described explicitly
 * with Top and left
 *
 *      <ifs.ra.common.EAbsoluteLayout xmlns:android="http://schemas.android.com/apk/res/android"
 android:id="@+id/frame_facturar"
 android:layout_width="match_parent"
 android:layout_height="match_parent">

 <ImageView android:layout_height="wrap_content"
 android:layout_width="wrap_content"
 android:layout_x="@dimen/space_xxhuge"
 android:layout_y="@dimen/space_xxhuge"/>

 </ifs.ra.common.EAbsoluteLayout>
 */
@RemoteViews.RemoteView
public class EAbsoluteLayout extends ViewGroup implements Target {

    public EAbsoluteLayout(Context context) {

        super(context);
    }
    public EAbsoluteLayout(Context context, AttributeSet attrs) {

        super(context, attrs);
    }
    public EAbsoluteLayout(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
    }

    /**
     * The size is the furthest right and bottom edge of the visible children, plus padding, raised
     * to the suggested minimum and then fitted to the parent spec by resolveSize. A child at x 20
     * with width 100 and 4 padding on each side gives 128.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();

        int maxHeight = 0;
        int maxWidth = 0;

        // Find out how big everyone wants to be
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        // Find rightmost and bottom-most child
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                // The cast holds because checkLayoutParams forces every child to carry this
                // class's LayoutParams.
                LayoutParams lp =
                        (LayoutParams) child.getLayoutParams();
                int childRight = lp.x + child.getMeasuredWidth();
                int childBottom = lp.y + child.getMeasuredHeight();
                maxWidth = Math.max(maxWidth, childRight);
                maxHeight = Math.max(maxHeight, childBottom);
            }
        }

        // Account for padding too
        maxWidth += getPaddingLeft() + getPaddingRight();
        maxHeight += getPaddingTop() + getPaddingBottom();

        // Check against minimum height and width
        maxHeight = Math.max(maxHeight, getSuggestedMinimumHeight());
        maxWidth = Math.max(maxWidth, getSuggestedMinimumWidth());

        setMeasuredDimension(resolveSize(maxWidth, widthMeasureSpec),
                resolveSize(maxHeight, heightMeasureSpec));
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Children added without params sit at the origin with wrap_content size.
        return new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, 0, 0);
    }

    /**
     * Children keep their measured size and are placed at padding plus x and y. l, t, r and b are
     * not used, since child coordinates are relative to this view.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {

                LayoutParams lp =
                        (LayoutParams) child.getLayoutParams();

                int childLeft = getPaddingLeft() + lp.x;
                int childTop = getPaddingTop() + lp.y;
                child.layout(childLeft, childTop,
                        childLeft + child.getMeasuredWidth(),
                        childTop + child.getMeasuredHeight());

            }
        }
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new EAbsoluteLayout.LayoutParams(getContext(), attrs);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof EAbsoluteLayout.LayoutParams;
    }

    // Override to allow type-checking of LayoutParams.
    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Converted params copy only width and height, so x and y start at 0.
        return new EAbsoluteLayout.LayoutParams(p);
    }

    /**
     * As a Picasso Target, the loaded bitmap replaces the background. Failures and placeholders
     * leave the background unchanged.
     */
    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

        BitmapDrawable d = new BitmapDrawable(bitmap);
        setBackgroundDrawable(d);
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {}

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {}

    public static class LayoutParams extends ViewGroup.LayoutParams {
        /**
         * The horizontal, or X, location of the child within the view group.
         */
        public int x;
        /**
         * The vertical, or Y, location of the child within the view group.
         */
        public int y;

        /**
         * Creates a new set of layout parameters with the specified values.
         *
         * @param width Width of the view, in pixels or a symbolic constant.
         * @param height Height of the view, in pixels or a symbolic constant.
         * @param x The explicit X location for the view within its container.
         * @param y The explicit Y location for the view within its container.
         */
        public LayoutParams(int width, int height, int x, int y) {
            super(width, height);
            this.x = x;
            this.y = y;
        }
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            // layout:x
            TypedArray a =
                    c.obtainStyledAttributes(attrs, R.styleable.EAbsoluteLayout);
            // Indices 0 and 1 are read as x and y, so that order must hold within
            // R.styleable.EAbsoluteLayout. An absent attribute gives 0 pixels.
            x = a.getDimensionPixelOffset(0, 0);
            // layout:y
            y = a.getDimensionPixelOffset(1, 0);
            // The TypedArray must be recycled after reading and not used afterwards.
            a.recycle();
        }
        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
