/*
 * Stores an element's width and height as floats that start as NaN, meaning not given.
 * parseAttributes overwrites each one only when its attribute is present, so a missing attribute
 * keeps NaN or any earlier value. setAttributes writes both attributes every time, formatted for
 * the given version, whether or not they were ever set.
 */
package com.renreria.ink.willformat.aspects.impl;

import com.renreria.ink.willformat.aspects.ElementAspect;
import com.renreria.ink.willformat.aspects.Measurable;
import com.renreria.ink.willformat.xml.XMLAttributeValue;
import com.renreria.ink.willformat.xml.XMLParseException;
import com.renreria.ink.willformat.xml.XMLUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class MeasurableImpl implements Measurable, ElementAspect.Serializable {

    private float width, height;

    {
        // The instance initializer runs before any constructor body, so every new instance starts
        // with both sizes NaN.
        width = height = Float.NaN;
    }

    @Override
    public void parseAttributes(Node node, float version) throws XMLParseException {
        XMLAttributeValue xmlValue = XMLUtils.getAttributeValue(node, "width", 3, 3, version);
        if (xmlValue != null) {
            width = xmlValue.floatValue;
        }

        xmlValue = XMLUtils.getAttributeValue(node, "height", 3, 3, version);
        if (xmlValue != null) {
            height = xmlValue.floatValue;
        }
    }

    @Override
    public void setAttributes(Document doc, Element element, float version) throws XMLParseException {
        XMLUtils.setAttributeValue(doc, element, "width", XMLUtils.getLengthValue(width, version));
        XMLUtils.setAttributeValue(doc, element, "height", XMLUtils.getLengthValue(height, version));
    }

    @Override
    public float getHeight() {
        return height;
    }

    @Override
    public float getWidth() {
        return width;
    }

    @Override
    public void setHeight(float height) {
        this.height = height;
    }

    @Override
    public void setWidth(float width) {
        this.width = width;
    }

}
