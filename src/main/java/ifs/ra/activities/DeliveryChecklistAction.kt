/*
 * Callable action that shows the delivery checklist fragment, creating it with the vehicle only
 * when no "fragment-checklist" fragment is active.
 */
package ifs.ra.activities

import android.app.Fragment
import ifs.ra.R
import ifs.ra.Utils
import ifs.ra.fragments.DeliveryChecklistFragment

internal class DeliveryChecklistAction(private val activity: DeliveryActivity) : () -> Unit {

    override fun invoke() {

        var exists = activity.checkActiveFragment("fragment-checklist", true)

        if (!exists) {
            activity.checklistFragment = DeliveryChecklistFragment()

            activity.checklistFragment!!.setMatricula(activity.vehicle)

            // The tag matches the one checked above.
            Utils.FragmentTransition(activity.ctx as BaseAppCompatActivity, R.id.container, activity.checklistFragment as Fragment, "fragment-checklist", false)
        }

    }
}
