package ifs.ra.activities

/**
 * Function-value action that delegates to showTracking.
 */
internal class DeliveryTrackingAction(private val obj: DeliveryActivity) : () -> Unit {

    override fun invoke() {

        obj.showTracking()
    }
}
