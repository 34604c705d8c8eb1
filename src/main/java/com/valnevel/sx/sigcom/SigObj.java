package com.valnevel.sx.sigcom;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.Base64;

import com.renreria.bootstrap.lib.InvalidLicenseException;
import com.renreria.bootstrap.lib.LicenseBootstrap;
import com.renreria.bootstrap.lib.LicenseTokenException;
import com.renreria.ink.boundary.BoundaryBuilder;
import com.renreria.ink.path.PathBuilder;
import com.renreria.ink.path.PressurePathBuilder;
import com.renreria.signature.sdk.AdditionalImportIsoData;
import com.renreria.signature.sdk.R;
import com.renreria.signature.sdk.exception.SignatureSDKException;
import com.valnevel.awt.compatibility.Dimension;
import com.valnevel.awt.compatibility.Rectangle;
import com.valnevel.ax.StreamConversion;
import com.valnevel.encryption.EncryptionUtils;
import com.valnevel.graphics.EvaluationString;
import com.valnevel.graphics.Image;
import com.valnevel.iso.ISO19785_3;
import com.valnevel.iso.ISO19794_7;
import com.valnevel.iso.ISOImporter;
import com.valnevel.iso.ParseException;
import com.valnevel.iso.xml.BIRType;
import com.valnevel.pad.PenData;
import com.valnevel.sd.SigData;
import com.valnevel.signature.Render;
import com.valnevel.signature.RenderHint;
import com.valnevel.signature.SigContextRead;
import com.valnevel.signature.SigWin;
import com.valnevel.sx.AxKey;
import com.valnevel.sx.exception.ExtraDataException;
import com.valnevel.sx.exception.RenderBitmapException;
import com.valnevel.sx.exception.SigDataNotFoundException;
import com.valnevel.sx.key.IntegrityKey;
import com.valnevel.ut.Exporter;
import com.valnevel.ut.ImporterImpl;
import com.valnevel.ut.Steg;
import com.valnevel.ut.StreamId;
import com.valnevel.ut.StreamStore;
import com.valnevel.ut.exception.ExporterException;
import com.valnevel.ut.exception.ImporterException;
import com.valnevel.ut.exception.StegException;
import com.valnevel.ut.exception.StreamStoreException;
import com.valnevel.ut.integrity.StoreIntegrity;
import com.valnevel.ut.integrity.StoreIntegrityType;
import com.valnevel.ut.stream.KeyValueStream;
import com.valnevel.ut.stream.Utf8Stream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.spongycastle.operator.OperatorCreationException;
import org.spongycastle.pkcs.PKCSException;
import org.xmlpull.v1.XmlPullParserException;

public class SigObj {

    private RenderHint renderHint;
    private Context mContext;
    private StreamStore sigStore;
    private StoreIntegrity.IntegrityType xDataIntegrity;

    private String symmetricPassword;
    private PrivateKey encryptionPrivateKey;

    private PublicKey encryptionPublicKey;
    private byte[] encryptedData;

    private DataSource dataSource = DataSource.EMPTY;
    private DataDestination dataDestination = DataDestination.NONE;

    //
    // Public enums
    //
    public enum RBFlags
    {
        RenderOutputBinary(0x00000800), // output a byte[] in memory
        RenderOutputFilename(0x00001000), // outputs a jpeg/png file
        RenderOutputPicture(0x00200000),
        RenderOutputBase64(0x00002000), // output a base64 string in memory

        RenderBackgroundTransparent(0x00010000),
        RenderColor1BPP(0x00020000),
        RenderColorRGB_256(0x00040000),
        RenderColorARGB_8888(0x00080000),



        RenderEncodeData(0x00400000),

        RenderWatermark(0x00800000), // can only be used with RenderEncodeData
        RenderClipped(0x01000000),
        RenderRelative(0x02000000),
        ;


        private int value;

        RBFlags(int value) {
            this.value = value;
        }


        public int getValue() {
            return value;
        }

    }

    public enum SigElements
    {
        elt_signature(0x00000001),   // the real signature
        elt_eseal(0x00000002),
        elt_image(0x00000004),
        ;

        private int value;

        SigElements(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }


    }

    public enum TextFormat
    {
        Hex,
        Base64;

        public static TextFormat getTextFormat(int id){
            switch (id){
                case 0:return Base64;
                case 1:return Hex;
            }
            return null;
        }
    }

    public enum DataStatus
    {
        GOOD,
        NO_HASH, // no hash stored in the signature
        BAD_TYPE, // hash types don't match
        BAD_HASH, // hashes don't match
        ERROR,
        UNCERTAIN,
        SIG_MOVED
    }

    public enum CaptData {
        CaptDigitizer,
        CaptDigitizerDriver,
        CaptMachineOS,
        CaptNetworkCard
    }

    public enum TimeZone {
        TimeLocal,
        TimeGMT,
        TimeUTC;

        public static TimeZone getTimeZone(int id){
            switch (id){
                case 0:return TimeLocal;
                case 1:return TimeGMT;
                case 2:return TimeUTC;
            }
            return null;
        }
    }

    public enum DataSource{
        EMPTY,
        DYNAMIC_CAPTURE,
        FSS_DYNAMIC_CAPTURE,
        FSS_ISO,
        ISO
    }
    public enum DataDestination{
        NONE,
        FSS,
        ISO
    }


    //
    // Public methods
    //

    public SigObj(Context context) {
        mContext = context;
        xDataIntegrity = StoreIntegrity.IntegrityType.MD5;

        // create signature store
        sigStore = new StreamStore();
        renderHint = new RenderHint(sigStore);

        LicenseBootstrap.clearLicense();
    }

    // ********************************************************
    // *************   LICENSE HANDLING METHODS ***************
    // ********************************************************

    public void setLicense(String licenseToken) throws InvalidLicenseException {
        try {
            LicenseBootstrap.initLicense(mContext, licenseToken.getBytes());
        } catch (LicenseTokenException e) {
            throw new InvalidLicenseException(e.getMessage());
        }

        checkLicense();//throw if the token does not have the rights
    }

    private void checkLicense() throws InvalidLicenseException {
        if (!(LicenseBootstrap.hasRight("SIG_SDK_CORE")||LicenseBootstrap.hasRight("SIGNATURE_SDK_ACCESS"))) {
            throw new InvalidLicenseException("Invalid license");
        }
    }

    // ********************************************************
    // *************   FSS RELATED METHODS ********************
    // ********************************************************


    /**
     * Checks integrity of the signature stream using the given key.
     * @return the integrity status
     */
    public StoreIntegrity.IntegrityStatus checkIntegrity(Key key) throws InvalidLicenseException, SignatureSDKException {
        checkLicense();
        checkData();
        if (key == null) throw new IllegalArgumentException("key need a valid value");
        AxKey.BuildData data = new AxKey.BuildData(key, StoreIntegrity.IntegrityType.MD5);
        return checkIntegrity(StreamId.StreamId_ut_Integrity, data);
    }

    /**
     * Compares the \p hash given as argument with the original hash stored into the document.
     * @param hash
     * @return DataStatus.GOOD: The hashes match
     * DataStatus.NO_HASH: No hash is stored in the signature
     * DataStatus.BAD_TYPE	: The type of the hash and of the stored hash don't match, or the algorithm is not available
     * DataStatus.BAD_HASH	: The hashes don't match
     */
    public DataStatus checkSignedData(Hash hash) throws InvalidLicenseException, SignatureSDKException {
        checkLicense();
        checkData();
        if(hash==null) throw new IllegalArgumentException("hash is not valid");
        Hash hashinSig = getHash();
        if (hashinSig == null) {
            return DataStatus.NO_HASH;
        }
        try {
            if (hash.getType() != hashinSig.getType()) {
                return DataStatus.BAD_TYPE;
            } else {
                // compare two hash
                if (hashCompare(hashinSig, hash))
                    return DataStatus.GOOD;
                else
                    return DataStatus.BAD_HASH;
            }
        } catch (NoSuchAlgorithmException e) {
            return DataStatus.BAD_TYPE;
        }
    }

    /**
     * Deletes all data from the signature object.
     */
    public void clear() {
        if(sigStore != null)
           sigStore.clear();
        dataSource = DataSource.EMPTY;
        dataDestination = DataDestination.NONE;
    }

    /**
     *  Reads a file into the internal signature object.
     *
     * @param pathOfFile The name of the file to read from.
     * @throws IOException
     * @throws SigDataNotFoundException The file has no steganography data
     * @throws ImporterException
     * @throws StegException
     * @throws BadPaddingException
     * @throws NoSuchPaddingException
     * @throws PKCSException
     * @throws InvalidKeyException
     * @throws OperatorCreationException
     * @throws NoSuchAlgorithmException
     * @throws InvalidAlgorithmParameterException
     * @throws IllegalBlockSizeException
     * @throws InvalidLicenseException
     * @throws SignatureSDKException
     */
    public void readEncodedBitmapFile(String pathOfFile) throws IOException,
                                SigDataNotFoundException, ImporterException, StegException, NoSuchPaddingException,
                                PKCSException, InvalidKeyException, NoSuchAlgorithmException, OperatorCreationException,
                                BadPaddingException, IllegalBlockSizeException, InvalidAlgorithmParameterException,
                                InvalidLicenseException, SignatureSDKException {

        File file = new File(pathOfFile);
        byte[] pngFile = new byte[(int) file.length()];
        FileInputStream is = new FileInputStream(file);
        is.read(pngFile);
        is.close();
        readEncodedBitmapByteArray(pngFile);
    }

    /**
     * Decodes the internal signature object from a base64 string.
     *
     * @param encodedPng A base64 string that represents a png file with stenganography data in it.
     * @throws IOException
     * @throws SigDataNotFoundException The file has no steganography data
     * @throws ImporterException
     * @throws StegException
     * @throws PKCSException
     * @throws NoSuchPaddingException
     * @throws OperatorCreationException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws InvalidAlgorithmParameterException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws InvalidLicenseException
     * @throws SignatureSDKException
     */
    public void readEncodedBitmapBase64(String encodedPng)
                                throws IOException, SigDataNotFoundException, ImporterException, StegException,
                                NoSuchPaddingException, PKCSException, InvalidKeyException, NoSuchAlgorithmException,
                                OperatorCreationException, BadPaddingException, IllegalBlockSizeException,
                                InvalidAlgorithmParameterException, InvalidLicenseException, SignatureSDKException {

        byte[] buff = Base64.decode(encodedPng, Base64.DEFAULT);

        readEncodedBitmapByteArray(buff);
    }

    /**
     * Decodes the internal signature object from a byte[].
     * @param bytes A array of bytes that holds a png file with steganography data in it.
     * @throws IOException
     * @throws SigDataNotFoundException The file has no steganography data
     * @throws ImporterException
     * @throws StegException
     * @throws InvalidAlgorithmParameterException
     * @throws PKCSException
     * @throws NoSuchAlgorithmException
     * @throws NoSuchPaddingException
     * @throws BadPaddingException
     * @throws OperatorCreationException
     * @throws InvalidKeyException
     * @throws IllegalBlockSizeException
     * @throws InvalidLicenseException
     * @throws SignatureSDKException
     */
    public void readEncodedBitmapByteArray(byte[] bytes)
                throws IOException, SigDataNotFoundException, ImporterException, StegException,
                InvalidAlgorithmParameterException, PKCSException, NoSuchAlgorithmException, NoSuchPaddingException,
                BadPaddingException, OperatorCreationException, InvalidKeyException,
                IllegalBlockSizeException, InvalidLicenseException, SignatureSDKException {
        checkLicense();
        Image pngImage = new com.valnevel.graphics.Image(bytes);
        stegDecode(pngImage);
    }

    /**
     * Renders the signature into an image.
     * @param aFileName The output file name, required with #RenderOutputFilename
     * @param aWidth The width of the output image. See #RBFlags Render options
     * @param aHeight The height of the output image. See #RBFlags Render options
     * @param aMimeType The output image mime type (image/jpeg, image/png).\n
     * @param lineWidth The line width of the strokes. The line width is related to the pressure information saved into the signature stream.\n
     * The mininum line width is half of this value.
     * @param strokeColor Color of the strokes.
     * @param bgColor Color of the background.
     * @param hPadding The horizontal axis padding, meansured in millimeters.
     * @param vPadding The vertical axis padding, meansured in millimeters.
     * @param flags It determines some options about the output. This operation is an OR between values of RBFlags.
     * @return The rendered output
     * @throws IOException
     * @throws ExporterException
     * @throws RenderBitmapException
     * @throws NoSuchPaddingException
     * @throws NoSuchAlgorithmException
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     * @throws InvalidAlgorithmParameterException
     * @throws InvalidKeyException
     * @throws InvalidKeySpecException
     * @throws InvalidLicenseException
     * @throws SignatureSDKException
     */
    public RenderBitmapOutput renderBitmap(
                String aFileName, int aWidth, int aHeight, String aMimeType,
                float lineWidth, int strokeColor, int bgColor, float hPadding, float vPadding, int flags)
                throws IOException, ExporterException, RenderBitmapException,
                BadPaddingException, IllegalBlockSizeException,
                NoSuchPaddingException, InvalidKeyException, NoSuchAlgorithmException,
                InvalidAlgorithmParameterException, InvalidKeySpecException,InvalidLicenseException, SignatureSDKException {

        checkLicense();
        checkData();

        if (((flags & RBFlags.RenderOutputFilename.getValue()) != 0
                && (aFileName == null || aFileName.isEmpty()))) {
            throw new IllegalArgumentException("Output filename cannot be empty");
        } else if (!dimsValid(aWidth, aHeight, flags)) {
            throw new IllegalArgumentException("Invalid dimensions");
        } else if (aMimeType == null || aMimeType.isEmpty()) {
            throw new IllegalArgumentException("Invalid mimetype");
        }

        Bitmap.CompressFormat mimeType = null;

        if ("image/jpeg".equalsIgnoreCase(aMimeType)) {
            mimeType = Bitmap.CompressFormat.JPEG;
        } else if ("image/png".equalsIgnoreCase(aMimeType)) {
            mimeType = Bitmap.CompressFormat.PNG;
        } else {
            throw new IllegalArgumentException("mimetype not supported");
        }

        if (lineWidth <= 0) {
            throw new IllegalArgumentException("Bad ink width");
        }

        if (!paddingValid(hPadding, vPadding, flags)) {
            throw new IllegalArgumentException("Bad padding");
        }

        if (!flagsValid(flags)) {
            throw new IllegalArgumentException("Bad flags");
        }

        if (checkEncoding(flags, aMimeType) == false) {
            throw new IllegalArgumentException("Bad encoding options");
        }

        if (isCaptured() == false) {
            throw new IllegalArgumentException("No captured signature");
        }

        BitmapDimensions bmpDims = calcBitmapDimensions(aWidth, aHeight,
                hPadding, vPadding, lineWidth, flags);

        if (bmpDims == null) {
            throw new RenderBitmapException("Bad dimensions");
        }

        // setup pen
        float fillable_width = lineWidth * 0.5f;

        PressurePathBuilder builder = new PressurePathBuilder();
        builder.setNormalizationConfig(0.f, 1.f);
        builder.setMovementThreshold(2);
        builder.setPropertyConfig(PathBuilder.PropertyName.Width, fillable_width, lineWidth, Float.NaN, Float.NaN, PathBuilder.PropertyFunction.Sigmoid, 1f, false);
        BoundaryBuilder bb = new BoundaryBuilder();

        Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
        if ((flags & RBFlags.RenderColorRGB_256.getValue()) != 0) {
            bitmapConfig = Bitmap.Config.RGB_565;
        }
        Bitmap bitmap = Bitmap.createBitmap(bmpDims.bmpSize.width, bmpDims.bmpSize.height,
                bitmapConfig);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);

        if ((flags & RBFlags.RenderBackgroundTransparent.getValue()) != 0) {
            paint.setColor(Color.TRANSPARENT);
        } else {
            paint.setColor(bgColor);
        }
        canvas.drawPaint(paint);

        if ((flags & RBFlags.RenderWatermark.getValue()) != 0) {
            addWatermark(mContext.getResources(), bitmap);
        }

        if (renderHint.isSet(RenderHint.Hint.Evaluation)) {
            EvaluationString.drawString(mContext.getString(R.string.evaluation_string), canvas, bmpDims.bmpSize.width, bmpDims.bmpSize.height);
        }

        Render render = new Render();
        boolean clipDisplayedArea = false;

        boolean relative = (flags & RBFlags.RenderRelative.getValue()) != 0;
        boolean doClip = (flags & RBFlags.RenderClipped.getValue()) != 0;

        if (relative || doClip){
            clipDisplayedArea = true;
        }


        if(relative){
            render.mode = Render.Mode.scaled; render.scale = 100;
        }else{
            render.mode = Render.Mode.fit_rect;
        }

        render.rc = bmpDims.rcSig;
        render.speed = false;
        render.inkWidth = lineWidth;
        render.hiMetric = false;
        render.context = mContext;
        if (clipDisplayedArea) {
            render.displayedAreaOnly = true;
        }

        render(render, builder, bb, 1.f, false,
                relative);

        paint.setColor(strokeColor);
        Path boundaryPath = bb.getBoundary().createPath();
        canvas.drawPath(boundaryPath, paint);

        if ((flags & RBFlags.RenderColor1BPP.getValue()) != 0) {
            bitmap = bitmapToMono(bitmap);
        }

        RenderBitmapOutput output = writeImage(bitmap, flags, mimeType,
                aFileName);
        bitmap.recycle();
        return output;
    }

    /**
     * Returns additional information data according the parameter.
     * @param field Specify the field is required.
     * @return CaptDigitizerDriver Digitizer driver.\n
     *          CaptDigitizer	Digitizer.\n
     *          CaptMachineOS	Operating system.\n
     *          CaptNetworkCard	Network card.
     * @throws InvalidLicenseException
     * @throws SignatureSDKException
     */
    public String additionalData(CaptData field) throws InvalidLicenseException, SignatureSDKException {
        checkLicense();
        checkData();
        if(field==null){
            throw new IllegalArgumentException("Invalid required data");
        }

        SigContextRead reader = new SigContextRead(sigStore);
        switch (field) {
            case CaptDigitizer:
                return reader.digitizer();
            case CaptDigitizerDriver:
                return reader.driver();
            case CaptMachineOS:
                return reader.machineOS();
            case CaptNetworkCard:
                return reader.nic();
            default:
                break;
        }
        return null;
    }

    /**
     * Returns if the signature is crossed out, has bad integrity or has been moved.
     * @return true if crossed out.
     * @throws InvalidLicenseException
     * @throws SignatureSDKException
     */
    public boolean crossedOut() throws InvalidLicenseException, SignatureSDKException {
        checkLicense();
        checkData();
        return  isCrossedOut() ;
    }

    /**
     * Returns value extra data according the key parameter.
     * @param key The key that index the extra data.
     * @return The value according the key provided.
     * @throws InvalidLicenseException
     * @throws SignatureSDKException
     */
    public String extraData(String key) throws InvalidLicenseException, SignatureSDKException {

        checkLicense();
        checkData();
        KeyValueStream sdextraStream = sigStore.getStream(StreamId.StreamId_sd_extra_data_stream, KeyValueStream.class);
        if (sdextraStream != null) {
            return sdextraStream.getValue(key);
        }
        return null;
    }

    /**
     * Sets extra data to be later add to the signature object.
     * @param key The extra data key. If the key already exists an ExtraDataException  is thrown
     * @param value The value of the extra data.
     * @throws InvalidLicenseException
     * @throws SignatureSDKException
     * @throws ExtraDataException If the key already exists or the integrity check fails
     */
    public void extraData(String key, String value) throws InvalidLicenseException, SignatureSDKException {

        checkLicense();
        checkData();

        if(key == null || key.isEmpty()){throw new IllegalArgumentException("Invallid key value");}

        StoreIntegrity.IntegrityStatus status = checkIntegrity(StreamId.StreamId_sd_ExtraHash);

        KeyValueStream sdextraStream = sigStore.modifyStream(StreamId.StreamId_sd_extra_data_stream, KeyValueStream.class);
        if(sdextraStream != null){
            //checked integrity before modify
            if(status != StoreIntegrity.IntegrityStatus.OK){
                throw new ExtraDataException("Bad integrity");
            }
            if(sdextraStream.getValue(key)!=null){
                throw new ExtraDataException("The key already existed");
            }
            sdextraStream.setValue(key,value);
        }else{
            if(status != StoreIntegrity.IntegrityStatus.MISSING){
                throw new ExtraDataException("Integrity data encountred, it should be no integrity set");
            }
            sdextraStream = new KeyValueStream(StreamId.StreamId_sd_extra_data_stream);
            sdextraStream.setValue(key,value);

            try {
                sigStore.addStream(sdextraStream);
            } catch (StreamStoreException e) {
                e.printStackTrace();
            }
        }
        StoreIntegrityType integrity = new StoreIntegrityType(xDataIntegrity, sigStore, StreamId.StreamId_sd_ExtraHash, null);
        try {
            integrity.set();
        } catch (NoSuchAlgorithmException e) {
            throw new ExtraDataException("MD5 not implemented");
        } catch (StreamStoreException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the height of the signature after the exclusion of any padding to the original signed information.
     * @return The height of the signature (0 if not available)
     * @throws InvalidLicenseException
     * @throws SignatureSDKException
     */
    public int height() throws InvalidLicenseException, SignatureSDKException{
        checkLicense();
        checkData();
        Dimension dm = size(false, false, 0);
        return ((dm != null) ? dm.height : 0);
    }

    /**
     * Returns if there a signature loaded into the memory.
     * @return true if the signature is captured.
     * @throws InvalidLicenseException
     * @throws SignatureSDKException
     */
    public boolean isCaptured() throws InvalidLicenseException, SignatureSDKException {
        checkLicense();
        checkData();
        boolean captured = false;
        captured = sigStore.streamExists(StreamId.StreamId_sd_Driver);
        if (captured == false) {
            captured = sigStore.streamExists(StreamId.StreamId_sd_XposData);
        }
        return captured;
    }

    /**
     * Returns the signature as byte array with signature data encrypted if need.
     * @return A byte array.
     * @throws ExporterException
     * @throws NoSuchPaddingException
     * @throws IOException
     * @throws InvalidAlgorithmParameterException
     * @throws NoSuchAlgorithmException
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     * @throws InvalidKeyException
     * @throws InvalidKeySpecException
     * @throws InvalidLicenseException
     * @throws SignatureSDKException
     */
    public byte[] sigData() throws ExporterException, NoSuchPaddingException,
            IOException, InvalidAlgorithmParameterException,
            NoSuchAlgorithmException, IllegalBlockSizeException,BadPaddingException,
            InvalidKeyException, InvalidKeySpecException, InvalidLicenseException, SignatureSDKException {

        checkLicense();
        checkData();

        if(canSaveFSS()==false){
            throw new SignatureSDKException("Cannot save as FSS when previously exported as ISO");
        } else  {
            dataDestination = DataDestination.FSS;
        }

        Exporter exporter = new Exporter();
        sigStore.archive(exporter);
        int iVecLen = exporter.m_vector.size();
        byte[] txtBuffer = new byte[iVecLen];
        for (int i = 0; i < iVecLen; i++)
            txtBuffer[i] = exporter.m_vector.get(i);

        return encrypt(txtBuffer);

    }

    /**
     * Appends the signature data to the signature object. If signature data has been encrypted
     * the decryption key must be added first to the object using the proper method
     * @param data
     *            A byte array containing the signature data, (optionally) encrypted.
     * @throws ImporterException
     * @throws NoSuchPaddingException
     * @throws InvalidAlgorithmParameterException
     * @throws IOException
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws PKCSException
     * @throws OperatorCreationException
     * @throws InvalidLicenseException
     * @throws SignatureSDKException
     */
    public void sigData(byte[] data) throws ImporterException, NoSuchPaddingException,
            InvalidAlgorithmParameterException, IOException, IllegalBlockSizeException, BadPaddingException,
            NoSuchAlgorithmException, InvalidKeyException, PKCSException, OperatorCreationException,
            InvalidLicenseException, SignatureSDKException {

        checkLicense();
        clear();
        byte[] bytes = decrypt(data);
        if(bytes!=null) {
            StreamConversion.BytesToStrmStore(bytes, sigStore);
        }
        setDataSourceFromFSS();
    }

    /**
     * Returns the signature as text with signature data encrypted if need.
     * @param format Text format uses when it returned, see #TextFormat
     * @return The signature as a base64 or hexadecimal string
     * @throws ExporterException
     * @throws NoSuchPaddingException
     * @throws InvalidKeyException
     * @throws IOException
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     * @throws NoSuchAlgorithmException
     * @throws InvalidAlgorithmParameterException
     * @throws InvalidKeySpecException
     * @throws InvalidLicenseException
     * @throws SignatureSDKException
     */
    public String sigText(TextFormat format) throws ExporterException, NoSuchPaddingException,
            InvalidKeyException, IOException, IllegalBlockSizeException,BadPaddingException,
            NoSuchAlgorithmException, InvalidAlgorithmParameterException,
            InvalidKeySpecException, InvalidLicenseException, SignatureSDKException {

        boolean isB64 = TextFormat.Base64.equals(format);
        byte[] bytes = sigData();
        String result = null;

        if (isB64) {
            result = Base64.encodeToString(bytes, Base64.DEFAULT);
        } else {
            StringBuilder sb = new StringBuilder(bytes.length);
            for (byte b : bytes) {
                sb.append(String.format("%02X", b));
            }
            result = sb.toString();
        }
        return result;
    }

    /**
     * Appends the signing data to the signature object.
     * The sigText have to be in the format specified by TextFormat.
     * @param text
     * @throws ImporterException
     * @throws NoSuchPaddingException
     * @throws InvalidAlgorithmParameterException
     * @throws IOException
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws PKCSException
     * @throws OperatorCreationException
     * @throws InvalidLicenseException
     * @throws SignatureSDKException
     */
    public void sigText(String text) throws ImporterException, NoSuchPaddingException, InvalidAlgorithmParameterException,
            IOException, IllegalBlockSizeException, BadPaddingException, NoSuchAlgorithmException,
            InvalidKeyException, PKCSException, OperatorCreationException, InvalidLicenseException,
            SignatureSDKException {
        String testBase64;

        if(symmetricPassword != null && symmetricPassword.isEmpty() == false){
            // encrypted data exported in hex format
            testBase64 = "776773734145535F";
        }else if(encryptionPublicKey != null){
            // encrypted data exported in hex format
            testBase64 = "776773735253415F";
        }else{
            // not encrypted data exported in hex format
            testBase64 = "4653";
        }

        if (text != null) {
            byte[] ab;
            if (text.startsWith(testBase64)) {
                ab = StreamConversion.hexStringToByteArray(text);
            } else // in Base64 format
            {
                ab = Base64.decode(text, Base64.DEFAULT);
            }
            sigData(ab);
        }
    }

    /**
     * Returns the time when signature has been captured.
     * @param tzone Type of time returned Local, GMT or Coordinated Universal Time. See #TimeZone
     * @return The date-time when the signature was captured, according the tzone param.
     * It will return null when it does not make sense at all.
     * @throws InvalidLicenseException
     * @throws SignatureSDKException
     */
    public Date when(TimeZone tzone) throws InvalidLicenseException, SignatureSDKException{
        checkLicense();
        checkData();

        long millisecs = 0;
        Date date = null;

        if (tzone == null) {
            throw new IllegalArgumentException("Invalid time zone");
        }

        SigContextRead reader = new SigContextRead(sigStore);
        SigContextRead.TimeInfo tInfo = reader.when();
        if (tInfo != null) {
            switch (tzone) {
                case TimeLocal:
                    millisecs = tInfo.localTime * 1000L;
                    break;
                case TimeUTC:
                case TimeGMT:
                    millisecs = tInfo.localTime * 1000L - (tInfo.offset * 60 * 1000);
                    break;
            }
            date = new Date(millisecs);
        }

        return date;
    }

    /**
     * Returns Author/Signer of the signature object.
     * @return Name of the signature author
     * @throws SignatureSDKException
     * @throws InvalidLicenseException
     */
    public String who() throws SignatureSDKException, InvalidLicenseException {
        checkLicense();
        checkData();
        SigContextRead reader = new SigContextRead(sigStore);
        return reader.who();
    }

    /**
     * Returns reason/purpose of signature.
     * @return Purpose of signature
     * @throws InvalidLicenseException
     * @throws SignatureSDKException
     */
    public String why() throws InvalidLicenseException, SignatureSDKException{
        checkLicense();
        checkData();
        SigContextRead reader = new SigContextRead(sigStore);
        return reader.why();
    }

    /**
     * Returns the width of the signature after the exclusion of any padding to the original signed information.
     * @return The width of the signature (0 if not available)
     * @throws InvalidLicenseException
     * @throws SignatureSDKException
     */
    public int width() throws InvalidLicenseException, SignatureSDKException {
        checkLicense();
        checkData();
        Dimension dm = size(false, false,  0 );
        return ((dm != null) ? dm.width : 0);
    }

    // *****************************************************************
    // *********************  ISO RELATED METHODS *********************
    // ****************************************************************

    /**
     * Returns the ISO/IEC 19794-7 standard representation of signature as a byte array.
     * To import ISO/IEC 19794-7 in the signature object use importIsoBinary(byte[] iso, AdditionalImportIsoData data)
     * @throws InvalidLicenseException
     * @throws SignatureSDKException
     * @throws ParseException
     * @return The signature as a byte array.
     */
    public byte[] exportIsoBinary() throws InvalidLicenseException, SignatureSDKException, ParseException {

        if (LicenseBootstrap.hasRight("SIG_SDK_ISO") == false) {
            throw  new InvalidLicenseException("License does not allow ISO operation");
        }

        if(isCaptured()==false){
            throw new SignatureSDKException("Not signature to export");
        }

        if(canSaveISO()==false){
            throw new SignatureSDKException("Cannot save ISO if previously saved as FSS");
        } else{
            dataDestination = DataDestination.ISO;
        }

        Exporter exporter = new Exporter();

        ISO19794_7.write(sigStore,exporter);
        int iVecLen = exporter.m_vector.size();
        byte[] txtBuffer = new byte[iVecLen];
        for (int i = 0; i < iVecLen; i++)
            txtBuffer[i] = exporter.m_vector.get(i);

        return txtBuffer;

    }

    /**
     * Returns the ISO/IEC 19794-7 standard representation of signature as a string.
     * To import ISO/IEC 19794-7 in the signature object use importIsoXml(String iso, AdditionalImportIsoData data)
     * @throws InvalidLicenseException
     * @throws SignatureSDKException
     * @throws ParseException
     * @return The signature as a string.
     */
    public String exportIsoXml() throws InvalidLicenseException, SignatureSDKException, ParseException {

        if (LicenseBootstrap.hasRight("SIG_SDK_ISO") == false) {
            throw  new InvalidLicenseException("License does not allow ISO operation");
        }

        if(isCaptured()==false){
            throw new SignatureSDKException("Not signature to export");
        }

        if(canSaveISO()==false){
            throw new SignatureSDKException("Cannot save ISO if previously saved as FSS");
        } else{
            dataDestination = DataDestination.ISO;
        }

        return ISO19785_3.write(sigStore);
    }


    /**
     * Import the ISO/IEC 19794-7 standard representation of signature from a byte array.
     * To import ISO/IEC 19794-7 in the signature object use importIsoBinary(byte[] iso, AdditionalImportIsoData data)
     * @param iso The byte array to import.
     * @param data allows to specify metadata on 'who' that are not in original FSS format
     * @throws ParseException
     * @throws SignatureSDKException
     */
    public void importIsoBinary(byte[] iso, AdditionalImportIsoData data)throws ParseException, SignatureSDKException {
        ISO19794_7.BDB bdb = new ISO19794_7.BDB();
        ISOImporter importer = new ISOImporter( iso );
        bdb.read(importer);
        // clear store use
        sigStore.clear();

        //check null object
        if(data!=null) {
            //check null date time
            if(data.getWhen()==null){
                data.setWhen(new Date());
            }
        }else{
            //useDefaultAdditionalData
            data = new AdditionalImportIsoData();
            data.setWhen(new Date());
        }

        ISO19794_7.isoToStreamStore(bdb, sigStore,data);

        if(data!=null){
            Map<String,String> extra = data.getExtraData();
            if(extra != null){
                for (Map.Entry<String,String> entry : extra.entrySet()){
                    try {
                        extraData(entry.getKey(), entry.getValue());
                    } catch (InvalidLicenseException e) {
                        throw new SignatureSDKException(e.getMessage());
                    }
                }
            }
        }

        dataSource = DataSource.ISO;
    }

    /**
     * Import the ISO/IEC 19794-7 standard representation of signature from a string.
     * To import ISO/IEC 19794-7 in the signature object use importIsoBinary(byte[] iso, AdditionalImportIsoData data)
     * @param iso The XML string to import.
     * @param data allows to specify metadata on 'who' that are not in original FSS format
     * @throws ParseException
     * @throws SignatureSDKException
     */
    public void importIsoXml(String iso,AdditionalImportIsoData data)throws ParseException, SignatureSDKException {

        ISO19794_7.BDB bdb;
        try {
            BIRType birType = ISO19785_3.read( iso );
            byte [] binary = Base64.decode(birType.getBDB().getBytes(),Base64.DEFAULT);
            ISOImporter importer = new ISOImporter( binary );
            bdb = new ISO19794_7.BDB();
            bdb.read(importer);

            // clear store use
            sigStore.clear();

            //retrieve the creationDate from the ISO data as the signature creation time.
            if(birType!=null && birType.getBDBInfo()!=null) {
                String sDate = birType.getBDBInfo().getCreationDate();
                try {
                    Date creationDate = ISO19785_3.getISO8601UTCDate(sDate);
                    if (data != null) {
                        if (data.getWhen() == null) {
                            data.setWhen(creationDate);
                        }
                    } else {
                        data = new AdditionalImportIsoData();
                        data.setWhen(creationDate);
                    }

                } catch (java.text.ParseException e) {
                    throw new SignatureSDKException(e.getMessage());
                }
            }

            ISO19794_7.isoToStreamStore(bdb, sigStore,data);

            if(data!=null){
                Map<String,String> extra = data.getExtraData();
                if(extra != null){
                    for (Map.Entry<String,String> entry : extra.entrySet()){
                        try {
                            extraData(entry.getKey(), entry.getValue());
                        } catch (InvalidLicenseException e) {
                            throw new SignatureSDKException(e.getMessage());
                        }
                    }
                }
            }
            dataSource = DataSource.ISO;
        } catch (XmlPullParserException | IOException e) {
            throw new ParseException(e.getMessage());
        }

    }

    // ********************************************************
    // *************   ENCRYPTION RELATED METHODS *************
    // ********************************************************

    /**
     * Associates a symmetric password to the signature object allowing the encryption and
     * decryption of signature data.
     * @param password Password used to encrypt data.
     *  If the supplied password is null or empty, it deletes any existing key
     * @throws InvalidLicenseException
     * @throws IOException
     * @throws NoSuchPaddingException
     * @throws ImporterException
     * @throws PKCSException
     * @throws OperatorCreationException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     * @throws InvalidAlgorithmParameterException
     * @throws SignatureSDKException
     */
    public void setSimmetryPassword(String password) throws IOException, InvalidLicenseException, NoSuchAlgorithmException, InvalidKeyException,
            InvalidAlgorithmParameterException, NoSuchPaddingException, BadPaddingException, ImporterException,
            OperatorCreationException, PKCSException, IllegalBlockSizeException, SignatureSDKException {
        if(password==null || password.isEmpty()){
            encryptedData = null;
            symmetricPassword =null;
        }else{
            this.symmetricPassword = password;
            if(encryptedData!=null){
                sigData(encryptedData);
                encryptedData=null;
            }
        }
    }

    /**
     * Sets the public key used to encrypt the signature data.
     * @param publicKeyBase64 RSA public key in base 64 format; null or empty clears it
     * @throws InvalidKeySpecException
     * @throws NoSuchAlgorithmException
     * @throws InvalidLicenseException
     */
    public void setEncryptionPublicKey(String publicKeyBase64) throws InvalidKeySpecException,
            NoSuchAlgorithmException, InvalidLicenseException {
        checkLicense();
        if(publicKeyBase64==null || publicKeyBase64.isEmpty()){
            encryptionPublicKey = null;
        }else{
            encryptionPublicKey = EncryptionUtils.getPublicKey(publicKeyBase64);
        }
    }

    /**
     * Sets the public key used to encrypt the signature data.
     * @param publicKeyFile A file with the RSA public key; null clears it
     * @throws InvalidKeySpecException
     * @throws NoSuchAlgorithmException
     * @throws IOException
     * @throws InvalidLicenseException
     */
    public void setEncryptionPublicKey(File publicKeyFile) throws InvalidKeySpecException,
            NoSuchAlgorithmException, IOException, InvalidLicenseException {
        checkLicense();
        if(publicKeyFile!=null){
            encryptionPublicKey = EncryptionUtils.getPublicKey(publicKeyFile);
        }else{
            encryptionPublicKey = null;
        }
    }

    /**
     * Sets the private key used to decrypt the signature data and decrypts any pending encrypted data.
     * @param privateKeyBase64 The private key; null or empty clears it
     * @param password The password of the private key
     * @throws IOException
     * @throws OperatorCreationException
     * @throws PKCSException
     * @throws InvalidLicenseException
     * @throws SignatureSDKException
     * @throws ImporterException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws NoSuchPaddingException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws InvalidAlgorithmParameterException
     */
    public void setEncryptionPrivateKey(String privateKeyBase64, String password) throws IOException,
            OperatorCreationException, PKCSException, InvalidLicenseException, SignatureSDKException,
            ImporterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException,
            BadPaddingException, IllegalBlockSizeException, InvalidAlgorithmParameterException{
        checkLicense();
        if(privateKeyBase64==null || privateKeyBase64.isEmpty()){
            encryptedData = null;
            encryptionPrivateKey = null;
        }else{
            encryptionPrivateKey = EncryptionUtils.getPrivateKey(privateKeyBase64,password);
            if(encryptionPrivateKey==null){
                throw new SignatureSDKException("Invalid private key");
            }
            if(encryptedData!=null){
                sigData(encryptedData);
                encryptedData=null;
            }
        }
    }

    public void setEncryptionPrivateKeyFile(File privateKeyFile, String password) throws IOException,
            OperatorCreationException, PKCSException,
            ImporterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException,
            BadPaddingException, IllegalBlockSizeException, InvalidAlgorithmParameterException, InvalidLicenseException, SignatureSDKException {

        checkLicense();

        if(privateKeyFile!=null){
            encryptionPrivateKey = EncryptionUtils.getPrivateKey(privateKeyFile,password);
            if(encryptionPrivateKey==null){
                throw new SignatureSDKException("Invalid private key");
            }
            if(encryptedData!=null){
                sigData(encryptedData);
                encryptedData=null;
            }
        }else{
            encryptedData = null;
            encryptionPrivateKey = null;
        }
    }

    public boolean canDecrypt(){
        return (symmetricPassword != null || encryptionPrivateKey !=null);
    }

    public boolean canEncrypt() {
        return (symmetricPassword != null || encryptionPublicKey!=null);
    }

    public boolean isEncrypted(){
        return  encryptedData!=null;
    }


    // ********************************************************
    // ************ DYNAMIC CAPTURE RELATED METHODS ***********
    // ********************************************************

    /**
     * Generates a signature from captured pen data.
     * @param keyType Integrity type id of the key, or -1 for no key
     * @param hashType Integrity type id of the hash, or -1 for no hash
     * @param keyData Data of the key
     * @param hashedData Data to be hashed; no hash is used when null
     * @param penData Captured pen data; trailing entries are trimmed
     * @param width Width passed to the capture
     * @param height Height passed to the capture
     * @param signerName The name of the person signing the signature
     * @param reason The reason for the signature. or purpose of this signature.
     * @throws SignatureSDKException
     * @throws InvalidLicenseException
     */
    public void generateSignature(int keyType, int hashType,
                                  byte[] keyData, byte[] hashedData, List<PenData> penData
            , int width, int height
            , String signerName, String reason
            )throws SignatureSDKException, InvalidLicenseException {

        checkLicense();
        DynamicCapture dc = new DynamicCapture();
        DynamicCapture.CaptureResult result;
        try{
            // Object to stored information to generate the signature
            SigCtl sigCtl = new SigCtl(this);

            Key key = null;
            if(keyType != -1) {
                key = new Key();
                key.set(StoreIntegrity.IntegrityType.getType(keyType), keyData);
            }

            Hash hash = null;
            if(hashType != -1 && hashedData != null) {
                hash = new Hash();
                hash.setType(StoreIntegrity.IntegrityType.getType(hashType));
                hash.add(hashedData);
            }

            // remove useless penDatas, keeping one entry after the last isSw() entry
            int currLastIndexUsefulPenData = 0;
            for (int i = penData.size()-1; i >= 0; i--) {
                if(penData.get(i).isSw()){
                    currLastIndexUsefulPenData = i+1;
                    break;
                }
            }

            while (penData.size() > currLastIndexUsefulPenData+1) {
                penData.remove(penData.size()-1);
            }

            PenData[] penArray = penData.toArray(new PenData[penData.size()]);

            // Generate signature with S/W
            result = dc.doCapture(sigCtl, penArray, mContext,
                                        width,  height, signerName, reason,
                                        null, hash, key);

            if(result != DynamicCapture.CaptureResult.Ok){
                throw new SignatureSDKException("Error capturing signature "+result.toString());
            }

            dataSource = DataSource.DYNAMIC_CAPTURE;
            dataDestination = DataDestination.NONE;
        }catch(Exception e){
            throw new SignatureSDKException(e.getMessage());
        }
    }

    //
    // Private methods
    //

    private void stegDecode(Image image) throws SigDataNotFoundException, ImporterException, StegException,
            IOException, NoSuchAlgorithmException, InvalidKeyException, InvalidAlgorithmParameterException,
            NoSuchPaddingException, BadPaddingException, OperatorCreationException, PKCSException,
            IllegalBlockSizeException, SignatureSDKException {

        byte[] finalImage = Steg.decode(image);

        if(finalImage == null){
            throw new SigDataNotFoundException();
        }

        byte[] originalFSS = decrypt(finalImage);

        // null when the data is encrypted and no key is set
        if(originalFSS != null){
            // we need to clear the store here because this alters sigStore
            clear();
            sigStore = BytesToStrmStore(originalFSS);
            renderHint = new RenderHint(sigStore);
            setDataSourceFromFSS();
        }

    }

    private StreamStore BytesToStrmStore(byte[] aSssBuffer) throws ImporterException {

        StreamStore sigStore = new StreamStore();
        if (aSssBuffer == null) new IllegalArgumentException("Invalid byte array");

        sigStore.archive(new ImporterImpl(aSssBuffer));
        return sigStore;
    }

    private BitmapDimensions calcBitmapDimensions(int aWidth, int aHeight,
                                                         float aHPadding, float aVPadding, float lineWidth, int aFlags) {
        Dimension dim;
        BitmapDimensions ctx = null;

        boolean clipped = (aFlags & RBFlags.RenderClipped.getValue()) != 0;
        boolean relative = (aFlags & RBFlags.RenderRelative.getValue()) != 0;
        dim = size(clipped, relative, 0);
        if (dim == null) {
            return null; }
        ctx = new BitmapDimensions();

        if (aWidth < 0) { // negative width/height give the resolution in dpi
            int wDpi = -aWidth;
            int hDpi = -aHeight;
            if (aHPadding < 0.f) {
                ctx.rcSig.x = (int) (((-aHPadding + lineWidth) * (wDpi / 25.4f)));
                ctx.rcSig.y = (int) (((-aVPadding + lineWidth) * (hDpi / 25.4f)));
            } else {
                ctx.rcSig.x = (int) (aHPadding + wDpi / 25.4f * lineWidth);
                ctx.rcSig.y = (int) (aVPadding + lineWidth * (hDpi / 25.4f));
            }
            float f1 = (wDpi / 100.f / 25.4f);
            float f2 = (hDpi / 100.f / 25.4f);
            int bUseWidth = (int) (dim.width * f1);
            int bUseHeight = (int) (dim.height * f2);

            ctx.rcSig.width = ctx.rcSig.x + bUseWidth;
            ctx.rcSig.height = ctx.rcSig.y + bUseHeight;

            ctx.bmpSize.width = (ctx.rcSig.x + ctx.rcSig.x + bUseWidth);
            ctx.bmpSize.height = (ctx.rcSig.y + ctx.rcSig.y + bUseHeight);

            ctx.bmpSize.width += ctx.bmpSize.width & 0x01; // round up to even
            ctx.dpiX = wDpi;
            ctx.dpiY = hDpi;
        } else {
            ctx.bmpSize.width = aWidth;
            ctx.bmpSize.height = aHeight;

            if (aHPadding < 0.f) {
                float bWidth = -aHPadding;
                float bHeight = -aVPadding;
                bWidth += dim.width / 100.f;
                bHeight += dim.height / 100.f;
                bWidth += 2 * lineWidth;
                bHeight += 2 * lineWidth;
                bHeight /= 25.4f;

                ctx.dpiX = ctx.bmpSize.width / (bWidth / 25.4f);
                ctx.dpiY = ctx.bmpSize.height / bHeight;
                if (ctx.dpiY > ctx.dpiX) {
                    ctx.dpiY = ctx.dpiX;
                } else {
                    ctx.dpiX = ctx.dpiY;
                }

                ctx.rcSig.x = (int) ((-aHPadding + lineWidth) / 25.4f * ctx.dpiX);
                ctx.rcSig.y = (int) ((-aVPadding + lineWidth) / 25.4f * ctx.dpiY);

                ctx.rcSig.width = ctx.bmpSize.width - ctx.rcSig.x;
                ctx.rcSig.height= ctx.bmpSize.height - ctx.rcSig.y;

            } else {
                int bWidth = ctx.bmpSize.width - ((int) aHPadding * 2);
                int bHeight = ctx.bmpSize.height - ((int) aVPadding * 2);

                float dimWidth = dim.width / 100.f;
                float dimHeight = dim.height / 100.f;
                dimWidth += 2 * lineWidth;
                dimHeight += 2 * lineWidth;
                dimHeight /= 25.4f;

                ctx.dpiX = bWidth / (dimWidth / 25.4f);
                ctx.dpiY = bHeight / dimHeight;
                if (ctx.dpiY > ctx.dpiX) {
                    ctx.dpiY = ctx.dpiX;
                } else {
                    ctx.dpiX = ctx.dpiY;
                }
                if (ctx.dpiX < 1.f) {
                    ctx.dpiY = ctx.dpiX = 1.f;
                }

                int x = (int) (lineWidth / 25.4f * ctx.dpiX);
                int y = (int) (lineWidth / 25.4f * ctx.dpiY);

                ctx.rcSig.x = (int) aHPadding + x;
                ctx.rcSig.y = (int) aVPadding + y;

                ctx.rcSig.width = ctx.bmpSize.width - ctx.rcSig.x;
                ctx.rcSig.height = ctx.bmpSize.height - ctx.rcSig.y;
            }

            if (ctx.bmpSize.width < 1) { ctx.bmpSize.width = 1; }
            if (ctx.bmpSize.height < 1) { ctx.bmpSize.height = 1; }

            if (ctx.rcSig.x < 0 || ctx.rcSig.x > ctx.bmpSize.width ||
                    ctx.rcSig.y < 0 || ctx.rcSig.y > ctx.bmpSize.height ||
                    ctx.rcSig.width < ctx.rcSig.x || ctx.rcSig.width > ctx.bmpSize.width ||
                    ctx.rcSig.height < ctx.rcSig.y || ctx.rcSig.height > ctx.bmpSize.height)
                return null;
        }
        return ctx;
    };

    private Dimension size(boolean clipped, boolean scaleUp, int elements){
        Dimension dim = null;
        SigData sigData;

        if (elements == 0 || (elements & SigElements.elt_signature.getValue()) != 0) {
            sigData = new SigData(sigStore);
            if (scaleUp) {
                dim = sigData.displayedSize();
                if (dim == null) {
                    dim = sigData.activeSize();
                    if (dim == null) { dim = sigData.digitiserSize(); }
                }
            } else if (clipped) {
                dim = sigData.sigRenderSize();
            } else {
                dim = sigData.sigSize();
            }
        }
        if(dim.width <= 0 || dim.height <= 0){
            dim = null;
        }
        return dim;
    }

    private RenderBitmapOutput writeImage(Bitmap bmp, int aFlags,
                                                 Bitmap.CompressFormat aMimeType, String fileName) throws IOException,
            ExporterException, NoSuchPaddingException,
            InvalidAlgorithmParameterException,
            NoSuchAlgorithmException, IllegalBlockSizeException,
            BadPaddingException, InvalidKeyException, InvalidKeySpecException {

        RenderBitmapOutput output = new RenderBitmapOutput();

        boolean useSteg = (aFlags & RBFlags.RenderEncodeData.getValue()) != 0;

        int[] pixels = null;
        if (useSteg) {
            pixels = stegEncode(bmp);
       }

        if ((aFlags & RBFlags.RenderOutputFilename.getValue()) != 0) {
            output.outputType = RBFlags.RenderOutputFilename.getValue();
            writeImageFile(pixels,bmp, aMimeType, fileName);
        }
        else if ((aFlags & RBFlags.RenderOutputBinary.getValue()) != 0) {
            output.outputType = RBFlags.RenderOutputBinary.getValue();
            output.binaryData = getBinaryImage(pixels,bmp,aMimeType);
        }
        else if ((aFlags & RBFlags.RenderOutputBase64.getValue()) != 0) {
            output.outputType = RBFlags.RenderOutputBase64.getValue();
            output.base64Data = Base64.encodeToString(getBinaryImage(pixels,bmp,aMimeType),Base64.DEFAULT);
        }

        return output;
    }

    public class RenderBitmapOutput{
        public int outputType;
        public byte[] binaryData;
        public String base64Data;
        public Bitmap bmp;
    }

    private void writeImageFile(int[] pixels,Bitmap bmp, Bitmap.CompressFormat mimeType,
                                        String fileName) throws IOException {

        FileOutputStream out = new FileOutputStream(fileName);
        imageToStream(pixels,bmp,mimeType,out);

        out.flush();
        out.close();
    }

    private byte[] getBinaryImage(int[] pixels,Bitmap bmp, Bitmap.CompressFormat mimeType) throws IOException {

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        imageToStream(pixels,bmp,mimeType,out);

        return out.toByteArray();
    }

    private void imageToStream(int[] pixels,Bitmap bmp, Bitmap.CompressFormat mimeType, OutputStream out) throws IOException {
        if(pixels != null){
            if(mimeType == Bitmap.CompressFormat.PNG){
                Image.getPng(pixels,bmp.getWidth(),bmp.getHeight(),out);
            }else{
                bmp = Bitmap.createBitmap(pixels,bmp.getWidth(),bmp.getHeight(), Bitmap.Config.ARGB_8888);
                bmp.compress(mimeType, 100, out);
            }
        }else{
            bmp.compress(mimeType, 100, out);
        }
    }

    private int[] stegEncode(Bitmap image) throws ExporterException, NoSuchPaddingException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, IllegalBlockSizeException, InvalidKeySpecException, BadPaddingException, InvalidKeyException, IOException {

        Exporter exporter = new Exporter();

        sigStore.archive(exporter);
        int iVecLen = exporter.m_vector.size();
        byte[] txtBuffer = new byte[iVecLen];
        for (int i = 0; i < iVecLen; i++)
            txtBuffer[i] = exporter.m_vector.get(i);

        txtBuffer = encrypt(txtBuffer);
        return Steg.encode(image,txtBuffer);
    }

    private StoreIntegrity.IntegrityStatus checkIntegrity(StreamId id)
    {
        Key key = new Key();
        key.set(StoreIntegrity.IntegrityType.MD5, (byte[]) null);
        AxKey.BuildData data = new AxKey.BuildData(key, StoreIntegrity.IntegrityType.MD5);
        return checkIntegrity(id, data);
    }

    private StoreIntegrity.IntegrityStatus checkIntegrity(StreamId id, AxKey.BuildData data)
    {
        StoreIntegrity.IntegrityStatus result = StoreIntegrity.IntegrityStatus.OK;

        if (id != StreamId.StreamId_ut_Integrity
                && id != StreamId.StreamId_sd_ExtraHash)
            throw new IllegalArgumentException("Invalid stream id");

        try
        {
            IntegrityKey key = AxKey.build(sigStore, id, data);
            result = (key == null) ? null : key.check();
        }
        catch (Exception e)
        {
            result = StoreIntegrity.IntegrityStatus.NOT_SUPPORTED;
        }
        return result;
    }

    private Hash getHash(){
        SigContextRead reader = new SigContextRead(sigStore);
        return reader.what();
    }

    private boolean hashCompare(Hash h1, Hash h2) throws NoSuchAlgorithmException {

        byte[] b1 = h1.getHash();
        byte[] b2 = h2.getHash();

        if (b1.length != b2.length)
            return false;

        for (int i = 0; i < b1.length; i++) {
            if (b1[i] != b2[i])
                return false;
        }
        return true;
    }

    private boolean dimsValid(int aWidth, int aHeight, int aFlags) {

        int relative = aFlags & RBFlags.RenderRelative.getValue();
        if (aWidth == 0 || aHeight == 0
                || ((aWidth > 0) != (aHeight > 0))
                ) {
            return false;
        }
        return true;
    }

    private boolean paddingValid(float aHPadding, float aVPadding, int aFlags) {

        int relative = aFlags & RBFlags.RenderRelative.getValue();
        if (relative != 0) {
            return (aHPadding == 0 && aVPadding == 0);
        }
        else {
            if (aHPadding == 0 || aVPadding == 0)
                return true;
            else if ((aHPadding > 0) != (aVPadding > 0))
                return false;
        }

        return true;
    }

    private boolean singleBitSet(int value ,int bitmask)
    {
        int setbits = value & bitmask;
        return ( setbits != 0 && (setbits & -setbits) == setbits );
    }

    private boolean flagsValid(int aFlags) {
        int flags = aFlags;
        int outputBitMask = RBFlags.RenderOutputFilename.getValue() | RBFlags.RenderOutputBinary.getValue()
                | RBFlags.RenderOutputPicture.getValue() | RBFlags.RenderOutputBase64.getValue();

        int colorBitMask = RBFlags.RenderColor1BPP.getValue() | RBFlags.RenderColorARGB_8888.getValue()
                | RBFlags.RenderColorRGB_256.getValue();

        return singleBitSet(flags, outputBitMask)
                && singleBitSet(flags, colorBitMask)
                && ((flags & RBFlags.RenderWatermark.getValue()) == 0 || (flags & RBFlags.RenderEncodeData.getValue()) != 0);
    }


    private boolean checkEncoding(int aFlags, String mimeType) {
        String mimesJPEGOnly[] = new String[] { "image/jpeg" };
        String mimesTransparentJPEGOnly[] = new String[] { "image/jpeg" };

        // encoded data needs a full color mode and cannot be stored as JPEG
        if ((aFlags & RBFlags.RenderEncodeData.getValue()) != 0) {
            if (!(((aFlags & RBFlags.RenderColorARGB_8888.getValue()) != 0)
                    || ((aFlags & RBFlags.RenderColorRGB_256.getValue()) != 0))
                    || Arrays.binarySearch(mimesJPEGOnly, mimeType) >= 0)
                return false;
        }
        if ((aFlags & RBFlags.RenderBackgroundTransparent.getValue()) != 0) {
            if (Arrays.binarySearch(mimesTransparentJPEGOnly, mimeType) >= 0)
                return false;
        }
        return true;
    }

    private void render(Render aParams, PressurePathBuilder aPb, BoundaryBuilder aBb,
                               float aPressureScale, boolean aUsePenColor, boolean lineMode) {
        SigWin window = new SigWin(sigStore);
        window.render(aParams, aPb, aBb, lineMode);
    }

    private static Bitmap bitmapToMono(Bitmap bitmap) {
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter csf = new ColorMatrixColorFilter(cm);
        Bitmap mono = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint();
        paint.setColorFilter(csf);
        Canvas canvas = new Canvas(mono);
        canvas.drawBitmap(mono, 0, 0, paint);
        return mono;
    }

    private static void addWatermark(Resources res, Bitmap bitmap) {
        Bitmap watermark = BitmapFactory.decodeResource(res,
                R.drawable.watermark_image);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        paint.setAlpha(220);
        canvas.drawBitmap(
                watermark, //Bitmap image,
                new Rect(0,
                                0,
                                watermark.getWidth(),
                                watermark.getHeight()
                ), //Rect src,
                new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), //Rect dst,
                paint);
        watermark.recycle();
        watermark = null;
    }

    private boolean isCrossedOut() throws SignatureSDKException, InvalidLicenseException {
        return isCaptured() && ((renderHint.isSet(RenderHint.Hint.CrossOut)) ||
                (renderHint.isSet(RenderHint.Hint.BadIntegrity)) ||
                (renderHint.isSet(RenderHint.Hint.Move)));
    }

    private void checkData() throws SignatureSDKException {
        if(sigStore.size()==0){
            throw new SignatureSDKException("Needed unencryption key");
        }
    };

    private byte[] encrypt(byte[] txtBuffer) throws NoSuchPaddingException,
            BadPaddingException, InvalidKeyException, NoSuchAlgorithmException, IllegalBlockSizeException,
            IOException, InvalidAlgorithmParameterException, InvalidKeySpecException {
        if(symmetricPassword!=null){
            return EncryptionUtils.encrypt(txtBuffer,symmetricPassword);
        }else if(encryptionPublicKey != null){
            return EncryptionUtils.encrypt(txtBuffer,encryptionPublicKey);
        }else if(encryptedData != null) {
            return encryptedData;
        }else{
            return txtBuffer;
        }
    }

    private byte[] decrypt(byte[] buff) throws NoSuchPaddingException, IOException,
            InvalidKeyException, NoSuchAlgorithmException, IllegalBlockSizeException,
            BadPaddingException, InvalidAlgorithmParameterException, PKCSException,
            OperatorCreationException, SignatureSDKException {
        if(EncryptionUtils.isEncrypted(buff)){
            encryptedData = buff;
            // can decrypt only if a password or private key is set
            if(symmetricPassword!=null){
                return EncryptionUtils.decrypt(buff,symmetricPassword);
            }else if(encryptionPrivateKey != null){
                return EncryptionUtils.decrypt(buff,encryptionPrivateKey);
            }
            // can not decrypt if there is no key
            return null;
        }else{
            encryptedData = null;
            return buff;
        }
    }

    // *****************************************************************
    // *********************  ISO RELATED METHODS *********************
    // ****************************************************************
    private boolean canSaveFSS(){
        if(dataSource == DataSource.EMPTY ||
                dataSource == DataSource.FSS_DYNAMIC_CAPTURE ||
                dataSource == DataSource.ISO ||
                dataSource == DataSource.FSS_ISO){
            return true;
        }else if(dataSource == DataSource.DYNAMIC_CAPTURE &&
                dataDestination != DataDestination.ISO){
            return true;
        }
        return false;
    }

    private boolean canSaveISO(){
        if(dataSource == DataSource.EMPTY ||
                dataSource == DataSource.FSS_ISO||
                dataSource == DataSource.ISO){
            return true;
        }else if(dataSource == DataSource.DYNAMIC_CAPTURE &&
                dataDestination != DataDestination.FSS){
            return true;
        }
        return false;
    }

    private void setDataSourceFromFSS(){
        Utf8Stream driverStream = sigStore.getStream(StreamId.StreamId_sd_Driver, Utf8Stream.class);
        if(driverStream != null){
            String driver = driverStream.getValue();
            if(driver != null && driver.isEmpty()==false){
                dataSource = DataSource.FSS_DYNAMIC_CAPTURE;
                if(driver.contains(";ISO")){
                    dataSource = DataSource.FSS_ISO;
                }
            }else{
                dataSource = DataSource.EMPTY;
            }
        }else{
            dataSource = DataSource.EMPTY;
        }
    }

    public class BitmapDimensions {
        public Dimension bmpSize;
        public Rectangle rcSig;
        public float dpiX;
        public float dpiY;
        public BitmapDimensions(){
            bmpSize  = new Dimension();
            rcSig    = new Rectangle();
        }
    }
}
