package com.renreria.signature.sdk;

import android.content.Context;

import com.renreria.bootstrap.lib.InvalidLicenseException;
import com.renreria.signature.sdk.exception.SignatureSDKException;
import com.valnevel.iso.ParseException;
import com.valnevel.pad.PenData;
import com.valnevel.sx.sigcom.SigObj;
import com.valnevel.sx.sigcom.SigObj.CaptData;
import com.valnevel.sx.sigcom.SigObj.DataStatus;
import com.valnevel.sx.sigcom.SigObj.TextFormat;
import com.valnevel.sx.sigcom.SigObj.TimeZone;
import com.valnevel.ut.integrity.StoreIntegrity.IntegrityStatus;
import com.valnevel.ut.integrity.StoreIntegrity;

import java.io.File;
import java.util.Date;
import java.util.List;

/**
 * This class exposes the data and functions that are available to interact with
 * a signature and the SigCom library.
 */
public class Signature {

	/**
	 * Constant used for rendering flags.
	 */
	private static final int RenderOutputBinary = 0x00000800,
							 RenderOutputFilename = 0x00001000,
							 RenderOutputBase64 = 0x00002000;

	/**
	 * Constants that can be logically combined for the rendering flags
	 */
	public static final int
 	RenderBackgroundTransparent	= 0x00010000,
		RenderColor1BPP						= 0x00020000,
		RenderColorRGB_256					= 0x00040000,
		RenderColorARGB_8888				= 0x00080000,
		RenderEncodeData					= 0x00400000,
		RenderWatermark						= 0x00800000,
		RenderClipped						= 0x01000000,
 	RenderRelative						= 0x02000000;

	private com.valnevel.sx.sigcom.SigObj sigObj;
    private Context context;

	/**
	 * Creates a new <code>Signature</code>
	 */
	public Signature(Context context) {
        this.context = context;
		sigObj = new com.valnevel.sx.sigcom.SigObj(context);
	}

	/**
	 * Load the signature from its text representation.
	 *
	 * @param sigText String containing the text to set.
	 * @exception SignatureSDKException
	 */
	public void setSigText(String sigText) throws SignatureSDKException {
		try{
			sigObj.sigText(sigText);
		}catch(Exception e){
			throw new SignatureSDKException(e.getMessage());
		}
	}

	/**
	 * Copy the binary data into the signature object.
	 *
	 * @param sigData - The binary data
	 * @exception SignatureSDKException
	 */
	public void setSigData(byte[] sigData) throws SignatureSDKException {
		try{
			sigObj.sigData(sigData);
		}catch(Exception e){
			throw new SignatureSDKException(e.getMessage());
		}
	}

	/**
	 * Read the contents of the file and load them into a new signature.
	 *
	 * @param filename - Name of the file to read
	 * @throws SignatureSDKException
	 */
	public void readEncodedBitmapFile(String filename) throws SignatureSDKException {
		try{
			sigObj.readEncodedBitmapFile(filename);
		}catch (Exception e) {
			throw new SignatureSDKException(e.getMessage());
		}
	}
	

    /**
     * Reads the signature from a BASE64 encoded bitmap.
     *
     * @param base64EncodedBitmap - The base64 encoded image string
     */
	public void readEncodedBitmapBase64(String base64EncodedBitmap) throws SignatureSDKException {
		try{
			sigObj.readEncodedBitmapBase64(base64EncodedBitmap);
		}catch(Exception e){
			throw new SignatureSDKException(e.getMessage());
		}
	}

	/**
	 * Reads the signature from an encoded bitmap given as a byte array.
	 *
	 * @param encodedBitmap - The encoded bitmap
	 */
	public void readEncodedBitmapBinary(byte[] encodedBitmap) throws SignatureSDKException{
		try{
			sigObj.readEncodedBitmapByteArray(encodedBitmap);
		}catch(Exception e){
			throw new SignatureSDKException(e.getMessage());
		}
	}

	/**
	 * Check the integrity of this object assuming a MD5 Hash algorithm was used to create it.
	 *
	 * @return IntegrityStatus
	 */
	public IntegrityStatus checkIntegrity() throws SignatureSDKException{
		return checkIntegrity(new Key(Key.Type.KeyMD5));
	}

	/**
	 * Check the integrity of this object.
	 *
	 * @param key The type of key to use.
	 * @return IntegrityStatus
	 */
	public IntegrityStatus checkIntegrity(Key key) throws SignatureSDKException {
		 com.valnevel.sx.sigcom.Key k = new com.valnevel.sx.sigcom.Key();
	        k.set(StoreIntegrity.IntegrityType.getType(key.getType().getValue()), key.getValue());
	        StoreIntegrity.IntegrityStatus r = null;
	        try {
	            r = sigObj.checkIntegrity(k);
	        } catch (InvalidLicenseException e) {
	            throw new SignatureSDKException(e.getMessage());
	        }
	        IntegrityStatus retVal = null;
	        switch (r) {
	            case FAIL: retVal = IntegrityStatus.FAIL; break;
	            case OK: retVal = IntegrityStatus.OK; break;
	            case MISSING: retVal = IntegrityStatus.MISSING; break;
	            case WRONG_TYPE: retVal = IntegrityStatus.WRONG_TYPE; break;
	            case INSUFFICIENT_DATA: retVal = IntegrityStatus.INSUFFICIENT_DATA; break;
	            case NOT_SUPPORTED: retVal = IntegrityStatus.NOT_SUPPORTED; break;
	            case UNCERTAIN: retVal = IntegrityStatus.UNCERTAIN; break;
	        }
	        return retVal;
	}

	/**
	 * Check a signed data hash assuming a MD5 Hash algorithm was used to create it.
	 *
	 * @param signedData The data block to check.
	 * @return DataStatus The data status.
	 */
	public DataStatus checkSignedData(byte[] signedData) throws SignatureSDKException {
		return checkSignedData(Hash.HashType.KeyMD5, signedData);
	}

	/**
	 * Check a signed data hash.
	 *
	 * @param hashType	The type of hash to use.
	 * @param signedData The data block to check.
	 * @return DataStatus The data status.
	 */
	public DataStatus checkSignedData(Hash.HashType hashType, byte[] signedData) throws SignatureSDKException {
		com.valnevel.sx.sigcom.Hash h = new com.valnevel.sx.sigcom.Hash();

			h.setType(StoreIntegrity.IntegrityType.getType(hashType.getValue()));
			h.add(signedData);
		DataStatus ret = null;
		SigObj.DataStatus r = null;
		try {
			r = sigObj.checkSignedData(h);
		} catch (InvalidLicenseException e) {
			throw new SignatureSDKException(e.getMessage());
		}
		switch(r){
			case GOOD: ret = DataStatus.GOOD; break;
			case NO_HASH: ret = DataStatus.NO_HASH; break;
			case BAD_TYPE: ret = DataStatus.BAD_TYPE; break;
			case BAD_HASH: ret = DataStatus.BAD_HASH; break;
			case ERROR: ret = DataStatus.ERROR; break;
			case SIG_MOVED: ret = DataStatus.SIG_MOVED; break;
			case UNCERTAIN: ret = DataStatus.UNCERTAIN; break;
		}
		return ret ;
	}

	/**
	 * Renders the image to a bitmap and write it to a file.
	 *
	 * @param filename - The name of the file
	 * @param imageWidth - The width of the image
	 * @param imageHeight - The height of the image
	 * @param imageType - (JPG, PNG)
	 * @param lineWidth - The line width
	 * @param penColor - The color of the line
	 * @param backgroundColor - The background color
	 * @param pxPerMmi	- Pixels per millimeter (x)
	 * @param pxPerMme - Pixels per millimeter (y)
	 * @param flags	- Logical combination of RenderBackgroundTransparent, RenderColorXXXX, etc
	 * @throws SignatureSDKException
	 */
	public void renderBitmapToFile(String filename, int imageWidth, int
		imageHeight, ImageType imageType,	float lineWidth, int penColor, int backgroundColor,	float pxPerMmi, float pxPerMme,	int flags)
			throws SignatureSDKException {

			this.renderBitmap(filename, imageWidth, imageHeight, imageType,
				lineWidth, penColor, backgroundColor, pxPerMmi, pxPerMme, flags | RenderOutputFilename);
	}

	/**
	 * Renders the image to a bitmap and write it to a byte array.
	 *
	 * @param imageWidth - The width of the image
	 * @param imageHeight - The height of the image
	 * @param imageType - (JPG, PNG)
	 * @param lineWidth - The line width
	 * @param penColor - The color of the line
	 * @param backgroundColor - The background color
	 * @param pxPerMmi  - Pixels per millimeter (x)
	 * @param pxPerMme	- Pixels per millimeter (y)
	 * @param flags	- Logical combination of RenderBackgroundTransparent, RenderColorXXXX, etc
	 * @throws SignatureSDKException
	 */
	public byte[] renderBitmapToBinary(int imageWidth, int
		imageHeight, ImageType imageType,	float lineWidth, int penColor, int backgroundColor,	float pxPerMmi, float pxPerMme,	int flags)
			throws SignatureSDKException {

			return this.renderBitmap(null, imageWidth, imageHeight, imageType,
				lineWidth, penColor, backgroundColor, pxPerMmi, pxPerMme, flags | RenderOutputBinary).binaryData;
	}

	/**
	 * Renders the image to a bitmap and write it to a base64 String.
	 *
	 * @param imageWidth - The width of the image
	 * @param imageHeight - The height of the image
	 * @param imageType - (JPG, PNG)
	 * @param lineWidth - The line width
	 * @param penColor - The color of the line
	 * @param backgroundColor - The background color
	 * @param pxPerMmi  - Pixels per millimeter (x)
	 * @param pxPerMme	- Pixels per millimeter (y)
	 * @param flags	- Logical combination of RenderBackgroundTransparent, RenderColorXXXX, etc
	 * @throws SignatureSDKException
	 */
    public String renderBitmapToBase64(int imageWidth, int
		imageHeight, ImageType imageType,	float lineWidth, int penColor, int backgroundColor,	float pxPerMmi, float pxPerMme,	int flags)
			throws SignatureSDKException {

			return this.renderBitmap(null, imageWidth, imageHeight, imageType,
				lineWidth, penColor, backgroundColor, pxPerMmi, pxPerMme, flags | RenderOutputBase64).base64Data;
    }

	/**
	 * Renders the image to a bitmap
	 *
	 * @param filename - The name of the file in case it's written in a file
	 * @param imageWidth - The width of the image
	 * @param imageHeight - The height of the image
	 * @param imageType - (JPG, PNG)
	 * @param lineWidth - The line width
	 * @param penColor - The color of the line
	 * @param backgroundColor - The background color
	 * @param pxPerMmi  - Pixels per millimeter (x)
	 * @param pxPerMme	- Pixels per millimeter (y)
	 * @param flags	- Logical combination of RenderBackgroundTransparent, RenderColorXXXX, etc
	 * @throws SignatureSDKException
	 */
	private com.valnevel.sx.sigcom.SigObj.RenderBitmapOutput renderBitmap(String filename, int imageWidth, int
			imageHeight, ImageType imageType,	float lineWidth, int penColor, int backgroundColor,	float pxPerMmi, float pxPerMme,	int flags)
				throws SignatureSDKException{
		String type = null;
		switch(imageType){
			case JPG: type = "image/jpeg"; break;
			case PNG: type = "image/png"; break;
		}
		try {
			return sigObj.renderBitmap(filename, imageWidth, imageHeight, type, lineWidth, penColor, backgroundColor, pxPerMmi, pxPerMme, flags);
		} catch (Exception e) {
			throw new SignatureSDKException(e.getMessage());
		}
	}

	/**
	 * Returns the additional capture data of the given type.
	 *
	 * @param type - one of the possible values
	 * @return The content of the field
	 * @throws SignatureSDKException
	 */
	public String getAdditionalData(CaptData type) throws SignatureSDKException {
		SigObj.CaptData t = null;
		switch(type){
			case CaptDigitizer: t = SigObj.CaptData.CaptDigitizer; break;
			case CaptDigitizerDriver: t = SigObj.CaptData.CaptDigitizerDriver; break;
			case CaptMachineOS: t = SigObj.CaptData.CaptMachineOS; break;
			case CaptNetworkCard: t = SigObj.CaptData.CaptNetworkCard; break;
		}
		try {
			return this.sigObj.additionalData(t);
		} catch (InvalidLicenseException e) {
			throw new SignatureSDKException(e.getMessage());
		}
	}
    
    public boolean isCrossedOut() throws SignatureSDKException {
        boolean ret = false;
        try {
            ret = sigObj.crossedOut();
        } catch (InvalidLicenseException e) {
            throw new SignatureSDKException(e.getMessage());
        }
        return ret;
    }

	/**
	 * Writes extra data.
	 *
	 * @throws SignatureSDKException
	 */
	public void setExtraData(String name, String value) throws SignatureSDKException {
		try {
			this.sigObj.extraData(name, value);
		} catch (InvalidLicenseException e) {
			throw new SignatureSDKException(e.getMessage());
		}
	}

	/**
	 * Reads extra data.
	 *
	 * @throws SignatureSDKException
	 */
	public String getExtraData(String name) throws SignatureSDKException {
		try {
			return this.sigObj.extraData(name);
		} catch (InvalidLicenseException e) {
			throw new SignatureSDKException(e.getMessage());
		}
	}

	/**
	 * Return the width of the signature.
	 *
	 * @return int width.
	 * @throws SignatureSDKException
	 */
	public int getWidth() throws SignatureSDKException {
		try {
			return this.sigObj.width();
		} catch (InvalidLicenseException e) {
			throw new SignatureSDKException(e.getMessage());
		}
	}

	/**
	 * Return the height of the signature.
	 *
	 * @return int height.
	 * @throws SignatureSDKException
	 */
	public int getHeight() throws SignatureSDKException {
		try {
			return this.sigObj.height();
		} catch (InvalidLicenseException e) {
			throw new SignatureSDKException(e.getMessage());
		}
	}

	/**
	 * Return true if the signature was captured.
	 *
	 * @return true if the signature was captured, otherwise false.
	 * @throws SignatureSDKException
	 */
	public boolean isCaptured() throws SignatureSDKException {
		try {
			return this.sigObj.isCaptured();
		} catch (InvalidLicenseException e) {
			throw new SignatureSDKException(e.getMessage());
		}
	}

	/**
	 * Get the signature as binary data
	 *
	 * @return the binary data as byte[].
	 * @throws SignatureSDKException
	 */
	public byte[] getSigData() throws SignatureSDKException {
		try{
		    return this.sigObj.sigData();
		}catch(Exception e){
			throw new SignatureSDKException(e.getMessage());
		}
	}

	/**
	 * Get a string representation of the signature's binary data
	 *
	 * @return BASE64 encoded string.
	 * @throws SignatureSDKException
	 */
	public String getSigText() throws SignatureSDKException {
		return getSigText(TextFormat.Base64);
	}

	/**
	 * Get a string representation of the signature's binary data in a specified format.
	 *
	 * @param textFormat the format in which to return the string.
	 * @return String representation of the signature data in the desired format.
	 * @throws SignatureSDKException
	 */
	public String getSigText(TextFormat textFormat) throws SignatureSDKException {
		try{
			if(TextFormat.Hex.equals(textFormat))
				return this.sigObj.sigText(com.valnevel.sx.sigcom.SigObj.TextFormat.Hex);
			else
				return this.sigObj.sigText(com.valnevel.sx.sigcom.SigObj.TextFormat.Base64);
		}catch(Exception e){
			throw new SignatureSDKException(e.getMessage());
		}
	}

	/**
	 * Return when the signature was created.
	 *
	 * @param timeZone Timezone to adapt the signature time to
	 * @return Date The date.
	 * @throws SignatureSDKException
	 */
	public Date getWhen(TimeZone timeZone) throws SignatureSDKException {
		try {
			Date ret = null;
			switch (timeZone) {
				case TimeLocal:
					ret = this.sigObj.when(com.valnevel.sx.sigcom.SigObj.TimeZone.TimeLocal);
					break;
				case TimeGMT:
					ret = this.sigObj.when(com.valnevel.sx.sigcom.SigObj.TimeZone.TimeGMT);
					break;
				case TimeUTC:
					ret = this.sigObj.when(com.valnevel.sx.sigcom.SigObj.TimeZone.TimeUTC);
					break;
			}
			return ret;
		} catch (InvalidLicenseException e) {
			throw new SignatureSDKException(e.getMessage());
		}
	}
	
	/**
	 * Return information about who created this signature.
	 *
	 * @return A description of who
	 * @throws SignatureSDKException
	 */
	public String getWho() throws SignatureSDKException {
		try {
			return this.sigObj.who();
		} catch (InvalidLicenseException e) {
			throw new SignatureSDKException(e.getMessage());
		}
	}

	
	/**
	 * Return information about why this signature was created.
	 *
	 * @return A description of why.
	 * @throws SignatureSDKException
	 */
	public String getWhy() throws SignatureSDKException {
		try {
			return this.sigObj.why();
		} catch (InvalidLicenseException e) {
			throw new SignatureSDKException(e.getMessage());
		}
	}

	/**
	 * Set the encryption password.
	 * 
	 * @param password Password to set.
	 * @throws SignatureSDKException
	 */
	public void setEncryptionPassword(String password) throws SignatureSDKException {
		try {
			this.sigObj.setSimmetryPassword(password);
		} catch (Exception e) {
			throw new SignatureSDKException(e.getMessage());
		}
	}

	/**
	 * Sets the public key from a string.
	 * 
	 * @param keyData KeyData to set.
	 * @throws SignatureSDKException
	 */
	public void setPublicKey(String keyData) throws SignatureSDKException {
		try {
			this.sigObj.setEncryptionPublicKey(keyData);
		} catch (Exception e) {
			throw new SignatureSDKException(e.getMessage());
		}
	}

	/**
	 * Read the public key file into the sig obj.
	 * 
	 * @param keyFile The key file.
	 * @throws SignatureSDKException
	 */
	public void setPublicKeyFile(File keyFile) throws SignatureSDKException {
		try {
			this.sigObj.setEncryptionPublicKey(keyFile);
		} catch (Exception e) {
			throw new SignatureSDKException(e.getMessage());
		}
	}

	/**
	 * Sets the private key from a string.
	 * 
	 * @param keyData KeyData to set.
	 * @throws SignatureSDKException
	 */
	public void setPrivateKey(String keyData) throws SignatureSDKException {
		this.setPrivateKey(keyData, null);
	}
	
	public void setPrivateKey(String keyData, String keyPassword) throws SignatureSDKException {
		try {
			this.sigObj.setEncryptionPrivateKey(keyData, keyPassword);
		} catch (Exception e) {
			throw new SignatureSDKException(e.getMessage());
		}
	}

	/**
	 * Read the private key file into the sig obj.
	 * 
	 * @param keyFile The key file.
	 * @throws SignatureSDKException
	 */
	public void setPrivateKeyFile(File keyFile) throws SignatureSDKException {
		this.setPrivateKeyFile(keyFile, null);
	}

	public void setPrivateKeyFile(File keyFile, String keyPassword) throws SignatureSDKException {
		try {
			this.sigObj.setEncryptionPrivateKeyFile(keyFile, keyPassword);
		} catch (Exception e) {
			throw new SignatureSDKException(e.getMessage());
		}
	}

    /**
     * Set the current license.
     * 
     * @param license the new license.
     * @throws SignatureSDKException
     */
    public void setLincense(String license) throws SignatureSDKException {
        try {
            sigObj.setLicense(license);
        } catch (InvalidLicenseException e) {
            throw new SignatureSDKException(e.getMessage());
        }
    }


	public boolean isEncrypted() {
		return sigObj.isEncrypted();
	}

	public boolean canEncrypt() {
		return sigObj.canEncrypt();
	}

	public boolean canDecrypt() {
		return sigObj.canDecrypt();
	}
	
	public void generateSignature(Key integrity, Hash signImage, List<PenData> data, int digitizerWidth, int digitizerHeight,
	        String who, String why) throws SignatureSDKException{
	    try {
	        byte[] key = null;
	        int keyType = -1;
	        if(integrity != null){
	            keyType = integrity.getType().getValue();
	            key = integrity.getValue();
	        }
	        byte[] image = null;
	        int imageType = -1;
	        if(signImage != null){
	            imageType = signImage.getType().getValue();
	            image = signImage.getData();
	        }
            sigObj.generateSignature(keyType, imageType, key, image, data, digitizerWidth, digitizerHeight, who, why);
        } catch (InvalidLicenseException e) {
            throw new SignatureSDKException(e.getMessage());
        }
	    
	}

	public byte[] exportToBinaryISO() throws SignatureSDKException {
		byte[] buff = null;
		try {
			buff = sigObj.exportIsoBinary();
		} catch (InvalidLicenseException | ParseException e) {
			throw new SignatureSDKException(e.getMessage());
		}
		return buff;
	}

	public void importFromBinaryISO(byte[] buff) throws SignatureSDKException {
		importFromBinaryISO(buff, null);
	}

    public void importFromBinaryISO(byte[] buff, AdditionalImportIsoData data) throws SignatureSDKException {
        try {
            sigObj.importIsoBinary(buff, data);
        } catch (ParseException e) {
            throw new SignatureSDKException(e.getMessage());
        }
    }

	public String exportToXmlISO() throws SignatureSDKException {
		try {
			return sigObj.exportIsoXml();
		} catch (InvalidLicenseException | ParseException e) {
			throw new SignatureSDKException(e.getMessage());
		}
	}

	public void importFromXmlISO(String xml) throws SignatureSDKException {
		importFromXmlISO(xml, null);
	}
	public void importFromXmlISO(String xml, AdditionalImportIsoData data) throws SignatureSDKException {
		try {
			sigObj.importIsoXml(xml, data);
		} catch (ParseException e) {
			throw new SignatureSDKException(e.getMessage());
		}
	}
}
