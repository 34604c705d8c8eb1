package com.renreria.ink.willformat;

/** Fixed part paths of a WILL package. */
public class Format {
    public static final String PAINTS_FILEPATH = "paints.protobuf";
    public static final String CORE_PROPERTIES_FILEPATH = "docProps/core.xml";
    public static final String EXTENDED_PROPERTIES_FILEPATH = "docProps/app.xml";
}
