package ifs.ra.activities

/**
 * Function-value action that delegates to showClientData.
 */
internal class DeliveryClientDataAction(private val obj: DeliveryActivity) : () -> Unit {

    override fun invoke() {
        obj.showClientData()

    }
}
