/*
 * Stores an element's x and y position as floats that start as NaN, meaning not given.
 * parseAttributes replaces a coordinate only when its attribute is present. setAttributes always
 * writes both coordinates, formatted for the given version, even if one was never set.
 */
package com.renreria.ink.willformat.aspects.impl;

import com.renreria.ink.willformat.aspects.ElementAspect;
import com.renreria.ink.willformat.aspects.Positionable;
import com.renreria.ink.willformat.xml.XMLAttributeValue;
import com.renreria.ink.willformat.xml.XMLParseException;
import com.renreria.ink.willformat.xml.XMLUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PositionableImpl implements Positionable, ElementAspect.Serializable {

    private float x, y;

    {
        // Runs for every instance before any constructor body, so unset coordinates read back as
        // NaN.
        x = y = Float.NaN;
    }

    @Override
    public void parseAttributes(Node node, float version) throws XMLParseException {
        XMLAttributeValue xmlValue = XMLUtils.getAttributeValue(node, "x", 3, 3, version);
        if (xmlValue != null) {
            x = xmlValue.floatValue;
        }

        xmlValue = XMLUtils.getAttributeValue(node, "y", 3, 3, version);
        if (xmlValue != null) {
            y = xmlValue.floatValue;
        }
    }

    @Override
    public void setAttributes(Document doc, Element element, float version) throws XMLParseException {
        XMLUtils.setAttributeValue(doc, element, "x", XMLUtils.getLengthValue(x, version));
        XMLUtils.setAttributeValue(doc, element, "y", XMLUtils.getLengthValue(y, version));
    }

    @Override
    public float getX() {
        return x;
    }

    @Override
    public float getY() {
        return y;
    }

    @Override
    public void setX(float x) {
        this.x = x;
    }

    @Override
    public void setY(float y) {
        this.y = y;
    }

}
