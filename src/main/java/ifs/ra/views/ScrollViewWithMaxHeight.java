package ifs.ra.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * Extended scrollview, added possibility to set max height.
 */
public class ScrollViewWithMaxHeight extends ScrollView{

    /**
     * Passing this to setMaxHeight turns the cap off.
     */
    public static int WITHOUT_MAX_HEIGHT_VALUE = -1;
    /**
     * if maxHeight equal WITHOUT_MAX_HEIGHT_VALUE(default value) it means that it is disabled
     */
    private int maxHeight = WITHOUT_MAX_HEIGHT_VALUE;

    public ScrollViewWithMaxHeight(Context context) {
        super(context);
    }

    public ScrollViewWithMaxHeight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollViewWithMaxHeight(Context context, AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
            boolean unspecified = View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.UNSPECIFIED;
            // Caps the height the parent offers, e.g. 800 offered with maxHeight 500 gives 500.
            if (maxHeight != WITHOUT_MAX_HEIGHT_VALUE && (unspecified || heightSize > maxHeight)) {
                heightSize = maxHeight;
            }
            if (heightSize < 0) heightSize = 0;
            // The mode is AT_MOST whenever a limit applies, so content smaller than the cap still wraps.
            if (!unspecified || maxHeight != WITHOUT_MAX_HEIGHT_VALUE) {
                heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(heightSize, View.MeasureSpec.AT_MOST);
            }
        } catch (Exception e){}
        finally {
            // This runs even if a step above throws, using whatever spec has been built by then.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }

    /**
     * This takes effect at the next measure pass.
     */
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }
}
