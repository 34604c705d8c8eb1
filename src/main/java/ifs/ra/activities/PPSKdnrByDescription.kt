/*
 * Sorts PPSKdnr entries by description without regard to case; null entries throw.
 */
package ifs.ra.activities

import ifs.ra.obj.PPSKdnr

object PPSKdnrByDescription : Comparator<PPSKdnr?> {
    override fun compare(user1: PPSKdnr?, user2: PPSKdnr?): Int {
        return user1!!.description.compareTo(user2!!.description, ignoreCase = true)
    }
}
