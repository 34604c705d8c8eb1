/*
 * Base for shape elements that check the DOM node before their attributes are read: it must be an
 * element node whose name equals the name the subclass gives. A mismatch throws
 * WILLFormatException; otherwise parsing goes on in BaseElement.
 */
package com.renreria.ink.willformat;

import com.renreria.ink.willformat.xml.XMLParseException;

import java.util.ArrayList;

import org.w3c.dom.Node;

/** A geometric element (circle, ellipse) written as a W3C element node. */
public abstract class BaseShape<T> extends BaseElement<T> {
    BaseShape(WillDocument wd, Node n) throws XMLParseException {
        super(wd, n);
    }

    BaseShape(WillDocument wd) {
        super(wd);
    }

    /** Element name of the shape. */
    abstract String getW3cNodeName();

    int getW3cNodeType() {
        return Node.ELEMENT_NODE;
    }

    @Override
    protected void parseNodeProperties(Node n, ArrayList<Part> partList) throws XMLParseException, WILLFormatException {
        // The name comparison is exact and case sensitive, and getNodeName returns the qualified
        // name, so a prefixed node such as "svg:circle" fails against "circle".
        if (n.getNodeType() != getW3cNodeType() || !getW3cNodeName().equals(n.getNodeName())) {
            throw new WILLFormatException("Expected " + getW3cNodeName() + ", found " + n.getNodeName());
        }
        super.parseNodeProperties(n, partList);
    }
}
