/*
 * Text span element with type id 13 that is written as a "tspan" DOM element; the constructor
 * taking a Node passes it on to BaseText for reading.
 */
package com.renreria.ink.willformat;

import com.renreria.ink.willformat.xml.XMLParseException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/** A "tspan" text element. */
public class TextSpan extends BaseText<TextSpan> {
    TextSpan(WillDocument wd, Node n) throws XMLParseException {
        super(wd, n);
    }

    TextSpan(WillDocument wd) {
        super(wd);
    }

    @Override
    public int getType() {
        return 13;
    }

    @Override
    protected Node createNodeModel(Document d) {
        return d.createElement("tspan");
    }
}
