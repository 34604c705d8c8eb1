package com.renreria.ink.willformat;

import com.renreria.ink.willformat.xml.XMLAttributeValue;
import com.renreria.ink.willformat.xml.XMLParseException;
import com.renreria.ink.willformat.xml.XMLUtils;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * An element of a WILL document: its id and the document it belongs to. Subclasses read and write
 * their own attributes.
 */
public abstract class BaseElement<T> extends BaseNode {
    protected WillDocument document;
    private String id;

    BaseElement(WillDocument wd, Node n) throws XMLParseException {
        this(wd);
        XMLAttributeValue val = getAttributeValue(n, "id", 1, 1);
        if (val != null) {
            id = val.strValue;
        }
    }

    BaseElement(WillDocument wd) {
        document = wd;
    }

    /** Node classes allowed as children; none by default. */
    protected ArrayList<Class<? extends BaseNode>> getSupportedChildNodes() {
        return new ArrayList<Class<? extends BaseNode>>();
    }

    protected void parseNodeProperties(Node n, ArrayList<Part> partList) throws XMLParseException, WILLFormatException {
    }

    protected void setNodeProperties(Document d, Node n) throws XMLParseException {
        XMLUtils.setAttributeValue(d, (Element) n, "id", id);
    }

    protected abstract Node createNodeModel(Document d) throws XMLParseException;

    /** Attribute read without the document density. */
    protected XMLAttributeValue getAttributeValue(Node n, String name, int type, int unit) throws XMLParseException {
        return XMLUtils.getAttributeValue(n, name, type, unit, 1f);
    }

    public void setId(String id) {
        this.id = id;
    }

    /** Descendants of the given type id, depth first. */
    @SuppressWarnings("unchecked")
    protected <E> ArrayList<E> findChildrenRecursivlyT(int type) {
        ArrayList<E> found = new ArrayList<E>();
        for (BaseNode child : children) {
            if (child.getType() == type) {
                found.add((E) child);
            }
            if (child instanceof BaseElement) {
                found.addAll(((BaseElement<?>) child).<E>findChildrenRecursivlyT(type));
            }
        }
        return found;
    }
}
