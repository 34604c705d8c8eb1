/*
 * Callable action that asks the delivery activity to show tracking.
 */
package ifs.ra.activities

internal class DeliveryTrackingAction(private val activity: DeliveryActivity) : () -> Unit {

    override fun invoke() {

        activity.showTracking()
    }
}
