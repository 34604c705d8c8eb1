package ifs.ra.activities

/**
 * Negotiation data is validated only after saveDelivery returns true.
 */
internal class DeliverySaveAction(private val obj: DeliveryActivity) : () -> Unit {

    override fun invoke() {

        if (obj.saveDelivery()){
            obj.doValidateNegotiationData()
        }
    }
}
