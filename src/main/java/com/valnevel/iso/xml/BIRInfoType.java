/*
 * Keeps the header of one record as strings and a flag, filled through setters that assign without
 * parsing or checks, with no getters to read them back.
 */
package com.valnevel.iso.xml;

/** CBEFF BIR information: creator, index, payload, integrity and validity dates. */
public class BIRInfoType {
    private String creator;
    private String index;
    private String payload;
    /**
     * False until setIntegrity is called; the other fields stay null until set.
     */
    private boolean integrity;
    private String creationDate;
    private String notValidBefore;
    private String notValidAfter;

    public void setCreator(String creator) { this.creator = creator; }
    public void setIndex(String index) { this.index = index; }
    public void setPayload(String payload) { this.payload = payload; }
    public void setIntegrity(boolean integrity) { this.integrity = integrity; }
    public void setCreationDate(String creationDate) { this.creationDate = creationDate; }
    public void setNotValidBefore(String notValidBefore) { this.notValidBefore = notValidBefore; }
    public void setNotValidAfter(String notValidAfter) { this.notValidAfter = notValidAfter; }
}
