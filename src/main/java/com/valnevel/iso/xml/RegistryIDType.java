package com.valnevel.iso.xml;

/** CBEFF registry id: organization and type. */
public class RegistryIDType {
    private String organization;
    private String type;

    public void setOrganization(String organization) { this.organization = organization; }
    public void setType(String type) { this.type = type; }
}
