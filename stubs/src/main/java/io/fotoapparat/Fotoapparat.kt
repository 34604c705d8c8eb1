// Stand-in for Fotoapparat (io.fotoapparat), which no registry serves. A camera is a device: this
// plain stand-in lets the app's camera screen run without one. start() opens a "camera" that offers
// one picture size; takePicture() answers with a JPEG of that size, in the colour of the preview.
package io.fotoapparat

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import io.fotoapparat.configuration.CameraConfiguration
import io.fotoapparat.parameter.Resolution
import io.fotoapparat.result.PhotoResult
import io.fotoapparat.view.CameraView
import java.io.ByteArrayOutputStream

class Fotoapparat(
    private val context: Context,
    private val view: CameraView,
    private val cameraConfiguration: CameraConfiguration = CameraConfiguration()
) {
    private var started = false

    fun start() {
        started = true
        view.invalidate()
    }

    fun stop() {
        started = false
    }

    fun takePicture(): PhotoResult {
        val sizes = listOf(Resolution(640, 480))
        val size = cameraConfiguration.pictureResolution(sizes) ?: sizes[0]
        val photo = if (started) {
            val bitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888)
            bitmap.eraseColor(Color.DKGRAY)
            val out = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)
            io.fotoapparat.result.Photo(out.toByteArray(), 0)
        } else null
        return PhotoResult(photo, Handler(Looper.getMainLooper()))
    }
}
