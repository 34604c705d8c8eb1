/*
 * Holds an element's fill as an opaque RGB value plus a separate 0–255 opacity, each with a flag
 * saying whether it was set. parseAttributes reads "fill" and "fill-opacity" into these fields,
 * the setters change them from code, and setAttributes writes back only the flagged parts.
 * getFillColor joins the two halves into one ARGB int.
 */
package com.renreria.ink.willformat.aspects.impl;

import android.graphics.Color;

import com.renreria.ink.willformat.aspects.ElementAspect;
import com.renreria.ink.willformat.aspects.FillColorable;
import com.renreria.ink.willformat.xml.XMLAttributeValue;
import com.renreria.ink.willformat.xml.XMLParseException;
import com.renreria.ink.willformat.xml.XMLUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class FillColorableImpl implements FillColorable, ElementAspect.Serializable {

    private boolean hasFillColor;
    private boolean hasOpacity;
    private int rgbColor;
    private int opacity;

    @Override
    public void parseAttributes(Node node, float version) throws XMLParseException {
        XMLAttributeValue xmlValue = XMLUtils.getAttributeValue(node, "fill", 9, 1, version);
        if (xmlValue != null) {
            rgbColor = xmlValue.intValue;
            hasFillColor = true;
        }

        xmlValue = XMLUtils.getAttributeValue(node, "fill-opacity", 3, 1, version);
        if (xmlValue != null) {
            // Attribute opacity is a fraction; 0.5 gives (int)127.5 = 127, so the fraction is cut
            // off, not rounded.
            opacity = (int)(xmlValue.floatValue * 255f);
            hasOpacity = true;
        }
    }

    @Override
    public void setAttributes(Document doc, Element element, float version) throws XMLParseException {
        if (hasFillColor) {
            XMLUtils.setAttributeValue(doc, element, "fill", XMLUtils.getPaintValue(rgbColor));
        }
        if (hasOpacity) {
            XMLUtils.setAttributeValue(doc, element, "fill-opacity", XMLUtils.getOpacityValue(opacity));
        }
    }

    @Override
    public int getFillColor() {
        // With no fill set the result is black whatever the opacity; with a fill but no opacity,
        // alpha is 255.
        return hasFillColor ? Color.argb(hasOpacity ? opacity : 255, Color.red(rgbColor), Color.green(rgbColor), Color.blue(rgbColor)) : Color.BLACK;
    }

    @Override
    public void setFillColor(int color) {
        hasFillColor = true;
        hasOpacity = true;
        // Splits an ARGB color: 0x80FF0000 stores rgbColor 0xFFFF0000 and opacity 128.
        rgbColor = Color.argb(255, Color.red(color), Color.green(color), Color.blue(color));
        opacity = Color.alpha(color);
    }

    @Override
    public void setFillColorRGB(int color) {
        hasFillColor = true;
        // Opacity and its flag are left as they were, so an earlier opacity still applies.
        rgbColor = Color.argb(255, Color.red(color), Color.green(color), Color.blue(color));
    }

    @Override
    public int getFillColorRGB() {
        return rgbColor;
    }

    @Override
    public int getFillOpacity() {
        // Returns 0 if no opacity was ever set; check hasFillOpacity first.
        return opacity;
    }

    @Override
    public boolean hasFillColor() {
        return hasFillColor;
    }

    @Override
    public boolean hasFillGradient() {
        return false;
    }

    @Override
    public boolean hasFillOpacity() {
        return hasOpacity;
    }

    @Override
    public void setFillOpacity(int opacity) {
        hasOpacity = true;
        this.opacity = opacity;
    }

}
