/*
 * Callable action that closes the delivery screen by finishing its activity.
 */
package ifs.ra.activities

internal class DeliveryCloseAction(private val activity: DeliveryActivity) : () -> Unit {
    override fun invoke() {
        activity.finish()
    }
}
