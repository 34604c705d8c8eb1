/*
 * Callable action that saves the delivery and validates negotiation data only after saving
 * succeeds.
 */
package ifs.ra.activities

internal class DeliverySaveAction(private val activity: DeliveryActivity) : () -> Unit {

    override fun invoke() {

        if (activity.saveDelivery()){
            activity.doValidateNegotiationData()
        }
    }
}
