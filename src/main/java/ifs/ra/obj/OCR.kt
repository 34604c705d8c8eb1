/*
 * Turns a camera photo into identity, address, plate, VIN or QR fields and hands them back to the
 * calling activity through a listener. The companion's startReader sends the camera's output to a
 * temporary file and records its path on the listener. When the activity gets the result,
 * readerProcess builds an OCR instance; cameraAction decodes the photo, converts it to grayscale,
 * deletes the file and dispatches on readerType to an ML Kit text, barcode or QR pass. Each pass
 * runs asynchronously behind a progress dialog and fills the public *Text fields before calling
 * listener.onFinishOCR. The static loaded flag lets each startReader call enable one readerProcess
 * run.
 */
package ifs.ra.obj

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.location.Geocoder
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import androidx.core.content.FileProvider
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.Text
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.TextRecognizer
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import ifs.ra.Globals
import ifs.ra.R
import ifs.ra.Utils
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Holds the state of a single read: the image to scan, the reader mode and the extracted fields
 * that the listener reads after onFinishOCR.
 */
class OCR {

    lateinit var imageURI: Uri
    /**
     * Set in cameraAction before any recognition pass starts, and read by every pass, so no pass
     * may run before cameraAction has built it.
     */
    private lateinit var firebaseImage: InputImage
    /**
     * One text recognizer made in the constructor and reused by the plate, document and VIN text
     * passes.
     */
    val textDeviceDetector: TextRecognizer
    var filePhotoPath: String? = null
    var imageBitmap: Bitmap? = null
    /**
     * Chooses the pass in cameraAction; the VIN/plate pass rewrites it to CODE_PLATE_READER or
     * CODE_VIN_READER, so the listener can see which kind of value was actually found.
     */
    var readerType = 0

    /**
     * Scratch holders rebuilt by printDNIData on each document read; the parse helpers write into
     * them and the non-empty values are then copied into the public text fields.
     */
    private var dni: Dni? = null
    private var client: Client? = null
    private var ns: String? = null
    var plateText = ""
    var vinText = ""
    var dniText = ""
    var clientNameText = ""
    var clientLastNameText = ""
    var clientSecondLastNameText = ""
    var clientAddressText = ""
    var clientCityText = ""
    var clientStateText = ""
    var clientPostalCodeText = ""
    var clientCountryText = ""
    /**
     * Stays 0 unless a document read produced a birth date; birthDayLecture records whether the
     * MRZ date line parsed.
     */
    var clientBirthDate: Long = 0L
    var codeMotorTypeText = ""
    var birthDayLecture = false
    var brandText = ""

    /**
     * Nullable, but every pass and companion helper dereferences it with !!, so it must stay set
     * for the life of a read.
     */
    var activity: Activity?
    var progressDialog: Dialog? = null

    /**
     * The only route back to the caller; onFinishOCR forwards to it.
     */
    private var listener: OCRListener

    /**
     * Contract for the calling activity: it supplies the reader mode and photo path that flow from
     * startReader to readerProcess, and it receives the OCR instance and the finish callback.
     */
    interface OCRListener {
        /**
         * Read by readerProcess and passed to the constructor as the initial readerType.
         */
        var reader_type: Int
        /**
         * Written by startReader with the temp file path and copied into the OCR instance by
         * readerProcess.
         */
        var filePhotoPath: String?
        fun getOCRListenerActivity(): Activity?
        var ocrReader: OCR?
        fun onFinishOCR()
    }

    /**
     * Takes the mode at construction; filePhotoPath must still be set before cameraAction is
     * called.
     */
    constructor(activity: Activity, listener: OCRListener, readerType: Int) {
        this.activity = activity
        this.listener = listener
        this.readerType = readerType
        textDeviceDetector = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)
    }

    /**
     * The only entry point that starts recognition. If the file cannot be decoded, it deletes the
     * file and returns without a message or a listener callback.
     */
    fun cameraAction() {
        // The first decode is at full size; an OutOfMemoryError is caught here so the smaller
        // retry below can run.
        try {
            imageBitmap = BitmapFactory.decodeFile(filePhotoPath)
        } catch (e: Exception) {
        } catch (e: OutOfMemoryError) {
        }
        try {
            if (imageBitmap == null) {
                val options = BitmapFactory.Options()
                // An inSampleSize of 2 halves width and height, so a 4000x3000 photo decodes as
                // 2000x1500, a quarter of the pixels.
                options.inSampleSize = 2
                imageBitmap = BitmapFactory.decodeFile(filePhotoPath, options)
            }
        } catch (e: Exception) {
        }
        // Both decodes failed or the path is null; the file is removed so no unreadable photo is
        // left behind.
        if (imageBitmap == null) {
            val file = File(filePhotoPath)
            if (file.exists()) {
                if (file.delete()) Log.d("DELETE_IMAGE", "Correctly") else Log.d(
                        "DELETE_IMAGE",
                        "Wrong"
                )
            }
            return
        }
        // The recognizers get the grayscale copy, and the colour bitmap is recycled once the
        // InputImage exists.
        val img = Utils.convertBitmapToGrayScale(imageBitmap!!)
        // A rotation of 0 is passed, so the photo is processed in its stored orientation.
        firebaseImage = InputImage.fromBitmap(img, 0)
        imageBitmap!!.recycle()
        // The photo is deleted as soon as the InputImage is built, so each capture can be
        // processed only once.
        val file = File(filePhotoPath)
        if (file.exists()) {
            if (file.delete()) Log.d(
                    "DELETE_IMAGE",
                    "Correctly"
            ) else Log.d("DELETE_IMAGE", "Wrong")
        }
        // Asks the media scanner to rescan the now-deleted path.
        MediaScannerConnection.scanFile(activity, arrayOf(filePhotoPath), arrayOf("image/jpg"), null)
        // A readerType that matches none of these codes starts no pass, and the listener is never
        // called.
        when (readerType) {
            Globals.CODE_PLATE_READER -> cloudTextRecognitionAction()
            Globals.CODE_DNI_READER -> cloudDocumentRecognitionAction()
            Globals.CODE_VIN_READER -> barCodeRecognitionAction()
            Globals.CODE_QR_READER -> qrCodeRecognitionAction()
            Globals.CODE_VIN_PLATE_READER -> vinPlateRecognition()
        }
    }

    /**
     * Tries a plate first and falls back to reading a VIN. Chain: text plate search; if no plate
     * is found, barcode VIN; if no barcode is found, text VIN search.
     */
    private fun vinPlateRecognition() {
        var plate = ""
        loading()
        // The plate variable is captured by the listeners below, so the complete listener sees
        // what the success listener found.
        var result = textDeviceDetector.process(firebaseImage)
        result.addOnSuccessListener { firebaseVisionDocumentText ->
            hideLoading()
            plate = parsePlateData(firebaseVisionDocumentText)
            // An empty parse is not reported here; the complete listener handles it.
            if (plate.length > 0) {
                // The mode is switched so the listener knows a plate, not a VIN, was delivered.
                readerType = Globals.CODE_PLATE_READER
                plateText = plate
                onFinishOCR()
            }
        }.addOnFailureListener {
            // After a recognition failure, the complete listener still runs with an empty plate,
            // so the barcode fallback starts after this message.
            hideLoading()
            val msg = activity!!.getString(R.string.title_ocr_not_found)
            Utils.showMessage(
                msg,
                activity!!.getString(R.string.ok),
                activity)
        }.addOnCompleteListener {
            // Fall back to barcode reading when no plate was recognised
            if (plate.length == 0) {
                // The switch to CODE_VIN_READER matters further on: if no barcode is found,
                // barCodeRecognitionAction falls back to cloudTextRecognitionAction, which picks
                // parseVinData because of this value.
                readerType = Globals.CODE_VIN_READER
                barCodeRecognitionAction()
            }
        }
    }

    /**
     * Runs text recognition for identity documents and hands the whole Text result to
     * printDNIData, which does all the field parsing.
     */
    private fun cloudDocumentRecognitionAction() {
        loading()
        val result = textDeviceDetector.process(firebaseImage)
        result.addOnSuccessListener { text ->
            hideLoading()
            if (text != null) {
                printDNIData(text)
            } else {
                val msg = activity!!.getString(R.string.title_ocr_not_found)
                Utils.showMessage(
                    msg,
                    activity!!.getString(R.string.ok),
                    activity)
            }
        }.addOnFailureListener {
            hideLoading()
            val msg = activity!!.getString(R.string.title_ocr_not_found)
            Utils.showMessage(
                msg,
                activity!!.getString(R.string.ok),
                activity)
        }
    }

    /**
     * Shared text pass for plates and VINs; the current readerType picks the parser. An empty
     * parse still finishes with an empty field.
     */
    private fun cloudTextRecognitionAction() {
        loading()
        val result = textDeviceDetector.process(firebaseImage)
        result.addOnSuccessListener { text ->
            hideLoading()
            if (text != null) {
                // A readerType other than plate or VIN gets no parsing and no finish callback
                // here.
                if (readerType == Globals.CODE_PLATE_READER) {
                    printPlateData(text)
                } else if (readerType == Globals.CODE_VIN_READER) {
                    printVinData(text)
                }
            } else {
                val msg = activity!!.getString(R.string.title_ocr_not_found)
                Utils.showMessage(
                    msg,
                    activity!!.getString(R.string.ok),
                    activity)
            }
        }.addOnFailureListener {
            hideLoading()
            val msg = activity!!.getString(R.string.title_ocr_not_found)
            Utils.showMessage(
                msg,
                activity!!.getString(R.string.ok),
                activity)
        }
    }

    /**
     * Reads Code 39 and Code 93 barcodes as a VIN and keeps only their letters and digits.
     */
    private fun barCodeRecognitionAction() {
        try {
            loading()
            // Only these two formats are requested, so QR or other symbologies on the same photo
            // are ignored.
            val options = BarcodeScannerOptions.Builder()
                    .setBarcodeFormats(Barcode.FORMAT_CODE_39, Barcode.FORMAT_CODE_93)
                    .build()
            val detector = BarcodeScanning.getClient(options)
            val result = detector.process(firebaseImage)
            var vin = ""
            result.addOnSuccessListener { firebaseVisionBarcodes ->
                hideLoading()
                // An empty barcode list is not treated as a failure; the text pass is tried
                // instead, and its result depends on readerType.
                if (!firebaseVisionBarcodes.isEmpty()) {
                    // Each pattern is applied to a single character, so the first keeps digits and
                    // the second keeps letters A to Z in either case through IGNORE_CASE.
                    val pattern = ".*[0-9].*"
                    val patternLetters = ".*[A-Z].*"
                    val regex = Regex(pattern, setOf(RegexOption.IGNORE_CASE, RegexOption.COMMENTS))
                    val regexLetters =
                            Regex(patternLetters, setOf(RegexOption.IGNORE_CASE, RegexOption.COMMENTS))
                    for (barcodes in firebaseVisionBarcodes) {
                        val rawValue = barcodes.displayValue
                        // Example: a displayValue of "*1HG-CM82633A*" keeps "1HGCM82633A". The
                        // characters of every barcode found are appended to one string.
                        for (i in 0 until rawValue!!.length) {
                            if (regex.matches(rawValue[i].toString()) || regexLetters.matches(
                                            rawValue[i].toString()
                                    )
                            ) vin += rawValue[i]
                        }
                    }
                    // onFinishOCR is called once, after all barcodes are joined.
                    vinText = vin
                    onFinishOCR()
                } else cloudTextRecognitionAction()
            }.addOnFailureListener {
                hideLoading()
                val msg = activity!!.getString(R.string.title_ocr_not_found)
                Utils.showMessage(
                    msg,
                    activity!!.getString(R.string.ok),
                    activity)
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }
    }

    /**
     * Builds fresh Dni and Client holders, runs the four parsers in order and copies each
     * non-empty result into the public fields. A field the parsers left empty keeps its previous
     * value.
     */
    private fun printDNIData(document: Text) {
        dni = Dni()
        client = Client()
        parseDNIData(document)
        parseNameData(document)
        parseAddressData(document)
        parseBirthDateData(document)
        // Only non-empty values overwrite the public fields, so fields that were not found stay at
        // their defaults.
        if (dni!!.dni.isNotEmpty()) dniText = dni!!.dni
        if (dni!!.name.isNotEmpty()) clientNameText = dni!!.name
        if (dni!!.lastname.isNotEmpty()) clientLastNameText = dni!!.lastname
        if (dni!!.second_lastname.isNotEmpty()) clientSecondLastNameText = dni!!.second_lastname
        if (client!!.getdireccion() != null) {
            val addr = client!!.getdireccion()
            if (addr!!.isNotEmpty()) clientAddressText = addr
        }
        if (client!!.city != null) {
            val city = client!!.city
            if (city!!.isNotEmpty()) clientCityText = city
        }
        if (client!!.state != null) {
            val state = client!!.state
            if (state!!.isNotEmpty()) clientStateText = state
        }
        if (client!!.codigoPostal != null) {
            val cp = client!!.codigoPostal
            if (cp!!.isNotEmpty()) clientPostalCodeText = cp
        }
        if (client!!.country != null) {
            val country = client!!.country
            if (country!!.isNotEmpty()) clientCountryText = country
        }
        if (client!!.getBirthDate() != null) {
            clientBirthDate = client!!.getBirthDate()
        }
        // Called even when nothing was parsed; the listener must check the fields for emptiness.
        onFinishOCR()
    }

    /**
     * The first block decides the layout. If it contains "PORTUGAL", every 9-digit run from the
     * blocks without "<" is joined; otherwise only the first line of the first block with "<" is
     * searched.
     */
    private fun parseDNIData(document: Text) {
        var identity = ""
        if (document.textBlocks.size > 0) {
            // In this branch, all matches from every qualifying line are concatenated, so two
            // 9-digit numbers on the card give an 18-character result.
            if (document.textBlocks[0].text.contains("PORTUGAL")) {
                for (block in document.textBlocks) {
                    if (!block.text.contains("<")) {
                        val lines: Array<String?> = block.text.split("\n".toRegex()).toTypedArray()
                        for (line in lines) {
                            val nifNumber = searchPortugalNIF(line!!)
                            if (nifNumber.isNotEmpty()) identity += nifNumber
                        }
                    }
                }
            } else {
                // Only the first MRZ-like block is used; later blocks containing "<" are skipped
                // by isFirstBlock.
                var isFirstBlock = true
                for (block in document.textBlocks) {
                    if (block.text.contains("<")) {
                        if (isFirstBlock) {
                            val lines: Array<String?> =
                                block.text.split("\n".toRegex()).toTypedArray()
                            val dniNumber = searchDNI(lines[0]!!)
                            if (dniNumber.isNotEmpty()) identity += dniNumber
                            isFirstBlock = false
                        }
                    }
                }
            }
        }
        // Always assigned, so dni becomes an empty string when nothing matches.
        dni!!.dni = identity
    }

    /**
     * Reads the name only from the last text block, and only when there are at least two blocks
     * and that block contains "<".
     */
    private fun parseNameData(document: Text) {
        if (document.textBlocks.size > 1) {
            val text = document.textBlocks[document.textBlocks.size - 1].text
            if (text.contains("<")) {
                // Spaces read inside the MRZ are turned into "<" so that searchName can split on
                // "<" and "<<" alone.
                val parse = text.replace(" ", "<").trim()
                searchName(parse)
            }
        }
    }

    /**
     * The first block picks the address layout: "DOMICILIO" selects format 1 and "LUGAR" selects
     * format 2. Any other first block leaves the address empty.
     */
    private fun parseAddressData(document: Text) {
        if (document.textBlocks.isNotEmpty()) {
            if (document.textBlocks[0].text.contains("DOMICILIO")) {
                parseAddressFormat1(document)
            } else if (document.textBlocks[0].text.contains("LUGAR")) {
                parseAddressFormat2(document)
            }
        }
    }

    /**
     * The counter i runs across the lines of every block that contains "<", so the date is taken
     * from the second such line overall, whichever block it is in.
     */
    private fun parseBirthDateData(document: Text) {
        var i = 0
        for (block in document.textBlocks) {
            // The isNotEmpty check cannot fail after contains("<") succeeds.
            if (block.text.contains("<")) {
                if (block.text.isNotEmpty()) {
                    try {
                        val lines: Array<String?> = block.text.split("\n".toRegex()).toTypedArray()
                        var line: String
                        for (aLines in lines) {
                            line = aLines!!
                            // The second line of the machine readable zone starts with the birth date (YYMMDD)
                            if (i == 1) {
                                // Example: "850312..." gives year "85", month "03" and day "12". A
                                // line shorter than 6 characters or with non-digits throws, is
                                // caught below and leaves birthDayLecture false.
                                line = line.trim()
                                val year_s = line.substring(0, 2)
                                val moth_s = line.substring(2, 4)
                                val day_s = line.substring(4, 6)
                                // Two-digit years 20 to 99 become 19xx and 00 to 19 become 20xx,
                                // so "85" gives 1985 and "03" gives 2003.
                                val year: String = if (year_s.toInt() >= 20 && year_s.toInt() <= 99) {
                                    "19$year_s"
                                } else {
                                    "20$year_s"
                                }
                                // The date is built as day/month/year, for example "12/03/1985",
                                // before it is converted to a timestamp.
                                val fullDate = "$day_s/$moth_s/$year"
                                client!!.setBirthDate(Utils.getLongTimestampFromString(fullDate))
                                birthDayLecture = true
                            }
                            i++
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * Returns the first run of eight digits followed by one letter from the set below, or "" if
     * there is none.
     */
    private fun searchDNI(candidateText: String): String {
        var dniNumber = ""
        // Spaces, commas and dots are removed first, so "1234 5678-Z" becomes "12345678-Z", which
        // no longer matches because of the dash.
        dniNumber = candidateText.trim().replace(" ", "").replace(",", "").replace(".", "")
        // Example: "ID<12345678Z<<<<" yields "12345678Z". Because find is used, surrounding
        // characters are allowed.
        val pattern = "[0-9]{8}[TRWAGMYFPDXBNJZSQVHLCKE]"
        val regex = Regex(pattern, setOf(RegexOption.IGNORE_CASE, RegexOption.COMMENTS))
        val match = regex.find(dniNumber)
        if (match != null) {
            dniNumber = match.value
        } else dniNumber = ""
        return dniNumber
    }

    /**
     * Same cleaning as searchDNI, but it looks for any nine consecutive digits. A longer digit run
     * yields its first nine.
     */
    private fun searchPortugalNIF(candidateText: String): String {
        var dniNumber = ""
        dniNumber = candidateText.trim().replace(" ", "").replace(",", "").replace(".", "")
        val pattern = "[0-9]{9}"
        val regex = Regex(pattern, setOf(RegexOption.IGNORE_CASE, RegexOption.COMMENTS))
        val match = regex.find(dniNumber)
        if (match != null) {
            dniNumber = match.value
        } else dniNumber = ""
        return dniNumber
    }

    /**
     * Expects MRZ name text in the form surnames<<given names, with "<" between words.
     */
    private fun searchName(text: String) {
        var text = text
        val split = "<<"
        val lineSplit = text.split("\n".toRegex()).toTypedArray()
        // Only the last line is kept when several are present, because the name is on the final
        // MRZ line.
        if (text.contains("\n") && lineSplit.size > 1) text = lineSplit[lineSplit.size - 1]
        if (text.contains(split)) {
            // Example: "GARCIA<LOPEZ<<JUAN<CARLOS" splits into "GARCIA<LOPEZ" and "JUAN<CARLOS",
            // so the name becomes "JUAN CARLOS". Text without a part after "<<" throws on
            // names[1].
            val names = text.split(split.toRegex()).toTypedArray()
            dni!!.name = names[1].replace("<", " ")
            if (names[0].contains("<")) {
                val lastnames = names[0].split("<".toRegex()).toTypedArray()
                // Two surname parts map directly: "GARCIA<LOPEZ" gives lastname GARCIA and
                // second_lastname LOPEZ. A single surname with no "<" leaves both empty.
                if (lastnames.size == 2) {
                    dni!!.lastname = lastnames[0].replace("<", "")
                    dni!!.second_lastname = lastnames[1].replace("<", "")
                } else if (lastnames.size == 3) {
                    dni!!.lastname = lastnames[0].replace("<", "")
                    // With three parts, a first part shorter than 3 characters is treated as a
                    // particle: "DE<LA<TORRE" gives "DE LA" and "TORRE". "PEREZ<DE<LA" instead
                    // gives "PEREZ" and "DE LA".
                    if (dni!!.lastname.length < 3) {
                        dni!!.lastname += " " + lastnames[1].replace("<", "")
                        dni!!.second_lastname = lastnames[2].replace("<", "")
                    } else {
                        dni!!.second_lastname = lastnames[1].replace("<", "")
                        dni!!.second_lastname += " " + lastnames[2].replace("<", "")
                    }
                }
            }
        }
    }

    /**
     * Layout 1: the address and city are either the lines of block 1, or blocks 1, 2 and 3 in
     * turn. The postal code is then looked up from the address and city.
     */
    private fun parseAddressFormat1(dniData: Text) {
        // A newline guarantees at least two lines, so addresses[1] exists; the third line, when
        // present, is used as the state.
        if (dniData.textBlocks.size > 1 && dniData.textBlocks[1].text.contains("\n")) {
            val addresses: Array<String?> =
                dniData.textBlocks[1].text.split("\n".toRegex()).toTypedArray()
            client!!.setAddress(addresses[0]!!)
            client!!.city = addresses[1]!!
            if (addresses.size > 2) client!!.state = addresses[2]!!
        } else if (dniData.textBlocks.size >= 3) {
            client!!.setAddress(dniData.textBlocks[1].text)
            if (dniData.textBlocks[2].text.contains("\n")) {
                val addressCity: Array<String?> =
                    dniData.textBlocks[2].text.split("\n".toRegex()).toTypedArray()
                client!!.city = addressCity[0]
                client!!.state = addressCity[1]
            } else {
                client!!.city = dniData.textBlocks[2].text
                if (dniData.textBlocks.size > 3) client!!.state = dniData.textBlocks[3].text
            }
        }
        // The geocoder is queried only when both parts are non-empty, with a query of the form
        // "street, city".
        if (client!!.getdireccion().isNotEmpty() && client!!.city.isNotEmpty()) {
            client!!.setCp(getLocationFromAddress(client!!.getdireccion() + ", " + client!!.city))
        }
    }

    /**
     * Layout 2: label blocks are scanned in order. The value is the line after the label in the
     * same block, or else the first line of the next block, or else the whole next block. A later
     * matching label overwrites an earlier value.
     */
    private fun parseAddressFormat2(dniData: Text) {
        var i = 0
        for (block in dniData.textBlocks) {
            // "DOMICI" may appear in any block, "LUGAR" only from index 1 on and "PROVI" only from
            // index 2 on.
            if (block.text.contains("DOMICI")) {
                if (block.text.contains("\n") && block.text.split("\n".toRegex()).toTypedArray()[0].contains(
                                "DOMICI"
                        )
                ) {
                    val address = block.text.split("\n".toRegex()).toTypedArray()[1]
                    client!!.setAddress(address)
                } else if (i + 1 < dniData.textBlocks.size && dniData.textBlocks[i + 1].text.contains("\n")) {
                    val address =
                        dniData.textBlocks[i + 1].text.split("\n".toRegex()).toTypedArray()[0]
                    client!!.setAddress(address)
                } else if (i + 1 < dniData.textBlocks.size) {
                    client!!.setAddress(dniData.textBlocks[i + 1].text)
                }
            } else if (block.text.contains("LUGAR") && i > 0) {
                if (block.text.contains("\n") && block.text.split("\n".toRegex()).toTypedArray()[0].contains(
                                "LUGAR"
                        )
                ) {
                    val city = block.text.split("\n".toRegex()).toTypedArray()[1]
                    client!!.city = city
                } else if (i + 1 < dniData.textBlocks.size && dniData.textBlocks[i + 1].text.contains("\n")) {
                    val city =
                        dniData.textBlocks[i + 1].text.split("\n".toRegex()).toTypedArray()[0]
                    client!!.city = city
                } else if (i + 1 < dniData.textBlocks.size) {
                    client!!.city = dniData.textBlocks[i + 1].text
                }
            } else if (block.text.contains("PROVI") && i > 1) {
                if (block.text.contains("\n") && block.text.split("\n".toRegex()).toTypedArray()[0].contains(
                                "PROVI"
                        )
                ) {
                    val state = block.text.split("\n".toRegex()).toTypedArray()[1]
                    client!!.state = state
                } else if (i + 1 < dniData.textBlocks.size && dniData.textBlocks[i + 1].text.contains("\n")) {
                    val state =
                        dniData.textBlocks[i + 1].text.split("\n".toRegex()).toTypedArray()[0]
                    client!!.state = state
                } else if (i + 1 < dniData.textBlocks.size) {
                    client!!.state = dniData.textBlocks[i + 1].text
                }
            }
            // The index must advance on every block, because the i + 1 lookups use it to reach the
            // block after a label.
            i++
        }
        if (client!!.getdireccion().isNotEmpty() && client!!.city.isNotEmpty()) {
            client!!.setCp(getLocationFromAddress(client!!.getdireccion() + ", " + client!!.city))
        }
    }

    /**
     * Returns the postal code of the first geocoder match, or "" when there are no results, no
     * code or an IOException. The geocoder call is synchronous.
     */
    private fun getLocationFromAddress(strAddress: String): String {
        var postalCode = ""
        val coder = Geocoder(activity!!.baseContext)
        try {
            // A null result list returns "" at once.
            val address = coder.getFromLocationName(strAddress, 1) ?: return ""
            if (!address.isEmpty()) {
                if (address[0].postalCode != null && !address[0].postalCode.isEmpty()) {
                    postalCode = address[0].postalCode
                }
            }
        } catch (ex: IOException) {
            ex.printStackTrace()
        }
        return postalCode
    }

    /**
     * Finishes even when the parser returned "", leaving plateText empty.
     */
    private fun printPlateData(document: Text) {
        val plate = parsePlateData(document)
        plateText = plate
        onFinishOCR()
    }

    /**
     * Joins every VIN found in all blocks; searchVIN puts a newline before each one.
     */
    private fun printVinData(document: Text) {
        val vin = parseVinData(document)
        vinText = vin
        onFinishOCR()
    }

    /**
     * Tries twenty layouts against one block of text, in order, and each match overwrites the
     * result, so the last matching pattern wins. Each length cap limits how many extra characters
     * find may tolerate around the match.
     */
    private fun plateMex(plate: String): String {
        val pattern1: Regex
        val pattern2: Regex
        val pattern3: Regex
        val pattern4: Regex
        var result: MatchResult?
        val pattern5: Regex
        val pattern6: Regex
        val pattern7: Regex
        val pattern8: Regex
        val pattern9: Regex
        val pattern10: Regex
        val pattern11: Regex
        val pattern12: Regex
        val pattern13: Regex
        val pattern14: Regex
        val pattern15: Regex
        val pattern16: Regex
        val pattern17: Regex
        val pattern18: Regex
        val pattern19: Regex
        val pattern20: Regex
        var string = ""
        // IGNORE_CASE and COMMENTS are set on every pattern; under COMMENTS, literal spaces in a
        // pattern are ignored, while \s still matches whitespace.
        pattern1 = Regex("\\w{3}-\\d{2}-\\d{2}", setOf(RegexOption.IGNORE_CASE, RegexOption.COMMENTS))
        result = pattern1.find(plate)
        if (result != null && plate.length <= 9) string = plate
        pattern2 = Regex("\\d{2}w{1}-\\d{3}", setOf(RegexOption.IGNORE_CASE, RegexOption.COMMENTS))
        result = pattern2.find(plate)
        if (result != null && plate.length <= 7) string = plate
        pattern3 = Regex("\\d{3}-\\w{1}-\\d{3}", setOf(RegexOption.IGNORE_CASE, RegexOption.COMMENTS))
        result = pattern3.find(plate)
        if (result != null && plate.length <= 9) string = plate
        pattern4 = Regex("\\w{1}-\\d{3}-\\w{1}", setOf(RegexOption.IGNORE_CASE, RegexOption.COMMENTS))
        result = pattern4.find(plate)
        if (result != null && plate.length <= 8) string = plate
        pattern5 = Regex("\\d{3}-\\d{3}", setOf(RegexOption.IGNORE_CASE, RegexOption.COMMENTS))
        result = pattern5.find(plate)
        if (result != null && plate.length <= 7) string = plate
        pattern6 = Regex("\\d{5}-\\w{2}", setOf(RegexOption.IGNORE_CASE, RegexOption.COMMENTS))
        result = pattern6.find(plate)
        if (result != null && plate.length <= 8) string = plate
        pattern7 = Regex("\\w{1}-\\d{5}-\\w{1}", setOf(RegexOption.IGNORE_CASE, RegexOption.COMMENTS))
        result = pattern7.find(plate)
        if (result != null && plate.length <= 9) string = plate
        pattern8 = Regex("\\w{1}-\\d{1}\\w{1}-\\d{2}", setOf(RegexOption.IGNORE_CASE, RegexOption.COMMENTS))
        result = pattern8.find(plate)
        if (result != null && plate.length <= 7) string = plate
        pattern9 = Regex("\\w{1}-\\d{3}-\\w{3}", setOf(RegexOption.IGNORE_CASE, RegexOption.COMMENTS))
        result = pattern9.find(plate)
        if (result != null && plate.length <= 9) string = plate
        pattern10 = Regex("\\w{1}-\\d{3}-\\w{2}", setOf(RegexOption.IGNORE_CASE, RegexOption.COMMENTS))
        result = pattern10.find(plate)
        if (result != null && plate.length <= 8) string = plate
        pattern11 = Regex("\\d{2}-\\w{2}-\\d{1}", setOf(RegexOption.IGNORE_CASE, RegexOption.COMMENTS))
        result = pattern11.find(plate)
        if (result != null && plate.length <= 7) string = plate
        pattern12 = Regex("\\d{1}-\\w{2}-\\d{1}", setOf(RegexOption.IGNORE_CASE, RegexOption.COMMENTS))
        result = pattern12.find(plate)
        if (result != null && plate.length <= 6) string = plate
        // When this layout matches, the separators are replaced by dashes: "ABC 12 34" becomes
        // "ABC-12-34". A later matching pattern can still replace it.
        pattern13 = Regex("\\w{3}[0-9a-zA-Z-\\s ]\\d{2}[0-9a-zA-Z-\\s ]\\d{2}", setOf(RegexOption.IGNORE_CASE, RegexOption.COMMENTS))
        result = pattern13.find(plate)
        if (result != null && plate.length <= 9) string =
            plate.substring(0..2) + "-" + plate.substring(4..5) + "-" + plate.substring(7..8)
        pattern14 = Regex("\\w{3}-\\w{3}", setOf(RegexOption.IGNORE_CASE, RegexOption.COMMENTS))
        result = pattern14.find(plate)
        if (result != null && plate.length <= 7) string = plate
        pattern15 = Regex("\\w{3}-\\d{3}", setOf(RegexOption.IGNORE_CASE, RegexOption.COMMENTS))
        result = pattern15.find(plate)
        if (result != null && plate.length <= 7) string = plate
        result = pattern15.find(plate)
        // This rebuilds the value with a dash at index 3 from characters 0 to 2 and 4 to 6.
        if (result != null && plate.length <= 7) string = plate.substring(0..2) + "-" + plate.substring(4..6)
        pattern16 = Regex("\\w{3}[0-9a-zA-Z-\\s ]\\d{3}[0-9a-zA-Z-\\s ][a-zA-Z]", setOf(RegexOption.IGNORE_CASE, RegexOption.COMMENTS))
        result = pattern16.find(plate)
        if (result != null && plate.length <= 9) string = plate
        result = pattern16.find(plate)
        // Rebuilds three dash-separated groups: characters 0 to 2, 4 to 6 and everything from 8
        // on.
        if (result != null && plate.length <= 9) {
            val subUno = plate.substring(0..2)
            val subDos = plate.substring(4..6)
            val subTres = plate.substring(8)
            string = "$subUno-$subDos-$subTres"
        }
        pattern17 = Regex("\\d{3}-\\w{3}", setOf(RegexOption.IGNORE_CASE, RegexOption.COMMENTS))
        result = pattern17.find(plate)
        if (result != null && plate.length <= 7) string = plate
        // This and pattern20 normalise the character at index 3 to a dash for 7-character plates.
        pattern18 = Regex("\\d{3}[0-9a-zA-Z-\\s ]\\w{3}", setOf(RegexOption.IGNORE_CASE, RegexOption.COMMENTS))
        result = pattern18.find(plate)
        if (result != null && plate.length <= 7) string = plate.substring(0..2) + "-" + plate.substring(4..6)
        pattern19 = Regex("[a-zA-Z]\\d{2}-\\w{3}", setOf(RegexOption.IGNORE_CASE, RegexOption.COMMENTS))
        result = pattern19.find(plate)
        if (result != null && plate.length <= 7) string = plate
        pattern20 = Regex("[a-zA-Z]\\d{2}[0-9a-zA-Z-\\s ]\\w{3}", setOf(RegexOption.IGNORE_CASE, RegexOption.COMMENTS))
        result = pattern20.find(plate)
        if (result != null && plate.length <= 7) string = plate.substring(0..2) + "-" + plate.substring(4..6)

        return string
    }

    /**
     * For country "MX", the first block that plateMex accepts is returned. For any other country,
     * the searchPlate results of all blocks are concatenated.
     */
    private fun parsePlateData(document: Text): String {
        var identity = ""
        var plate = ""
        for (block in document.textBlocks) {
            val dniNumber = searchPlate(block.text)
            // The country comes from Globals and is compared in upper case, so "mx" also selects
            // this branch.
            if (Globals.getvCountry().uppercase(Locale.getDefault()) == "MX") {
                plate = plateMex(block.text)
                if (plate != "") break
            } else {
                if (dniNumber.isNotEmpty()) identity += dniNumber
            }
        }
        // A Mexican plate replaces identity; with no match there, identity stays "" because the
        // other branch never runs.
        if (plate != "") identity = plate
        return identity
    }

    /**
     * Removes spaces, newlines and dashes, then tries seven plate layouts in fixed order and keeps
     * the first match. If none matches, a short mixed string is accepted as it is.
     */
    private fun searchPlate(candidateText: String): String {
        var plateNumber = ""
        var match: MatchResult? = null
        var result = candidateText
        // Example: "1234 ABC" becomes "1234ABC", which matches the first pattern and is returned
        // as "1234ABC".
        result = result.trim().replace(" ", "").replace("\n", "").replace("-", "")
        val pattern = "\\d{4}[A-Z]{3}"
        var regex = Regex(pattern, setOf(RegexOption.IGNORE_CASE, RegexOption.COMMENTS))
        match = regex.find(result)
        // The nesting makes the order a priority: a later pattern is tried only when every earlier
        // one failed.
        if (match == null) {
            val pattern2 = "[A-Z]{1}\\d{4}[A-Z]{2}"
            regex = Regex(pattern2, setOf(RegexOption.IGNORE_CASE, RegexOption.COMMENTS))
            match = regex.find(result)
            if (match == null) {
                val pattern3 = "[A-Z]{2}\\d{3}[A-Z]{2}"
                regex = Regex(pattern3, setOf(RegexOption.IGNORE_CASE, RegexOption.COMMENTS))
                match = regex.find(result)
                if (match == null) {
                    val pattern4 = "\\d{3}[A-Z]{3}\\d{2}"
                    regex = Regex(pattern4, setOf(RegexOption.IGNORE_CASE, RegexOption.COMMENTS))
                    match = regex.find(result)
                    if (match == null) {
                        val pattern5 = "\\d{4}[A-Z]{2}\\d{2}"
                        regex = Regex(pattern5, setOf(RegexOption.IGNORE_CASE, RegexOption.COMMENTS))
                        match = regex.find(result)
                        if (match == null) {
                            val pattern6 = "\\d{6}[A-Z]{2}"
                            regex = Regex(pattern6, setOf(RegexOption.IGNORE_CASE, RegexOption.COMMENTS))
                            match = regex.find(result)
                            if (match == null) {
                                val pattern7 = "\\d{6}[A-Z]{1}"
                                regex = Regex(pattern7, setOf(RegexOption.IGNORE_CASE, RegexOption.COMMENTS))
                                match = regex.find(result)
                            }
                        }
                    }
                }
            }
        }
        // With no capturing groups, groupValues holds only the whole match.
        if (match != null) {
            for (group in match.groupValues) plateNumber += group.replace(" ", "").replace("<", "")
        } else if (result.length in 4..7) {
            // Fallback for 4 to 7 characters with at least one letter and one digit: "AB12" is
            // returned as "AB12", while "ABCD" returns "".
            val letterPattern = "[A-Z]{1}"
            val numberPattern = "\\d{1}"
            val regexLetters = Regex(letterPattern, setOf(RegexOption.IGNORE_CASE, RegexOption.COMMENTS))
            val regexNumbers =
                Regex(numberPattern, setOf(RegexOption.IGNORE_CASE, RegexOption.COMMENTS))
            if (regexLetters.find(result) != null &&
                    regexNumbers.find(result) != null
            ) {
                plateNumber = result.replace(" ", "").replace("<", "")
            }
        }
        return plateNumber.trim()
    }

    /**
     * Joins the searchVIN result of every block, so two VINs give "\nVIN1\nVIN2".
     */
    private fun parseVinData(document: Text): String {
        var identity = ""
        for (block in document.textBlocks) {
            val vinNumber = searchVIN(block.text)
            if (vinNumber.isNotEmpty()) {
                identity += vinNumber
            }
        }
        return identity
    }

    /**
     * Removes spaces, trims control characters and whitespace from both ends, and returns the
     * first run of 17 non-whitespace characters with a leading newline, or "" if there is none.
     */
    private fun searchVIN(candidateText: String): String {
        val VIN_CODE_PATTERN = "[\\S]{17}"
        var plateNumber = ""
        var result = candidateText
        result = result.replace(" ", "")
        // The loop first moves startPos forward past characters at or below a space, then moves
        // endPos back past them. A string made only of such characters is left whole.
        var startPos = 0
        var endPos = result.length - 1
        var hasStart = false
        var i = 0
        while (i <= endPos) {
            val c = result[if (!hasStart) i else endPos]
            if (!hasStart) {
                val startCharMatch = c.code <= ' '.code
                if (!startCharMatch) {
                    startPos = i
                    hasStart = true
                } else {
                    i++
                }
                continue
            }
            val lastCharMatch = c.code <= ' '.code
            if (!lastCharMatch) {
                break
            }
            endPos--
        }
        // Newlines inside the text survive, so the 17 characters must sit on one line: "ABCDEFGHJ
        // 12345678" becomes "ABCDEFGHJ12345678" and matches.
        val trimmedText = result.substring(startPos, endPos + 1)
        val regex = Regex(VIN_CODE_PATTERN, setOf(RegexOption.IGNORE_CASE, RegexOption.COMMENTS))
        val match = regex.find(trimmedText, 0)
        if (match != null) {
            // Only one group value exists here, so the result is "\n" followed by the 17
            // characters.
            for (i in match.groupValues.indices) {
                if (match.groupValues[i].isNotEmpty()) plateNumber += "\n"
                plateNumber += match.groupValues[i].replace(" ", "").replace("<", "")
            }
        }
        return plateNumber
    }

    /**
     * Reads QR codes whose payload is tag-like text and copies known fields into the public text
     * fields.
     */
    private fun qrCodeRecognitionAction() {
        try {
            loading()
            // Only the QR format is requested, so barcodes of other formats are not returned.
            val options = BarcodeScannerOptions.Builder()
                    .setBarcodeFormats(
                        Barcode.FORMAT_QR_CODE
                    )
                    .build()
            val detector = BarcodeScanning.getClient(options)
            val result = detector.process(firebaseImage)
            result.addOnSuccessListener { firebaseBarcodes ->
                hideLoading()
                if (!firebaseBarcodes.isEmpty()) {
                    var rawValues = ArrayList<String>()
                    for (barcode in firebaseBarcodes) {
                        val rawValue = barcode.displayValue
                        // A payload with newlines is split per line; otherwise it is split on
                        // "><", which removes those two characters from the pieces.
                        rawValues = if (rawValue!!.contains("\n")) {
                            rawValue.split("\n") as ArrayList<String>
                        } else {
                            rawValue.split("><") as ArrayList<String>
                        }
                        // The first key found in a piece wins, so "marca" is tested only after the
                        // other keys have failed.
                        for (i in rawValues.indices) {
                            when {
                                rawValues[i].contains("Matricula", ignoreCase = true) -> {
                                    // The value lies between the first ">" and the last "<":
                                    // "<matricula>AA-00-AA</matricula" yields "AA-00-AA". The key
                                    // test ignores case.
                                    plateText = rawValues[i].substring(
                                        rawValues[i].indexOf(">") + 1,
                                        rawValues[i].lastIndexOf("<")
                                    )
                                }
                                rawValues[i].contains("apelido_proprietario", ignoreCase = true) -> {
                                    clientLastNameText = rawValues[i].substring(
                                        rawValues[i].indexOf(">") + 1,
                                        rawValues[i].lastIndexOf("<")
                                    )
                                }
                                rawValues[i].contains("nomes_proprietario", ignoreCase = true) -> {
                                    clientNameText = rawValues[i].substring(
                                        rawValues[i].indexOf(">") + 1,
                                        rawValues[i].lastIndexOf("<")
                                    )
                                }
                                rawValues[i].contains("morada_proprietario", ignoreCase = true) -> {
                                    clientAddressText = rawValues[i].substring(
                                        rawValues[i].indexOf(">") + 1,
                                        rawValues[i].lastIndexOf("<")
                                    )
                                }
                                rawValues[i].contains("marca", ignoreCase = true) -> {
                                    brandText = rawValues[i].substring(
                                        rawValues[i].indexOf(">") + 1,
                                        rawValues[i].lastIndexOf("<")
                                    )
                                }
                                rawValues[i].contains("num_quadro", ignoreCase = true) -> {
                                    vinText = rawValues[i].substring(
                                        rawValues[i].indexOf(">") + 1,
                                        rawValues[i].lastIndexOf("<")
                                    )
                                }
                                rawValues[i].contains("combustivel", ignoreCase = true) -> {
                                    codeMotorTypeText = rawValues[i].substring(
                                        rawValues[i].indexOf(">") + 1,
                                        rawValues[i].lastIndexOf("<")
                                    )
                                }
                            }
                        }
                    }
                    // Called once after all QR codes are read; a later code overwrites fields set
                    // by an earlier one.
                    onFinishOCR()
                } else {
                    // An empty list gets the QR-specific message, unlike the generic not-found
                    // message used on failure.
                    val msg = activity!!.getString(R.string.title_qr_not_found)
                    Utils.showMessage(
                        msg,
                        activity!!.getString(R.string.ok),
                        activity)
                }
            }.addOnFailureListener {
                hideLoading()
                val msg = activity!!.getString(R.string.title_ocr_not_found)
                Utils.showMessage(
                    msg,
                    activity!!.getString(R.string.ok),
                    activity)
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }
    }

    /**
     * The single exit to the caller on success; failure listeners show a message instead and never
     * call it.
     */
    fun onFinishOCR() { listener.onFinishOCR() }

    /**
     * Shows the loading dialog before each asynchronous pass and keeps the returned dialog so
     * hideLoading can dismiss it.
     */
    private fun loading() {
        val cancel = DialogInterface.OnCancelListener { dialogInterface -> dialogInterface.cancel() }
        progressDialog = Utils.showNewProgressDialog(
            activity, progressDialog, activity!!.getString(R.string.title_loading))
    }

    /**
     * Must run in each success and failure listener so the dialog does not stay on screen.
     */
    private fun hideLoading() {
        // It returns without touching the dialog when the activity is finishing.
        if (Utils.checkActivityIsFinishing(activity)) return
        if (progressDialog != null) {
            progressDialog!!.dismiss()
            // The reference is cleared so the next call to loading starts with null.
            progressDialog = null
        }
    }

    companion object {
        /**
         * Shared by every instance: startReader sets it and readerProcess clears it, which pairs
         * each camera launch with one processing run.
         */
        private var loaded = false
        /**
         * Creates a timestamped temp JPEG in the app's external pictures folder, shares it through
         * the FileProvider authority and asks the camera to write into it.
         */
        @JvmStatic
        fun startReader(listener: OCRListener) {
            val timeStamp =
                    SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
            val dataDir = listener.getOCRListenerActivity()!!.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            val imageFile = File.createTempFile("IMG_" + timeStamp + "_", ".jpg", dataDir)
            // The camera app writes through this content URI, while the plain file path is what
            // cameraAction later decodes.
            val photoURI = FileProvider.getUriForFile(listener.getOCRListenerActivity()!!, "ifs.ra.fileprovider", imageFile)
            try {
                val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                // The path is stored on the listener because the OCR instance is created only
                // later, in readerProcess.
                listener.filePhotoPath = imageFile.path
                // The result returns to the activity's onActivityResult with request code CODE_CAMERA_SHOT_REQUEST (62).
                listener.getOCRListenerActivity()!!.startActivityForResult(intent, Globals.CODE_CAMERA_SHOT_REQUEST)
            } catch (e: Exception) {
                val msg1 = listener.getOCRListenerActivity()!!.getString(R.string.title_ocr_no_camera_found)
                val msg2 = listener.getOCRListenerActivity()!!.getString(R.string.ok)
                Utils.showMessage(msg1, msg2, listener.getOCRListenerActivity())
            }
            // This is set even when launching the camera threw, so the next readerProcess call
            // still goes ahead.
            loaded = true
        }

        /**
         * Call this after the camera returns. It builds the reader from the listener's mode and
         * path, then runs it only if a startReader call came first.
         */
        @JvmStatic
        fun readerProcess(listener: OCRListener) {
            val ocr = OCR(listener.getOCRListenerActivity()!!, listener, listener.reader_type)
            ocr.filePhotoPath = listener.filePhotoPath
            // Without a preceding startReader, nothing runs and listener.ocrReader is not updated.
            if (!loaded) return
            ocr.cameraAction()
            // The flag is reset so a repeated result delivery does not process the same photo
            // twice.
            loaded = false
            // The listener gets the instance so that onFinishOCR handlers can read the extracted
            // fields from it.
            listener.ocrReader = ocr
        }

    }
}
