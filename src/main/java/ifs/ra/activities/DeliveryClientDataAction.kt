/*
 * Callable action that asks the delivery activity to show client data.
 */
package ifs.ra.activities

internal class DeliveryClientDataAction(private val activity: DeliveryActivity) : () -> Unit {

    override fun invoke() {
        activity.showClientData()

    }
}
