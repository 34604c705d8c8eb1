/*
 * Supplies resolution selectors for the fotoapparat camera library. selectedResolution picks, on
 * each read, either the area-nearest match to 1280x720 or the library's highest resolution. The
 * generic helpers mid and nearestBy do the element picking.
 */
package ifs.ra.obj

import io.fotoapparat.parameter.Resolution
import io.fotoapparat.selector.highestResolution
import kotlin.math.abs

val midRes: Iterable<Resolution>.() -> Resolution = {
    mid { it.area }
}
val customRes: Iterable<Resolution>.() -> Resolution? = {
    nearestBy(Resolution(1280, 720)) { it.area }
}

/**
 * The getter runs again on every access, so the choice follows the current result of
 * CheckDealerType.IsMX(); only true selects customRes, while false or null selects
 * highestResolution.
 */
val selectedResolution: Iterable<Resolution>.() -> Resolution?
    get() = if (CheckDealerType.IsMX() == true) customRes else highestResolution()

/**
 * An empty iterable throws here, because index 0 does not exist.
 */
inline fun <T, R : Comparable<R>> Iterable<T>.mid(crossinline selector: (T) -> R): T {
    val list = iterator().asSequence().toList()
    // The index is size/2 rounded down: 4 items pick index 2, and 3 items pick index 1.
    return list.get(list.size.div(2))
}

/**
 * Returns the element whose selector value is closest to that of ofValue, or null if empty. Ties
 * keep the earlier element, because only a strictly smaller distance replaces it. Example: with
 * target area 921600, 640x480 (distance 614400) beats 1920x1080 (distance 1152000).
 */
inline fun <T> Iterable<T>.nearestBy(
        ofValue: T,
        selector: (T) -> Int
): T? {
    val iterator = iterator()
    if (!iterator.hasNext()) return null
    val targetNumber = selector(ofValue)
    var result = iterator.next()
    var resultNumber = selector(result)
    var resultDistance = abs(resultNumber - targetNumber)
    var element: T
    while (iterator.hasNext()) {
        element = iterator.next()
        resultNumber = selector(element)
        val distance = abs(resultNumber - targetNumber)
        if (distance < resultDistance) {
            result = element
            resultDistance = distance
        }
    }

    return result
}
