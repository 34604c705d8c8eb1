/*
 * Leaf node of the document tree holding a fixed text string, reported with type id 14.
 */
package com.renreria.ink.willformat;

/** Plain text inside a text element. */
public class TextNode extends BaseNode {
    private final String text;

    public TextNode(String text) {
        this.text = text;
    }

    @Override
    public int getType() {
        return 14;
    }

    public String getText() {
        return text;
    }
}
