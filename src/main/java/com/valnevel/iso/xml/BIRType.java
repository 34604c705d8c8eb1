/*
 * Forms one node of a record tree: the bir list can hold nested records, while bdb and sb carry
 * the data and security blocks as strings. Only the data block information, the nested list and
 * the data block can be read back.
 */
package com.valnevel.iso.xml;

import java.util.List;

/** CBEFF biometric information record (ISO/IEC 19785-3 XML): headers, nested BIRs, BDB and SB. */
public class BIRType {
    private VersionType version;
    private VersionType cbeffVersion;
    private BIRInfoType birInfo;
    private BDBInfoType bdbInfo;
    private SBInfoType sbInfo;
    private List<BIRType> bir;
    private String bdb;
    private String sb;

    public void setVersion(VersionType version) { this.version = version; }
    public void setCBEFFVersion(VersionType cbeffVersion) { this.cbeffVersion = cbeffVersion; }
    public void setBIRInfo(BIRInfoType birInfo) { this.birInfo = birInfo; }
    public BDBInfoType getBDBInfo() { return bdbInfo; }
    public void setBDBInfo(BDBInfoType bdbInfo) { this.bdbInfo = bdbInfo; }
    public void setSBInfo(SBInfoType sbInfo) { this.sbInfo = sbInfo; }
    /**
     * Hands out the stored list itself, or null before setBIR.
     */
    public List<BIRType> getBIR() { return bir; }
    public void setBIR(List<BIRType> bir) { this.bir = bir; }
    public String getBDB() { return bdb; }
    public void setBDB(String bdb) { this.bdb = bdb; }
    public void setSB(String sb) { this.sb = sb; }
}
