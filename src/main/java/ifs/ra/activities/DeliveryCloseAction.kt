package ifs.ra.activities

/**
 * Finishes the delivery activity directly, without saving.
 */
internal class DeliveryCloseAction(private val obj: DeliveryActivity) : () -> Unit {
    override fun invoke() {
        obj.finish()
    }
}
