/*
 * Holds the information block for one biometric data block as mutable fields filled through
 * setters, with the creation date the only value that can be read back. Setters assign without
 * checks or parsing: dates stay as strings, and the type and subtype lists are stored by
 * reference, so later changes to a passed list show through.
 */
package com.valnevel.iso.xml;

import java.util.List;

/** CBEFF biometric data block information. */
public class BDBInfoType {
    private String challengeResponse;
    private String index;
    private RegistryIDType format;
    /**
     * Stays false until setEncryption is called.
     */
    private boolean encryption;
    private String creationDate;
    private String notValidBefore;
    private String notValidAfter;
    /**
     * Null until set; the same holds for every object field here, since none has an initial value.
     */
    private List<String> type;
    private List<String> subtype;
    private String level;
    private RegistryIDType product;
    private RegistryIDType captureDevice;
    private RegistryIDType featureExtractionAlgorithm;
    private RegistryIDType comparisonAlgorithm;
    private RegistryIDType compressionAlgorithm;
    private String purpose;
    private QualityType quality;

    public void setChallengeResponse(String value) { this.challengeResponse = value; }
    public void setIndex(String index) { this.index = index; }
    public void setFormat(RegistryIDType format) { this.format = format; }
    public void setEncryption(boolean encryption) { this.encryption = encryption; }
    /**
     * Returns the creation date string exactly as set, or null before setCreationDate.
     */
    public String getCreationDate() { return creationDate; }
    public void setCreationDate(String creationDate) { this.creationDate = creationDate; }
    public void setNotValidBefore(String notValidBefore) { this.notValidBefore = notValidBefore; }
    public void setNotValidAfter(String notValidAfter) { this.notValidAfter = notValidAfter; }
    public void setType(List<String> type) { this.type = type; }
    public void setSubtype(List<String> subtype) { this.subtype = subtype; }
    public void setLevel(String level) { this.level = level; }
    public void setProduct(RegistryIDType product) { this.product = product; }
    public void setCaptureDevice(RegistryIDType captureDevice) { this.captureDevice = captureDevice; }
    public void setFeatureExtractionAlgorithm(RegistryIDType value) { this.featureExtractionAlgorithm = value; }
    public void setComparisonAlgorithm(RegistryIDType value) { this.comparisonAlgorithm = value; }
    /**
     * setCompressionAlgoritm is the only way to fill compressionAlgorithm.
     */
    public void setCompressionAlgoritm(RegistryIDType value) { this.compressionAlgorithm = value; }
    public void setPurpose(String purpose) { this.purpose = purpose; }
    public void setQuality(QualityType quality) { this.quality = quality; }
}
