/*
 * ModelTextWatcher capitalizes the first letter of the model field. Once the field has two or more
 * characters, it schedules a delayed model search. When capitalizing rewrites the text, a one-shot
 * SyncDoneTextWatcher puts the cursor back where typing left it and then removes itself.
 */
package ifs.ra.activities

import android.text.Editable
import android.text.TextWatcher
import java.util.Locale
import java.util.Timer

internal class SyncDoneTextWatcher(private val form: GDPR_form, private val sync: ModelTextWatcher) : TextWatcher {
    override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(editable: Editable) {
        // setText moves the cursor, so mStart restores it to just after the typed text.
        form.acModel!!.setSelection(sync.mStart)
        form.acModel!!.removeTextChangedListener(this)
    }
}

internal class ModelTextWatcher(private val gdprForm: GDPR_form) : TextWatcher {
    private var timer = Timer()
    private val DELAY: Long = 500 // Milliseconds

    var mStart: Int = 0

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // This is the index just past the inserted text, so inserting 1 character at index 3 gives
        // 4.
        mStart = start + count
    }

    override fun afterTextChanged(editable: Editable) {
        val s = gdprForm.acModel!!.text.toString()
        val uppercasedString = if (s.isNotEmpty()) s[0].toString().uppercase(Locale.getDefault()) + s.substring(1, s.length) else ""

        // capitalize the first letter of the model text
        if (uppercasedString != gdprForm.acModel!!.text.toString()) {
            gdprForm.acModel!!.addTextChangedListener(SyncDoneTextWatcher(gdprForm, this))
            gdprForm.acModel!!.setText(uppercasedString)
        }

        // Text inserted by picking a completion starts no search.
        if (gdprForm.acModel!!.isPerformingCompletion)
            return

        if (editable.length >= 2) {
            // While the flag is true, further edits schedule nothing, and cancelling replaces any
            // pending timer.
            if (!gdprForm.bSearchingModel!!) {
                gdprForm.model_adapter!!.clear()
                gdprForm.bSearchingModel = true
                timer.cancel()
                timer = Timer()
                timer.schedule(SyncTimerTask(gdprForm),
                    DELAY
                )
            }
        }
    }
}
