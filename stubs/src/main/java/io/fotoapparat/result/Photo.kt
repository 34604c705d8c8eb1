// Stand-in for Fotoapparat's results (io.fotoapparat), which no registry serves: a taken picture as
// encoded bytes, and the result that hands it to a callback on the main thread.
package io.fotoapparat.result

import android.os.Handler

class Photo(@JvmField val encodedImage: ByteArray, @JvmField val rotationDegrees: Int)

class PhotoResult internal constructor(private val photo: Photo?, private val handler: Handler) {
    fun toPendingResult(): PendingResult<Photo?> = PendingResult(photo, handler)
}

class PendingResult<T> internal constructor(private val value: T, private val handler: Handler) {
    fun whenAvailable(callback: (T) -> Unit) {
        handler.post { callback(value) }
    }
}
