package com.renreria.ink.willformat.aspects;

import com.renreria.ink.willformat.xml.XMLParseException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** A group of attributes that an element shares with others. */
public interface ElementAspect {
    /** Reads and writes the aspect's attributes. */
    interface Serializable {
        void parseAttributes(Node node, float density) throws XMLParseException;

        void setAttributes(Document doc, Element element, float density) throws XMLParseException;
    }
}
