/*
 * Adds a tappable clear icon in the end compound-drawable slot of an auto-complete text field.
 * Each constructor runs init, which prepares the icon and registers this view as its own touch,
 * focus and text listener. The focus and text callbacks then show the icon only while the field is
 * focused and holds text. A touch released on the icon clears the text when allowed and reports
 * the stored position to the listener given to setListener. Listeners passed to setOnTouchListener
 * and setOnFocusChangeListener are stored and forwarded to, rather than replacing this view's own
 * handling.
 */
package ifs.ra.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;

/**
 * Extension to AutoCompleteTextView with added functionality to display a
 * clear button when EditText has focus.
 */
public class ClearableAutoCompleteTextView extends AppCompatAutoCompleteTextView implements
        View.OnTouchListener,
        View.OnFocusChangeListener,
        TextWatcherAdapter.TextWatcherListener {

    /**
     * Told when the clear icon is tapped; index is the position value given to setListener, so one
     * listener can tell several fields apart.
     */
    public interface ClearableAutoCompleteTextViewListener {
        void didClearText(int index);
    }

    /**
     * Kept even while hidden, because hiding removes it from the compound drawables and showing
     * puts this same object back.
     */
    private Drawable            clearIcon;
    private View.OnFocusChangeListener focusChangeListener;
    private View.OnTouchListener touchListener;
    private ClearableAutoCompleteTextViewListener listener;
    /**
     * Passed back unchanged to didClearText.
     */
    private int                 position;
    /**
     * When false, a tap on the icon only notifies the listener and leaves the text as it is.
     */
    private boolean delete = true;

    public ClearableAutoCompleteTextView(final Context context) {
        super(context);
        init();
    }

    public ClearableAutoCompleteTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearableAutoCompleteTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent motionEvent) {
        // The end slot is non-null only while the icon is shown, so a hidden icon takes no taps.
        final Drawable clearButtonImage = this.getCompoundDrawablesRelative()[2];
        // The hit zone is an icon-wide strip at the end edge: for example, in LTR a width of 400,
        // end padding of 20 and icon width of 48 give x > 332. Under RTL the strip is measured
        // from the start padding instead.
        if (clearButtonImage != null && ((Utils.isRTL() ? motionEvent.getX() < (getPaddingStart() + clearIcon.getIntrinsicWidth()) : motionEvent.getX() > ((getWidth() - getPaddingEnd()) - clearIcon.getIntrinsicWidth())))) {

            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                if (delete)
                    setText("");
                if (this.listener != null) {
                    this.listener.didClearText(this.position);
                }
            }

            // Every event in the zone, DOWN included, is consumed so that the UP of the same
            // gesture reaches this branch and the text view's own touch handling does not run for
            // it.
            return true;
        } else {
            // Touches outside the icon go to the outside listener; returning false lets the view's
            // normal touch handling go on.
            return (this.touchListener != null && this.touchListener.onTouch(view, motionEvent));
        }
    }

    @Override
    public void onFocusChange(final View view, final boolean hasFocus) {
        if (hasFocus) {
            // On gaining focus the icon appears only if text is already present.
            setClearIconVisible(ClearableAutoCompleteTextView.isNotEmpty(getText()));
        } else {
            setClearIconVisible(false);
        }
        if (this.focusChangeListener != null) {
            this.focusChangeListener.onFocusChange(view, hasFocus);
        }
    }

    @Override
    public void onTextChanged(final EditText view, final String text) {
        // Changes made while unfocused leave the icon alone, so it stays hidden until focus
        // returns.
        if (isFocused())
            setClearIconVisible(ClearableAutoCompleteTextView.isNotEmpty(text));
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back pressed while the suggestion popup is open first tries to close the keyboard;
            // the key is consumed only when a keyboard was actually hidden, otherwise default
            // handling runs.
            if (isPopupShowing()) {
                final InputMethodManager imm = (InputMethodManager) this.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null && imm.hideSoftInputFromWindow(findFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS))
                    return true;
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }


    private void init() {
        // A drawable set at the end position, for example in the layout, is used as the icon; the
        // bundled drawable is only a fallback.
        clearIcon = getCompoundDrawablesRelative()[2];
        if (clearIcon == null) {
            clearIcon = getResources().getDrawable(R.drawable.reset_text);
        }
        // SRC_IN repaints the icon's opaque pixels in the disabled color and keeps its shape.
        clearIcon.setColorFilter(Theme.getDisabledColor(), PorterDuff.Mode.SRC_IN);

        // Drawables passed to setCompoundDrawablesRelative need explicit bounds; the intrinsic
        // size here matches the width that onTouch measures.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        setClearIconVisible(false);
        // super is called because this class's own setters only store outside listeners.
        super.setOnTouchListener(this);
        super.setOnFocusChangeListener(this);
        addTextChangedListener(new TextWatcherAdapter(this, this));

    }

    /**
     * Rebuilds the compound drawables only on a real change, keeping the start, top and bottom
     * slots as they are.
     */
    protected void setClearIconVisible(final boolean visible) {
        final boolean wasVisible = (getCompoundDrawablesRelative()[2] != null);
        if (visible != wasVisible) {
            final Drawable x = visible ? clearIcon : null;
            setCompoundDrawablesRelative(getCompoundDrawablesRelative()[0], getCompoundDrawablesRelative()[1], x, getCompoundDrawablesRelative()[3]);
        }

    }

    public static boolean isNotEmpty(final CharSequence s) {
        return !ClearableAutoCompleteTextView.isEmpty(s);
    }

    public static boolean isEmpty(final CharSequence s) {
        return s == null || s.length() == 0;
    }

    /**
     * The new position and delete flag apply from the next tap.
     */
    public void setListener(final ClearableAutoCompleteTextViewListener listener, int position, boolean delete) {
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
