/*
 * Keeps a clear icon permanently in the right compound-drawable slot of a text field. It does not
 * watch focus or text, so the icon stays after the text is cleared. Hit testing uses absolute
 * right padding. A touch released on the icon clears the text when allowed and reports the stored
 * position to the listener. A listener passed to setOnTouchListener gets only the touches outside
 * the icon.
 */
package ifs.ra.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import ifs.ra.R;
import ifs.ra.Theme;

/**
 * Extension to EditText with added functionality to always display a
 * clear button.
 */
public class ClearableEditTextReadonly extends EditText implements View.OnTouchListener {

    /**
     * index echoes the position passed to setListener.
     */
    public interface ClearableEditTextReadonlyListener {
        void didClearText(int index);
    }

    private Drawable            clearIcon;
    private View.OnTouchListener touchListener;
    private ClearableEditTextReadonlyListener listener;
    private int                 position;
    /**
     * When false, a tap on the icon only notifies the listener.
     */
    private boolean delete = true;

    public ClearableEditTextReadonly(final Context context) {
        super(context);
        init();
    }

    public ClearableEditTextReadonly(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearableEditTextReadonly(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent motionEvent) {
        // The absolute right slot is read, not the end slot, so the icon stays on the right in any
        // layout direction.
        final Drawable clearButtonImage = this.getCompoundDrawables()[2];
        // Example: a width of 320, right padding of 16 and icon width of 48 make any x > 256 a tap
        // on the icon.
        if (clearButtonImage != null && (motionEvent.getX() > ((getWidth() - getPaddingRight()) - clearIcon.getIntrinsicWidth())) ) {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                if(delete)
                    setText("");
                if (this.listener != null) {
                    this.listener.didClearText(this.position);
                }
            }

            // All events in the icon strip are consumed so that the UP of the gesture arrives
            // here.
            return true;
        } else {
            // False lets the field handle touches outside the icon normally.
            return (this.touchListener != null && this.touchListener.onTouch(view, motionEvent));
        }
    }

    private void init() {

        // A right drawable set on the view takes precedence over the bundled icon.
        clearIcon = getCompoundDrawables()[2];
        if (clearIcon == null) {
            clearIcon = getResources().getDrawable(R.drawable.reset_text);
        }
        clearIcon.setColorFilter(Theme.getDisabledColor(), PorterDuff.Mode.SRC_IN);

        // Bounds are required by setCompoundDrawables and match the width onTouch tests.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        // Shown once at construction; nothing in this class hides it later.
        setClearIconVisible(true);
        super.setOnTouchListener(this);
    }

    /**
     * Touches only the right slot and leaves the left, top and bottom drawables as they are.
     */
    protected void setClearIconVisible(final boolean visible) {
        final boolean wasVisible = (getCompoundDrawables()[2] != null);
        if (visible != wasVisible) {
            final Drawable x = visible ? clearIcon : null;
            setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], x, getCompoundDrawables()[3]);
        }

    }

    public static boolean isEmpty(final CharSequence s) {
        return s == null || s.length() == 0;
    }

    /**
     * Applies from the next tap on the icon.
     */
    public void setListener(final ClearableEditTextReadonlyListener listener, int position, boolean delete) {
        this.listener = listener;
        this.position = position;
        this.delete = delete;
    }


    @Override
    public void setOnTouchListener(final OnTouchListener onTouchListener) {
        this.touchListener = onTouchListener;
    }
}
