// Stand-in for Fotoapparat's Resolution (io.fotoapparat), which no registry serves: a camera
// picture or preview size. Only the members the app uses.
package io.fotoapparat.parameter

data class Resolution(val width: Int, val height: Int) {
    val area: Int
        get() = width * height
}
