// Stand-in for Fotoapparat's resolution selectors (io.fotoapparat), which no registry serves:
// picks one of the sizes that a camera offers. Only the members the app uses.
package io.fotoapparat.selector

import io.fotoapparat.parameter.Resolution

/** The size with the most pixels, or null when the camera offers none. */
fun highestResolution(): Iterable<Resolution>.() -> Resolution? = { maxByOrNull { it.area } }
