/*
 * Extension functions that take a lambda and register it as the listener for a switch, any view,
 * or a seek bar, so callers pass a block instead of building a listener object.
 */
package ifs.ra.activities

import android.view.View
import android.widget.CompoundButton
import android.widget.SeekBar

import androidx.appcompat.widget.SwitchCompat

inline fun SwitchCompat.onCheckedChanged(crossinline function: (compoundButton: CompoundButton, isChecked: Boolean) -> Unit) {
    this.setOnCheckedChangeListener { compoundButton, isChecked -> function(compoundButton, isChecked)  }
}
inline fun View.onClick(crossinline function: () -> Unit) {
    this.setOnClickListener { function() }
}
inline fun SeekBar.onProgressChanged(crossinline zoomUpdated: () -> Unit) {
    // Only progress changes are forwarded; the progress value and the fromUser flag are not passed
    // to the lambda.
    this.setOnSeekBarChangeListener(object : OnProgressChanged() {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            zoomUpdated()
        }
    })
}
