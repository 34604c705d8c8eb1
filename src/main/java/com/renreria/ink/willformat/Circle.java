/*
 * Models a circle element with centre cx, cy and radius r on top of the shared shape handling of
 * BaseShape. Parsing and writing each call the superclass first and then read or write the three
 * lengths using the document density. createNodeModel builds the element under the name from
 * getW3cNodeName. Each length starts as NaN, meaning unset, and is replaced only when its
 * attribute is present or a fluent setter is called.
 */
package com.renreria.ink.willformat;

import com.renreria.ink.willformat.xml.XMLAttributeValue;
import com.renreria.ink.willformat.xml.XMLParseException;
import com.renreria.ink.willformat.xml.XMLUtils;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Circle extends BaseShape<Circle> {

    private float cx = Float.NaN;
    private float cy = Float.NaN;
    private float r = Float.NaN;

    Circle(WillDocument wd, Node n) throws XMLParseException {
        super(wd, n);
    }

    Circle(WillDocument wd) {
        super(wd);
    }


    /**
     * The type of the object from {@link BaseNode} list of available object types.
     *
     * @return type id
     */
    @Override
    public int getType() {
        return 10;
    }

    @Override
    String getW3cNodeName() {
        return "circle";
    }

    @Override
    int getW3cNodeType() {
        // 1 is the value of Node.ELEMENT_NODE, matching the element that createNodeModel creates.
        return 1;
    }

    @Override
    protected void parseNodeProperties(Node n, ArrayList<Part> partList) throws XMLParseException, WILLFormatException {
        super.parseNodeProperties(n, partList);

        XMLAttributeValue val;

        if((val = XMLUtils.getAttributeValue(n, "cx", 3, 3, document.density)) != null){
            cx = val.floatValue;
        }

        if((val = XMLUtils.getAttributeValue(n, "cy", 3, 3, document.density)) != null){
            cy = val.floatValue;
        }

        if ((val = XMLUtils.getAttributeValue(n, "r", 3, 3, document.density)) != null){
            r = val.floatValue;
        }
    }


    /**
     * Runs after the superclass writes its shape attributes onto the same node; the cast requires
     * n to be an Element.
     */
    @Override
    protected void setNodeProperties(Document d, Node n) throws XMLParseException {
        super.setNodeProperties(d, n);

        Element g = (Element) n;

        XMLUtils.setAttributeValue(d, g, "cx", XMLUtils.getLengthValue(cx, document.density));
        XMLUtils.setAttributeValue(d, g, "cy", XMLUtils.getLengthValue(cy, document.density));
        XMLUtils.setAttributeValue(d, g, "r", XMLUtils.getLengthValue(r, document.density));
    }


    @Override
    protected Node createNodeModel(Document d) throws XMLParseException {
        return d.createElement(getW3cNodeName());
    }


    /**
     * Fluent setters store the value without a check and return this Circle, so a negative radius
     * passed to r is kept as given.
     */
    public Circle cx(float value) {
        cx = value;
        return this;
    }

    public Circle cy(float value) {
        cy = value;
        return this;
    }

    public float getCx() {
        return cx;
    }

    public float getCy() {
        return cy;
    }

    public float getR() {
        return r;
    }

    public Circle r(float value) {
        r = value;
        return this;
    }
}
