/*
 * Checks FlowLayout's row placement inside a 100 px width. In both tests, a child that would
 * overrun its row starts a new row at x=0, just below the tallest visible child of the row before,
 * and a GONE child adds neither width nor height. Measured height is the sum of the row heights.
 */
package com.velterio;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FlowLayoutTest {

    /**
     * Fixed layout sizes make each child's size exactly width by height.
     */
    private static View child(Activity activity, int width, int height) {
        View view = new View(activity);
        view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        return view;
    }

    @Test
    public void wrapsChildrenThatDoNotFitAndSkipsGoneOnes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FlowLayout flow = new FlowLayout(activity);
        View first = child(activity, 60, 20);
        View gone = child(activity, 60, 50);
        gone.setVisibility(View.GONE);
        View second = child(activity, 30, 10);
        View third = child(activity, 50, 15);
        flow.addView(first);
        flow.addView(gone);
        flow.addView(second);
        flow.addView(third);

        // The width is exactly 100 and the height unbounded, so the measured height comes only
        // from the rows.
        flow.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Layout has to run before getLeft and getTop hold the placed positions.
        flow.layout(0, 0, 100, flow.getMeasuredHeight());

        assertEquals(0, first.getLeft());
        // 60 + 30 = 90 fits within 100, and the GONE child between them is skipped.
        assertEquals(60, second.getLeft());
        assertEquals(0, second.getTop());
        // 60 + 30 + 50 = 140 overflows, so third wraps to x=0 at the first row's height of 20; the
        // GONE child's 50 px height is not counted.
        assertEquals(0, third.getLeft());
        assertEquals(20, third.getTop());
        // 20 for the first row plus 15 for the second gives 35.
        assertEquals(35, flow.getMeasuredHeight());
    }

    @Test
    public void aTallerChildThatWrapsStartsRightBelowThePreviousRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FlowLayout flow = new FlowLayout(activity);
        View first = child(activity, 60, 20);
        View tall = child(activity, 50, 40);
        flow.addView(first);
        flow.addView(tall);

        flow.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        flow.layout(0, 0, 100, flow.getMeasuredHeight());

        // 60 + 50 = 110 exceeds 100, so tall wraps to x=0 at y=20.
        assertEquals(0, tall.getLeft());
        assertEquals(20, tall.getTop());
        // The first row's 20 plus tall's 40 gives 60.
        assertEquals(60, flow.getMeasuredHeight());
    }
}
