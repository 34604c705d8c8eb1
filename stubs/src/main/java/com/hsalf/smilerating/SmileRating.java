// Stand-in for the SmileRating widget (com.hsalf.smilerating), which no registry serves: five
// faces from terrible (0) to great (4) drawn with Canvas; a tap selects one and tells the listener.
// Only the members the polls module calls.
package com.hsalf.smilerating;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws five still faces as plain circles, with eyes and an arc or line for a mouth, where the
 * library animates the face changing. A tap picks the face by fifths of the width: x=200 on a
 * 320-wide view gives 200*5/320 = 3.
 */
public class SmileRating extends View {

    public interface OnSmileySelectionListener {
        void onSmileySelected(int smiley, boolean reselected);
    }

    public static final int NONE = -1;

    private final String[] names = new String[5];
    private int selected = NONE;
    private int angryColor = Color.parseColor("#f44336");
    private int normalColor = Color.parseColor("#FFEB3B");
    private OnSmileySelectionListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SmileRating(Context context) {
        super(context);
    }

    public SmileRating(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNameForSmile(int smile, String name) {
        names[smile] = name;
        invalidate();
    }

    public void setOnSmileySelectionListener(OnSmileySelectionListener listener) {
        this.listener = listener;
    }

    /** Selects a face without telling the listener, as when a stored answer is shown again. */
    public void setSelectedSmile(int smile) {
        selected = smile;
        invalidate();
    }

    public void setAngryColor(int color) {
        angryColor = color;
        invalidate();
    }

    public void setNormalColor(int color) {
        normalColor = color;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize((int) (320 * getResources().getDisplayMetrics().density), widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(width / 4, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0) {
            int smile = Math.max(0, Math.min(4, (int) (event.getX() * 5 / getWidth())));
            boolean reselected = smile == selected;
            selected = smile;
            invalidate();
            if (listener != null) {
                listener.onSmileySelected(smile, reselected);
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / 5f;
        float r = Math.min(cell, getHeight() * 0.75f) * 0.4f;
        float cy = r + getPaddingTop();
        for (int i = 0; i < 5; i++) {
            float cx = cell * i + cell / 2;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(i == selected ? (i == 0 ? angryColor : normalColor) : Color.LTGRAY);
            canvas.drawCircle(cx, cy, r, paint);
            paint.setColor(Color.DKGRAY);
            canvas.drawCircle(cx - r / 3, cy - r / 4, r / 8, paint);
            canvas.drawCircle(cx + r / 3, cy - r / 4, r / 8, paint);
            // mouth: a frown for 0, flat for 2, a smile for 4
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(r / 8);
            float bend = (i - 2) * r / 6;
            RectF mouth = new RectF(cx - r / 2, cy + r / 3 - Math.abs(bend), cx + r / 2, cy + r / 3 + Math.abs(bend));
            if (bend == 0) {
                canvas.drawLine(mouth.left, mouth.centerY(), mouth.right, mouth.centerY(), paint);
            } else {
                canvas.drawArc(mouth, bend > 0 ? 0 : 180, 180, false, paint);
            }
            if (names[i] != null) {
                paint.setStyle(Paint.Style.FILL);
                paint.setTextSize(r / 2);
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(names[i], cx, cy + r + r / 1.5f, paint);
            }
        }
    }
}
