/*
 * Mutable holder of four independent values, who, why, when and a string map of extra data, each
 * with a getter and setter. Setters store the given reference itself, and every field stays null
 * until set.
 */
package com.renreria.signature.sdk;

import java.util.Date;
import java.util.Map;

/**
 * Signer data that an ISO/IEC 19794-7 record does not carry, added to it on import.
 */
public class AdditionalImportIsoData {
    private String who;
    private String why;
    private Date when;
    private Map<String, String> extraData;

    public String getWho() {
        return who;
    }

    public void setWho(String who) {
        this.who = who;
    }

    public String getWhy() {
        return why;
    }

    public void setWhy(String why) {
        this.why = why;
    }

    public Date getWhen() {
        return when;
    }

    public void setWhen(Date when) {
        this.when = when;
    }

    public Map<String, String> getExtraData() {
        return extraData;
    }

    public void setExtraData(Map<String, String> extraData) {
        this.extraData = extraData;
    }
}
