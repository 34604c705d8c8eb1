/*
 * Converts between attribute text and typed values for the WILL document XML. Reading trims the
 * text, keeps it in strValue and fills the numeric, list or colour field for the requested type;
 * writing helpers turn pixel values back into document units and return null for values that are
 * not set, which setAttributeValue then skips.
 */
package com.renreria.ink.willformat.xml;

import android.graphics.Color;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads and writes element attributes. Types: 1 text, 3 number, 5 list of coordinates, 7 list of
 * strings, 9 paint (colour). Units: 1 plain number, 2 length with a "px" suffix, 3 length;
 * lengths are multiplied by the density on reading and divided by it on writing.
 */
public class XMLUtils {

    /** Returns null when the attribute is absent. */
    public static XMLAttributeValue getAttributeValue(Node n, String name, int type, int unit, float density) throws XMLParseException {
        // Nodes without an attribute map, such as text nodes, are treated as having no attribute.
        Node attr = n.getAttributes() == null ? null : n.getAttributes().getNamedItem(name);
        if (attr == null) {
            return null;
        }
        String text = attr.getNodeValue().trim();
        XMLAttributeValue val = new XMLAttributeValue();
        val.clear();
        val.type = type;
        val.unit = unit;
        val.strValue = text;
        try {
            switch (type) {
                case 1:
                    break;
                case 3:
                    val.floatValue = number(text, unit, density);
                    break;
                case 5:
                case 7:
                    // Coordinate lists split on any run of commas or whitespace, string lists only
                    // on commas with optional spaces around them; only coordinates are also
                    // converted to numbers.
                    String[] items = text.split(type == 5 ? "[\\s,]+" : "\\s*,\\s*");
                    val.array = new XMLAttributeValue[items.length];
                    for (int i = 0; i < items.length; i++) {
                        XMLAttributeValue item = new XMLAttributeValue();
                        item.clear();
                        item.strValue = items[i];
                        if (type == 5) {
                            item.floatValue = number(items[i], unit, density);
                        }
                        val.array[i] = item;
                    }
                    break;
                case 9:
                    // The colour is forced to full alpha, so any alpha given in the text is
                    // dropped.
                    val.intValue = Color.parseColor(text) | 0xff000000;
                    break;
                default:
                    throw new XMLParseException("Unknown attribute type " + type);
            }
        } catch (IllegalArgumentException e) {
            throw new XMLParseException("Bad value of " + name + ": " + text);
        }
        val.parseSuccess = true;
        return val;
    }

    private static float number(String text, int unit, float density) {
        // The "px" suffix is stripped whatever the unit, so "12px" also reads as 12 for unit 1.
        if (text.endsWith("px")) {
            text = text.substring(0, text.length() - 2);
        }
        float v = Float.parseFloat(text);
        // Only unit 1 ignores the density; for example "12px" with unit 2 at density 2 gives 24.
        return unit == 1 ? v : v * density;
    }

    /** A null value writes nothing. */
    public static void setAttributeValue(Document d, Element e, String name, String value) {
        if (value != null) {
            e.setAttribute(name, value);
        }
    }

    public static String getListOfCoordinatesValue(float[] values, float density) {
        if (values == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (float v : values) {
            // Every value is divided by the density and separated by single spaces; an empty array
            // gives an empty string, not null.
            sb.append(sb.length() == 0 ? "" : " ").append(v / density);
        }
        return sb.toString();
    }

    /** NaN (not set) gives null. */
    public static String getLengthValue(float value, float density) {
        // For example 24 at density 2 is written as "12.0".
        return Float.isNaN(value) ? null : String.valueOf(value / density);
    }

    public static String getLengthValue(float value, float density, String unit) {
        return Float.isNaN(value) ? null : value / density + unit;
    }

    public static String getListOfStringsValue(String[] values) {
        // Items are joined by a bare comma, which the string list reader accepts.
        return values == null ? null : String.join(",", values);
    }

    public static String getPaintValue(int color) {
        // Only the low 24 bits are written, so alpha is lost; 0xff336699 gives "#336699".
        return String.format("#%06x", color & 0xffffff);
    }

    public static String getOpacityValue(int opacity) {
        // Opacity runs 0 to 255 and is written as a fraction, 255 giving "1.0" and 0 giving "0.0".
        return String.valueOf(opacity / 255f);
    }
}
