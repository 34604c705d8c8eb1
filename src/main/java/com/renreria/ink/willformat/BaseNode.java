package com.renreria.ink.willformat;

import java.util.ArrayList;

/** A node of the WILL document tree. */
public abstract class BaseNode {
    protected final ArrayList<BaseNode> children = new ArrayList<BaseNode>();

    /** Type id of the node: 10 circle, 11 ellipse, 13 text span, 14 text. */
    public abstract int getType();
}
