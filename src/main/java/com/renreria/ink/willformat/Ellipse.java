/*
 * Models an ellipse element with centre cx, cy and radii rx, ry, layered on BaseShape.
 * parseNodeProperties and setNodeProperties call the superclass first and then handle the four
 * lengths with the document density. createNodeModel creates the element named by getW3cNodeName.
 * All four values start as NaN for unset and change only when their attribute is present or a
 * fluent setter runs.
 */
package com.renreria.ink.willformat;

import com.renreria.ink.willformat.xml.XMLAttributeValue;
import com.renreria.ink.willformat.xml.XMLParseException;
import com.renreria.ink.willformat.xml.XMLUtils;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Ellipse extends BaseShape<Ellipse> {

    private float cx = Float.NaN;
    private float cy = Float.NaN;
    private float rx = Float.NaN;
    private float ry = Float.NaN;

    Ellipse(WillDocument wd, Node n) throws XMLParseException {
        super(wd, n);
    }

    Ellipse(WillDocument wd) {
        super(wd);
    }

    /**
     * The type of the object from {@link BaseNode} list of available object types.
     *
     * @return type id
     */
    @Override
    public int getType() {
        return 11;
    }

    @Override
    String getW3cNodeName() {
        return "ellipse";
    }

    /**
     * The radii are read before the centre, but the order has no effect because each attribute
     * goes to its own field, and a missing attribute leaves that field unchanged.
     */
    @Override
    protected void parseNodeProperties(Node n, ArrayList<Part> partList) throws XMLParseException, WILLFormatException {
        super.parseNodeProperties(n, partList);

        XMLAttributeValue val;

        if((val = XMLUtils.getAttributeValue(n, "rx", 3, 3, document.density)) != null) {
            rx = val.floatValue;
        }

        if((val = XMLUtils.getAttributeValue(n, "ry", 3, 3, document.density)) != null){
            ry = val.floatValue;
        }

        if((val = XMLUtils.getAttributeValue(n, "cx", 3, 3, document.density)) != null){
            cx = val.floatValue;
        }

        if ((val = XMLUtils.getAttributeValue(n, "cy", 3, 3, document.density)) != null){
            cy = val.floatValue;
        }
    }


    /**
     * Writes after the superclass attributes on the same node, which must be an Element for the
     * cast to succeed.
     */
    @Override
    protected void setNodeProperties(Document d, Node n) throws XMLParseException {
        super.setNodeProperties(d, n);

        Element g = (Element) n;

        XMLUtils.setAttributeValue(d, g, "cx", XMLUtils.getLengthValue(cx, document.density));
        XMLUtils.setAttributeValue(d, g, "cy", XMLUtils.getLengthValue(cy, document.density));
        XMLUtils.setAttributeValue(d, g, "rx", XMLUtils.getLengthValue(rx, document.density));
        XMLUtils.setAttributeValue(d, g, "ry", XMLUtils.getLengthValue(ry, document.density));
    }


    @Override
    protected Node createNodeModel(Document d) throws XMLParseException {
        return d.createElement(getW3cNodeName());
    }


    /**
     * Fluent setters store the value as given and return this Ellipse, so calls can be chained as
     * in cx(10).cy(20).rx(5).ry(3).
     */
    public Ellipse cx(float value) {
        cx = value;
        return this;
    }

    public Ellipse cy(float value) {
        cy = value;
        return this;
    }

    public float getCx() {
        return cx;
    }

    public float getCy() {
        return cy;
    }

    public float getRx() {
        return rx;
    }

    public float getRy() {
        return ry;
    }

    public Ellipse rx(float value) {
        rx = value;
        return this;
    }

    public Ellipse ry(float value) {
        ry = value;
        return this;
    }
}
