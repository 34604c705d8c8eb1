/*
 * Holds one element transform as an Android Matrix and converts it to and from the attribute text.
 * Reading scales the translation by the density into pixels and writing divides it back out, so a
 * read followed by a write keeps the document-unit values.
 */
package com.renreria.ink.willformat.aspects.impl;

import android.graphics.Matrix;

import com.renreria.ink.willformat.aspects.ElementAspect;
import com.renreria.ink.willformat.aspects.Transformable;
import com.renreria.ink.willformat.xml.XMLAttributeValue;
import com.renreria.ink.willformat.xml.XMLParseException;
import com.renreria.ink.willformat.xml.XMLUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The "transform" attribute in its matrix(a b c d e f) form; translations are in document units.
 */
public class TransformNatureImpl implements Transformable, ElementAspect.Serializable {

    /**
     * Null until a transform is parsed or set; while null, setAttributes writes no attribute.
     */
    private Matrix transform;

    @Override
    public void parseAttributes(Node node, float density) throws XMLParseException {
        XMLAttributeValue xmlValue = XMLUtils.getAttributeValue(node, "transform", 1, 1, density);
        // An absent attribute leaves any transform already held in place.
        if (xmlValue == null) {
            return;
        }
        String s = xmlValue.strValue.trim();
        if (!s.startsWith("matrix(") || !s.endsWith(")")) {
            throw new XMLParseException("Unsupported transform: " + s);
        }
        // Entries may be separated by commas, spaces or both; an entry that is not a number throws
        // NumberFormatException from parseFloat.
        String[] v = s.substring(7, s.length() - 1).trim().split("[\\s,]+");
        if (v.length != 6) {
            throw new XMLParseException("Bad transform: " + s);
        }
        float[] m = new float[6];
        for (int i = 0; i < 6; i++) {
            m[i] = Float.parseFloat(v[i]);
        }
        transform = new Matrix();
        // The six values a b c d e f form the affine matrix [a c e; b d f; 0 0 1], laid out row by
        // row as Matrix expects; for example matrix(1 0 0 1 10 20) at density 2 translates by 20
        // and 40 pixels.
        transform.setValues(new float[]{m[0], m[2], m[4] * density, m[1], m[3], m[5] * density, 0, 0, 1});
    }

    @Override
    public void setAttributes(Document doc, Element element, float density) throws XMLParseException {
        if (transform != null) {
            float[] m = new float[9];
            transform.getValues(m);
            // Reverses the parsing layout, so the example above is written back as matrix(1.0 0.0
            // 0.0 1.0 10.0 20.0); the perspective row is not written.
            XMLUtils.setAttributeValue(doc, element, "transform", "matrix(" + m[0] + " " + m[3] + " " + m[1] + " " + m[4]
                    + " " + m[2] / density + " " + m[5] / density + ")");
        }
    }

    @Override
    public void setTransform(Matrix transform) {
        this.transform = transform;
    }

    @Override
    public Matrix getTransform() {
        return transform;
    }
}
