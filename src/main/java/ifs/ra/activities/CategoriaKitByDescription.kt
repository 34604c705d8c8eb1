/*
 * Orders CategoriaKit items by description, ignoring case; a null item throws.
 */
package ifs.ra.activities

import ifs.ra.obj.CategoriaKit

object CategoriaKitByDescription : Comparator<CategoriaKit?> {
    override fun compare(user1: CategoriaKit?, user2: CategoriaKit?): Int {
        return user1!!.description.compareTo(user2!!.description, ignoreCase = true)
    }
}
