package ifs.ra.activities

import android.app.Fragment
import ifs.ra.R
import ifs.ra.Utils
import ifs.ra.fragments.DeliveryChecklistFragment

/**
 * Creates the checklist fragment only when checkActiveFragment reports none. The vehicle is set
 * before the transaction.
 */
internal class DeliveryChecklistAction(private val obj: DeliveryActivity) : () -> Unit {

    override fun invoke() {

        var exists = obj.checkActiveFragment("fragment-checklist", true)

        if (!exists) {
            obj.checklistFragment = DeliveryChecklistFragment()

            obj.checklistFragment!!.setMatricula(obj.vehicle)

            Utils.FragmentTransition(obj.ctx as BaseAppCompatActivity, R.id.container, obj.checklistFragment as Fragment, "fragment-checklist", false)
        }

    }
}
