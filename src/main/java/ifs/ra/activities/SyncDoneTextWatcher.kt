package ifs.ra.activities

import android.text.Editable
import android.text.TextWatcher

internal class SyncDoneTextWatcher(private val form: GDPR_form, private val sync: ModelTextWatcher) : TextWatcher {
    override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}
    /**
     * Runs once: after the first change it moves the cursor to sync.mStart, then unregisters
     * itself.
     */
    override fun afterTextChanged(editable: Editable) {
        form.acModel!!.setSelection(sync.mStart)
        form.acModel!!.removeTextChangedListener(this)
    }
}
