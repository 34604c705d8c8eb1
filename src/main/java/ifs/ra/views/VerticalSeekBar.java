package ifs.ra.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * A SeekBar drawn upright, minimum at the bottom, used for the fluid and fuel levels. It is the
 * plain SeekBar turned by 90 degrees: measured and laid out with width and height swapped and
 * drawn rotated, with touches mapped from the vertical position. After a progress change from code
 * the thumb only moves with setProgressAndThumb.
 */
public class VerticalSeekBar extends AppCompatSeekBar {
    private OnSeekBarChangeListener listener;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        this.listener = l;
        super.setOnSeekBarChangeListener(l);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                if (listener != null) listener.onStartTrackingTouch(this);
                setProgressFromY(event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                setProgressFromY(event.getY());
                break;
            case MotionEvent.ACTION_UP:
                setProgressFromY(event.getY());
                setPressed(false);
                if (listener != null) listener.onStopTrackingTouch(this);
                break;
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                if (listener != null) listener.onStopTrackingTouch(this);
                break;
        }
        return true;
    }

    /**
     * The track runs from the bottom (0) to the top (max); the start and end paddings of the
     * turned bar lie at the bottom and the top.
     */
    private void setProgressFromY(float y) {
        int available = getHeight() - getPaddingLeft() - getPaddingRight();
        if (available <= 0) return;
        float fromBottom = getHeight() - getPaddingLeft() - y;
        int progress = Math.round(getMax() * fromBottom / available);
        setProgressAndThumb(Math.max(0, Math.min(getMax(), progress)));
    }

    /**
     * Sets the progress and moves the thumb to it.
     */
    public synchronized void setProgressAndThumb(int progress) {
        setProgress(progress);
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }
}
