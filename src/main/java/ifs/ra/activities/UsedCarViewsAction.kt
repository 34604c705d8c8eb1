/*
 * A no-op action that returns Unit when invoked.
 */
package ifs.ra.activities

internal object UsedCarViewsAction : Function0<Unit> {
    override fun invoke() = Unit
}
