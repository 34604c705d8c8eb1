/*
 * Lets subclasses implement only onProgressChanged, with empty start and stop handlers.
 */
package ifs.ra.activities

import android.widget.SeekBar

abstract class OnProgressChanged : SeekBar.OnSeekBarChangeListener {
    override fun onStartTrackingTouch(seekBar: SeekBar) {
    }
    override fun onStopTrackingTouch(seekBar: SeekBar) {
    }
}
