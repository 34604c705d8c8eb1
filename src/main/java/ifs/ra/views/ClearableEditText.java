/*
 * Gives a plain text field a clear icon in its end compound-drawable slot. The icon shows only
 * while the field is focused and holds text. init wires this view as its own touch, focus and text
 * listener, and outside listeners are stored and called after this view's own handling. A touch
 * released on the icon clears the text when allowed and tells the listener the stored position.
 */
package ifs.ra.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatEditText;

import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;

/**
 * Extension to EditText add added functionality to display a
 * clear button when EditText has focus.
 */
public class ClearableEditText extends AppCompatEditText implements
                                                        View.OnTouchListener,
                                                        View.OnFocusChangeListener,
                                                        TextWatcherAdapter.TextWatcherListener {

    /**
     * index is the position given to setListener.
     */
    public interface ClearableEditTextListener {
        void didClearText(int index);
    }

    private Drawable            clearIcon;
    private View.OnFocusChangeListener focusChangeListener;
    private View.OnTouchListener touchListener;
    private ClearableEditTextListener listener;
    private int                 position;
    /**
     * False keeps the text on a tap; the listener is still notified.
     */
    private boolean delete = true;


    public ClearableEditText(final Context context) {
        super(context);
        init();
    }

    public ClearableEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearableEditText(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent motionEvent) {
        // Icon visibility is tracked only by whether the end slot holds a drawable.
        final Drawable clearButtonImage = this.getCompoundDrawablesRelative()[2];
        // Example: in LTR, a width of 300, end padding of 10 and intrinsic width of 48 accept x >
        // 242; under RTL the strip starts from the start padding.
        if (clearButtonImage != null && ((Utils.isRTL() ? motionEvent.getX() < (getPaddingStart() + clearIcon.getIntrinsicWidth()) : motionEvent.getX() > ((getWidth() - getPaddingEnd()) - clearIcon.getIntrinsicWidth())))) {

            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                if(delete)
                    setText("");
                if (this.listener != null) {
                    this.listener.didClearText(this.position);
                }

            }

            // Consuming DOWN as well keeps the gesture here until its UP.
            return true;
        } else {
            // Returning false outside the icon lets the field place the cursor and handle the
            // touch as usual.
            return (this.touchListener != null && this.touchListener.onTouch(view, motionEvent));
        }
    }

    @Override
    public void onFocusChange(final View view, final boolean hasFocus) {
        if(hasFocus) {
            // Focus gained shows the icon only over existing text; focus lost always hides it.
            setClearIconVisible(ClearableEditText.isNotEmpty(getText()));
        } else {
            setClearIconVisible(false);
        }
        if (this.focusChangeListener != null) {
            this.focusChangeListener.onFocusChange(view, hasFocus);
        }
    }

    @Override
    public void onTextChanged(final EditText view, final String text) {
        // Unfocused edits do not show the icon.
        if(isFocused())
            setClearIconVisible(ClearableEditText.isNotEmpty(text));
    }


    private void init() {

        // An end drawable already set on the view takes precedence over the bundled icon.
        clearIcon = getCompoundDrawablesRelative()[2];
        if (clearIcon == null) {
            clearIcon = getResources().getDrawable(R.drawable.reset_text);
        }
        // The disabled color replaces the icon's colors but keeps its alpha shape.
        clearIcon.setColorFilter(Theme.getDisabledColor(), PorterDuff.Mode.SRC_IN);

        // The drawn icon is shrunk by 7 pixels each way: a 48 by 48 icon draws at 41 by 41, while
        // onTouch still uses the full intrinsic width of 48 for the hit zone.
        int padding = 7;
        clearIcon.setBounds( 0,0, clearIcon.getIntrinsicWidth()-padding, clearIcon.getIntrinsicHeight()-padding );
        setClearIconVisible(false);
        // super registers this view; the overridden setters only record outside listeners.
        super.setOnTouchListener(this);
        super.setOnFocusChangeListener(this);
        addTextChangedListener(new TextWatcherAdapter(this, this));

    }

    /**
     * Skips the relayout when the icon is already in the requested state; the other three slots
     * are preserved.
     */
    protected void setClearIconVisible(final boolean visible) {
        final boolean wasVisible = (getCompoundDrawablesRelative()[2] != null);
        if (visible != wasVisible) {
            final Drawable x = visible ? clearIcon : null;
            setCompoundDrawablesRelative(getCompoundDrawablesRelative()[0], getCompoundDrawablesRelative()[1], x, getCompoundDrawablesRelative()[3]);
        }

    }

    public static boolean isNotEmpty(final CharSequence s) {
        return !ClearableEditText.isEmpty(s);
    }

    public static boolean isEmpty(final CharSequence s) {
        return s == null || s.length() == 0;
    }


    /**
     * Takes effect from the next tap on the icon.
     */
    public void setListener(final ClearableEditTextListener listener, int position, boolean delete) {
        this.listener = listener;
        this.position = position;
        this.delete = delete;
    }

    @Override
    public void setOnFocusChangeListener(final View.OnFocusChangeListener onFocusChangeListener) {
        this.focusChangeListener = onFocusChangeListener;
    }

    @Override
    public void setOnTouchListener(final OnTouchListener onTouchListener) {
        this.touchListener = onTouchListener;
    }
}
