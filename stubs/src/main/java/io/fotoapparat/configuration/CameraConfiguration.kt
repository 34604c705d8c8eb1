// Stand-in for Fotoapparat's camera settings (io.fotoapparat), which no registry serves: only the
// picture size selector that the app sets.
package io.fotoapparat.configuration

import io.fotoapparat.parameter.Resolution
import io.fotoapparat.selector.highestResolution

class CameraConfiguration(
    val pictureResolution: Iterable<Resolution>.() -> Resolution? = highestResolution()
)
