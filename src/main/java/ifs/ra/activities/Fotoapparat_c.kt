package ifs.ra.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import ifs.ra.R
import ifs.ra.Theme
import ifs.ra.Utils
import ifs.ra.obj.selectedResolution
import io.fotoapparat.Fotoapparat
import io.fotoapparat.configuration.CameraConfiguration
import io.fotoapparat.view.CameraView
import java.io.File

/**
 * The app's own camera, opened by MediaGallery (request 62) with the folder to write in (RUTA).
 * Each shot is reviewed in Savephoto, which keeps it (SALIR says whether to stop shooting), asks
 * for another take, or leaves. The kept files go back as PHOTOS.
 */
class Fotoapparat_c : BaseActivity() {

    private lateinit var fotoapparat: Fotoapparat
    private lateinit var tvNumFotos: TextView
    private var ruta = ""
    private val photos = ArrayList<String>()
    private var shooting = false
    private var current: File? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.fotoapparat_c)

        ruta = intent.extras?.getString("RUTA") ?: Utils.GetMediaFolder(this)

        fotoapparat = Fotoapparat(
            context = this,
            view = findViewById<CameraView>(R.id.cameraView)!!,
            cameraConfiguration = CameraConfiguration(pictureResolution = selectedResolution)
        )

        tvNumFotos = findViewById<TextView>(R.id.tvNumFotos)!!
        val btnCapturar = findViewById<ImageView>(R.id.btnCapturar)!!
        Theme.setImageViewEnabled(this, btnCapturar, true)
        btnCapturar.setOnClickListener { takePicture() }
        val btnCloseDialog = findViewById<ImageView>(R.id.btnCloseDialog)!!
        Theme.setImageViewEnabled(this, btnCloseDialog, true, Theme.getTextColor(), Theme.getTextColor())
        btnCloseDialog.setOnClickListener { finishWithPhotos() }
    }

    override fun onStart() {
        super.onStart()
        fotoapparat.start()
    }

    override fun onStop() {
        super.onStop()
        fotoapparat.stop()
    }

    /** The shot is written as taken; Savephoto turns it by the camera's rotation. */
    private fun takePicture() {
        if (shooting) return
        shooting = true
        val file = File(ruta, "foto_" + Utils.getTodayDate() + "_" + System.currentTimeMillis() + ".jpeg")
        current = file
        fotoapparat.takePicture().toPendingResult().whenAvailable { photo ->
            shooting = false
            if (photo == null) return@whenAvailable
            file.parentFile?.mkdirs()
            file.writeBytes(photo.encodedImage)
            val intent = Intent(this, Savephoto::class.java)
            intent.putExtra("PATH", file.absolutePath)
            intent.putExtra("ROTATE", -photo.rotationDegrees)
            startActivityForResult(intent, CODE_SAVEPHOTO)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != CODE_SAVEPHOTO) return
        val extras = data?.extras ?: return
        val path = extras.getString("PATH")
        if (resultCode == Activity.RESULT_OK && path != null) {
            photos.add(path)
            // A turned shot comes back as a new file; the one as taken is not kept.
            if (path != current?.absolutePath) current?.delete()
        } else {
            // A retaken or dropped shot is not kept.
            if (path != null) File(path).delete()
            current?.delete()
        }
        if (extras.getBoolean("SALIR")) finishWithPhotos()
        tvNumFotos.text = photos.size.toString()
    }

    override fun onBackPressed() {
        finishWithPhotos()
    }

    private fun finishWithPhotos() {
        if (photos.isEmpty()) {
            setResult(Activity.RESULT_CANCELED)
        } else {
            val intent = Intent()
            intent.putStringArrayListExtra("PHOTOS", photos)
            setResult(Activity.RESULT_OK, intent)
        }
        finish()
    }

    companion object {
        private const val CODE_SAVEPHOTO = 1
    }
}
